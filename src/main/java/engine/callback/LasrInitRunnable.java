package engine.callback;

import com.quavador.export.engines2.AICloudLASREngine;

/**
 * 长语音初始化回调。
 */
public final class LasrInitRunnable implements Runnable {
	/**
	 * Holds an init code and message for later delivery as onInit on whichever thread runs this
	 * Runnable. run() resolves the target through AICloudLASREngine.do_.a(listener) and does
	 * nothing when that returns null.
	 */
	public AICloudLASREngine.do_ listener;
	public int                   code;
	public String                message;

	/**
	 * LasrInitRunnable
	 *
	 * @param listener AICloudLASREngine.do_ 
	 * @param code 错误码
     * @param message 错误信息
	 */
	public LasrInitRunnable(AICloudLASREngine.do_ listener, int code, String message) {
		this.listener = listener;
		this.code = code;
		this.message = message;
	}

    @Override
    public final void run() {
        if (null != AICloudLASREngine.do_.a(listener)) {
			AICloudLASREngine.do_.a(listener).onInit(code, message);
		}
	}
}
