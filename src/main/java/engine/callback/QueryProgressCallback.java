/*
 * Handles the HTTP reply to a task-progress query and reports through onTaskProcess on the
 * engine's f listener, if set. Every failure reports progress 0 with an AIError, and only errno 0
 * reports the server's progress with a null error. On success the value is first stored in the
 * engine's h object and written through g.update when g exists; if h is null, that is only logged.
 */
package engine.callback;

import com.quavador.AIError;
import com.quavador.common.Log;
import com.quavador.export.engines2.AICloudLASREngine;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import speech.util.common.text.StringUtils;

/*
 * 类名: QueryProgressCallback
 * 描述: 查询任务进展回调
 */
public final class QueryProgressCallback implements Callback {

    public AICloudLASREngine engine;
    public String taskId;

    public QueryProgressCallback(AICloudLASREngine engine, String taskId) {
        this.engine = engine;
        this.taskId = taskId;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.d(this.engine.b_4, "queryTaskProcess onFailure " + e.getMessage());
        AICloudLASREngine.do_ listener = this.engine.f;
        if (listener != null) {
            // Error paths always report progress 0, so 0 with a non-null error means failure, not
            // a task that has not started.
            listener.onTaskProcess(this.taskId, 0, new AIError(70911, e.getMessage()));
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String str = null;
        if (!response.isSuccessful() || response.body() == null) {
            // The body is read into str only once, since an OkHttp body can be consumed once; str
            // stays null when there is no body.
            if (response.body() != null) {
                str = response.body().string();
                StringUtils.log(str, "queryTaskProcess ", this.engine.b_4);
            }
            AICloudLASREngine.do_ listener = this.engine.f;
            if (listener != null) {
                listener.onTaskProcess(this.taskId, 0, AICloudLASREngine.b(response.code(), str));
                return;
            }
            return;
        }
        String string = response.body().string();
        StringUtils.log(string, "queryTaskProcess ", this.engine.b_4);
        try {
            JSONObject jsonObject = new JSONObject(string);
            // errno defaults to -1, so a reply without it becomes an error from
            // AICloudLASREngine.a. For example, errno 0 with data.progress 40 reports 40.
            int optInt = jsonObject.optInt("errno", -1);
            if (optInt == 0) {
                int i = jsonObject.getJSONObject("data").getInt("progress");
                if (this.engine.h != null) {
                    this.engine.h.setProgress(i);
                    if (this.engine.g != null) {
                        this.engine.g.update(this.engine.h);
                    }
                } else {
                    Log.d(this.engine.b_4, "lasrSqlEntity is null");
                }
                if (this.engine.f != null) {
                    this.engine.f.onTaskProcess(this.taskId, i, null);
                }
            } else if (this.engine.f != null) {
                this.engine.f.onTaskProcess(this.taskId, 0, AICloudLASREngine.a(optInt));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AICloudLASREngine.do_ listener = this.engine.f;
            if (listener != null) {
                listener.onTaskProcess(this.taskId, 0, new AIError(74145, "Json解析异常，返回结果不是一个json"));
            }
        }
    }
}
