package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AICloudLASREngine;

/**
 * 云端语音上传结果回调。
 */
public final class UploadResultRunnable implements Runnable {
	/**
	 * Holds an upload outcome (file name, audioId and an AIError) for later delivery through
	 * onUploadFileResult on the thread that runs this Runnable. The target is resolved through
	 * AICloudLASREngine.do_.a(listener), and a null target skips the call.
	 */
	public AICloudLASREngine.do_ listener;
	public String fileName;
	public String audioId;
	public AIError error;

	/**
	 * UploadResultRunnable
	 *
	 * @param listener AICloudLASREngine.do_
	 * @param fileName  文件名
	 * @param audioId  audioId
	 * @param error 错误信息
	 */
	public UploadResultRunnable(AICloudLASREngine.do_ listener,
								String fileName, String audioId, AIError error) {
		this.listener = listener;
		this.fileName = fileName;
		this.audioId = audioId;
		this.error = error;
	}

	@Override
	public final void run() {
		if (null != AICloudLASREngine.do_.a(listener)) {
			// The arguments go in the order fileName, audioId, error, the same order as the
			// constructor parameters.
			AICloudLASREngine.do_.a(listener).onUploadFileResult(
					fileName, audioId, error);
		}
	}
}
