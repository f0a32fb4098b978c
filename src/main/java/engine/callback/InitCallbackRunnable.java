/*
 * Holds an init code and message so that onInit can be delivered later, on whichever thread runs
 * this Runnable. run() forwards both values to the object returned by
 * AICloudASRSentenceEngine.do_.a(listener), and does nothing when that object is null.
 */
package engine.callback;

import com.quavador.export.engines2.AICloudASRSentenceEngine;

/**
 * 初始化回调。
 */
public final class InitCallbackRunnable implements Runnable {
	public AICloudASRSentenceEngine.do_ listener;
	public int    code;
	public String message;

	/**
	 * InitCallbackRunnable
	 * @param listener AICloudASRSentenceEngine.do_
	 * @param code 错误码
	 * @param message 信息
	 */
	public InitCallbackRunnable(AICloudASRSentenceEngine.do_ listener, int code, String message) {
		this.listener = listener;
		this.code = code;
		this.message = message;
	}

	@Override
	public final void run() {
		if (null != AICloudASRSentenceEngine.do_.a(listener)) {
			AICloudASRSentenceEngine.do_.a(listener).onInit(code, message);
		}
	}
}
