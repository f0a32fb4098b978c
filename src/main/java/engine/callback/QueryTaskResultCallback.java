/*
 * Turns the OkHttp response of a task-result query for one taskId into a single onTaskResult call
 * on the engine's field f, when f is non-null. Only a successful HTTP response whose JSON "errno"
 * is 0 delivers a result: the "data" object, re-serialised as a string, with a null error. A
 * transport failure, a non-success status or null body, a nonzero errno, or an unparsable body
 * each deliver a null result with an AIError.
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

/**
 * Query task result原始结果回调。
 * 用于处理查询任务结果的回调以及结果的json解析，并通知给调用方。
 */
public final class QueryTaskResultCallback implements Callback {
	public AICloudLASREngine engine;
	public String            taskId;

	/**
	 * QueryTaskResultCallback
	 *
	 * @param engine AICloudLASREngine
	 * @param taskId 任务id
	 */
	public QueryTaskResultCallback(AICloudLASREngine engine, String taskId) {
		this.engine = engine;
		this.taskId = taskId;
	}

	@Override
	public final void onFailure(Call call, IOException e) {
		Log.d(engine.b_4, "queryTaskResult onFailure " + e.getMessage());
		AICloudLASREngine.do_ q = engine.f;
		if (q != null) {
			// The IOException message becomes the AIError text under code 70911.
			q.onTaskResult(taskId, null, new AIError(70911, e.getMessage()));
		}
	}

	@Override
	public final void onResponse(Call call, Response response) throws IOException {
		Log.d(engine.b_4, "queryTaskResult code " + response.code());
		if (response.isSuccessful() && response.body() != null) {
			// string() consumes the body, so it is read once and kept in resp for both logging and
			// parsing.
			String resp = response.body().string();

            StringUtils.log(resp, "queryTaskResult ", engine.b_4);

			try {
				JSONObject json = new JSONObject(resp);
				// A missing "errno" defaults to -1, so a reply without it goes down the error
				// branch rather than counting as success.
				int errorCode = json.optInt("errno", -1);
				if (errorCode == 0) {
					// getJSONObject throws when "data" is absent or is not an object. The catch
					// below then reports 74145 instead of a result.
					resp = json.getJSONObject("data").toString();
					AICloudLASREngine.do_ q = engine.f;
					if (q != null) {
						q.onTaskResult(taskId, resp, null);
					}
				} else {
					AICloudLASREngine.do_ q = engine.f;
					if (q != null) {
						q.onTaskResult(taskId, null, AICloudLASREngine.a(errorCode));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AICloudLASREngine.do_ q = engine.f;
				if (q != null) {
					q.onTaskResult(taskId, null, new AIError(74145, "Json解析异常，返回结果不是一个json"));
				}
			}

		} else {
			// The body may be null. In that case resp stays null, and only the HTTP status code
			// goes into AICloudLASREngine.b.
			String resp = null;
			if (response.body() != null) {
				resp = response.body().string();

                StringUtils.log(resp, "queryTaskResult ", engine.b_4);
			}
			AICloudLASREngine.do_ q = engine.f;
			if (q != null) {
				q.onTaskResult(taskId, null, AICloudLASREngine.b(response.code(), resp));
			}
		}
	}
}
