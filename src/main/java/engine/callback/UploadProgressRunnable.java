package engine.callback;

import com.quavador.export.engines2.AICloudLASREngine;

/**
 * 云端语音上传进度回调。
 */
public final class UploadProgressRunnable implements Runnable {
	/**
	 * Holds a file name and upload progress value and delivers them later through
	 * onUploadFileProcess on the thread that runs this Runnable. The target comes from
	 * AICloudLASREngine.do_.a(listener); when that is null, nothing happens.
	 */
	public AICloudLASREngine.do_ listener;
	public String fileName;
	public int    progress;

	/**
	 * UploadProgressRunnable
	 *
	 * @param listener AICloudLASREngine.do_
	 * @param fileName  文件名
	 * @param progress 进度
	 */
	public UploadProgressRunnable(AICloudLASREngine.do_ listener, String fileName, int progress) {
		this.listener = listener;
		this.fileName = fileName;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (null != AICloudLASREngine.do_.a(listener)) {
            AICloudLASREngine.do_.a(listener).onUploadFileProcess(fileName, progress);
		}
	}
}
