/*
 * Handles the HTTP reply to a create-task request and reports through onTaskCreate on the engine's
 * f listener, if set. A network failure, a non-success or bodiless reply, a nonzero errno and an
 * unparsable body each report a null task id with an AIError. Only errno 0 reports the server's
 * task_id, which is first stored in the engine's h object and written through g.update when g
 * exists.
 */
package engine.callback;

import android.text.TextUtils;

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
 * 类名: CreateTaskCallback
 * 描述: 服务端创建任务完成回调
 */
public final class CreateTaskCallback implements Callback {

    public AICloudLASREngine engine;
    public String fallbackId;
    /**
     * preferredId is reported when TextUtils.isEmpty says it is neither null nor empty; otherwise
     * fallbackId is reported.
     */
    public String preferredId;

    public CreateTaskCallback(AICloudLASREngine engine, String preferredId, String fallbackId) {
        this.engine = engine;
        this.preferredId = preferredId;
        this.fallbackId = fallbackId;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.d(this.engine.b_4, "createTask onFailure " + e.getMessage());
        AICloudLASREngine.do_ listener = this.engine.f;
        if (listener != null) {
            // With no reply, the task id is null and the error carries code 70911 with the
            // IOException message.
            listener.onTaskCreate(TextUtils.isEmpty(this.preferredId) ? this.fallbackId : this.preferredId, null, new AIError(70911, e.getMessage()));
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String str = null;
        if (!response.isSuccessful() || response.body() == null) {
            // The body is read and logged only when present; otherwise str stays null and
            // AICloudLASREngine.b gets the HTTP code with a null body.
            if (response.body() != null) {
                str = response.body().string();
                StringUtils.log(str, "createTask ", this.engine.b_4);
            }
            AICloudLASREngine.do_ listener = this.engine.f;
            if (listener != null) {
                listener.onTaskCreate(TextUtils.isEmpty(this.preferredId) ? this.fallbackId : this.preferredId, null, AICloudLASREngine.b(response.code(), str));
                return;
            }
            return;
        }
        String string = response.body().string();
        StringUtils.log(string, "createTask ", this.engine.b_4);
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A missing errno reads as -1, so such a reply is treated as failed and its error
            // comes from AICloudLASREngine.a.
            int optInt = jsonObject.optInt("errno", -1);
            if (optInt == 0) {
                String taskId = jsonObject.getJSONObject("data").getString("task_id");
                // The id goes into h before the listener hears of it, and g.update runs only when
                // both h and g exist.
                if (this.engine.h != null) {
                    this.engine.h.setTaskId(taskId);
                    if (this.engine.g != null) {
                        this.engine.g.update(this.engine.h);
                    }
                }
                if (this.engine.f != null) {
                    AICloudLASREngine.do_ listener = this.engine.f;
                    if (!TextUtils.isEmpty(this.preferredId)) {
                        str = this.preferredId;
                    } else {
                        str = this.fallbackId;
                    }
                    listener.onTaskCreate(str, taskId, null);
                }
            } else if (this.engine.f != null) {
                this.engine.f.onTaskCreate(TextUtils.isEmpty(this.preferredId) ? this.fallbackId : this.preferredId, null, AICloudLASREngine.a(optInt));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            AICloudLASREngine.do_ listener = this.engine.f;
            if (listener != null) {
                listener.onTaskCreate(TextUtils.isEmpty(this.preferredId) ? this.fallbackId : this.preferredId, null, new AIError(74145, "Json解析异常，返回结果不是一个json"));
            }
        }
    }
}
