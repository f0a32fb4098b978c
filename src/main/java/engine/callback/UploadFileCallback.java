/*
 * Turns the OkHttp response to a file upload for fileName into engine updates or an error report.
 * Both callbacks first set engine.i to false. When the JSON "errno" is 0, it reads data.audio_id,
 * stores it through h.setAudioId, passes h to g.update when both are set, and then calls
 * AICloudLASREngine.g(engine) without calling onUploadFileResult itself. Every other outcome calls
 * onUploadFileResult on f, when f is set, with a null audio id and an AIError.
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
 * Upload file原始结果回调。
 * 用于处理上传文件回调以及结果的json解析，并通知给调用方。
 */
public final class UploadFileCallback implements Callback {
	public AICloudLASREngine engine;
	public String fileName;

	/**
	 * UploadFileCallback
	 *
	 * @param engine AICloudLASREngine
	 * @param fileName 音频文件路径
	 */
	public UploadFileCallback(AICloudLASREngine engine, String fileName) {
		this.engine = engine;
		this.fileName = fileName;
	}

	@Override
	public final void onFailure(Call call, IOException e) {
		// The flag is cleared before the listener call, so it is already reset even if that call
		// throws.
		engine.i.set(false);
		Log.d(engine.b_4, "uploadFile onFailure " + e.getMessage());
		AICloudLASREngine.do_ l = engine.f;
		if (l != null) {
			// The IOException message becomes the AIError text under code 70911.
			l.onUploadFileResult(fileName, null, new AIError(70911, e.getMessage()));
		}
	}

    @Override
	public final void onResponse(Call call, Response response) throws IOException {

		engine.i.set(false);

		final String tag = "uploadFile ";
		if (response.isSuccessful() && response.body() != null) {
			// string() consumes the body, so it is read once and reused for logging and parsing.
			String resp = response.body().string();

            StringUtils.log(resp, tag, engine.b_4);

			try {
				JSONObject json = new JSONObject(resp);
				// A missing "errno" defaults to -1, which sends the reply down the error branch.
				int errorCode = json.optInt("errno", -1);
				if (errorCode == 0) {
					// getString throws when "data" or "audio_id" is missing. The catch below then
					// reports 74145, before h, g or AICloudLASREngine.g are touched.
					String audioId = json.getJSONObject("data").getString("audio_id");
					// When h is null, the audio id is not stored anywhere, but
					// AICloudLASREngine.g(engine) below still runs.
					if (engine.h != null) {
						engine.h.setAudioId(audioId);
						if (engine.g != null) {
							engine.g.update(engine.h);
						}
					}

					AICloudLASREngine.g(engine);
				} else {
					AICloudLASREngine.do_ l = engine.f;
					if (l != null) {
						l.onUploadFileResult(fileName, null, AICloudLASREngine.a(errorCode));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AICloudLASREngine.do_ l = engine.f;
				if (l != null) {
					l.onUploadFileResult(fileName, null, new AIError(74145, "Json解析异常，返回结果不是一个json"));
				}
			}

		} else {
			// The body may be null. In that case resp stays null, and only the HTTP status code is
			// passed to AICloudLASREngine.b.
			String resp = null;
			if (response.body() != null) {
				resp = response.body().string();

                StringUtils.log(resp, tag, engine.b_4);
			}

			AICloudLASREngine.do_ l = engine.f;
			if (l != null) {
				l.onUploadFileResult(fileName, null, AICloudLASREngine.b(response.code(), resp));
			}
		}
	}
}
