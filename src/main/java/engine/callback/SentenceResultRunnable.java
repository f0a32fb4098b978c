package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AICloudASRSentenceEngine;

/**
 * 短句识别结果回调。
 */
public final class SentenceResultRunnable implements Runnable {
	/**
	 * Holds a sentence recognition outcome (text, sessionId and an AIError) and delivers it later
	 * through onAsrSentenceResult on the thread that runs this Runnable. The target is resolved
	 * through AICloudASRSentenceEngine.do_.a(listener), and a null target skips delivery.
	 */
	public AICloudASRSentenceEngine.do_ listener;
	public String text;
	public AIError error;
	public String sessionId;

	/**
	 * SentenceResultRunnable
	 *
	 * @param listener AICloudASRSentenceEngine.do_
	 * @param text  识别结果
	 * @param sessionId sessionId
	 * @param error 错误信息
	 */
	public SentenceResultRunnable(AICloudASRSentenceEngine.do_ listener,
								  String text, String sessionId, AIError error) {
		this.listener = listener;
		this.text = text;
		this.sessionId = sessionId;
		this.error = error;
	}

	@Override
	public final void run() {
		if (null != AICloudASRSentenceEngine.do_.a(listener)) {
            // The values are passed in the order text, sessionId, error, which matches the
            // constructor's parameter order, not the order of the field declarations.
            AICloudASRSentenceEngine.do_.a(listener).onAsrSentenceResult(
                    text, sessionId, error);
		}
	}
}
