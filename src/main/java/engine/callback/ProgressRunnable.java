package engine.callback;

import com.quavador.export.engines2.AICloudASRSentenceEngine;

/**
 * 识别进度回调。
 */
public final class ProgressRunnable implements Runnable {
	/**
	 * Holds a progress value so that it can be delivered later as onProgress on the thread that
	 * runs this Runnable. The target is whatever AICloudASRSentenceEngine.do_.a(listener) returns;
	 * a null result skips the call.
	 */
	public AICloudASRSentenceEngine.do_ listener;
	public int progress;

	/**
	 * ProgressRunnable
	 *
	 * @param listener AICloudASRSentenceEngine.do_
	 * @param progress 进度
	 */
	public ProgressRunnable(AICloudASRSentenceEngine.do_ listener, int progress) {
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (null != AICloudASRSentenceEngine.do_.a(listener)) {
            AICloudASRSentenceEngine.do_.a(listener).onProgress(progress);
		}
	}
}
