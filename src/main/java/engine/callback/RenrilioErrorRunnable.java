package engine.callback;

import com.quavador.export.engines2.AICloudRenrilioEngine;

/**
 * 声纹错误回调。
 */
public final class RenrilioErrorRunnable implements Runnable {
	/**
	 * Holds an error code and message so that onError can be delivered later on the thread that
	 * runs this Runnable. run() resolves the target through AICloudRenrilioEngine.do_.a(listener)
	 * and calls nothing when that is null.
	 */
	public AICloudRenrilioEngine.do_ listener;
	public int    code;
	public String message;

	/**
	 * RenrilioErrorRunnable
	 * @param listener AICloudRenrilioEngine.do_
	 * @param code 错误码
	 * @param message 错误信息
	 */
	public RenrilioErrorRunnable(AICloudRenrilioEngine.do_ listener, int code, String message) {
		this.listener = listener;
		this.code = code;
		this.message = message;
	}

    @Override
    public final void run() {
		if (null != AICloudRenrilioEngine.do_.a(listener)) {
			AICloudRenrilioEngine.do_.a(listener).onError(code, message);
		}
	}
}
