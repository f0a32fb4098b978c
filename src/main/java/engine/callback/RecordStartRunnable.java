package engine.callback;

import com.quavador.export.engines2.AICloudRenrilioEngine;

/**
 * 开始录音回调。
 */
public final class RecordStartRunnable implements Runnable {
	/**
	 * Delivers onRecordStart later, on the thread that runs this Runnable, to whatever
	 * AICloudRenrilioEngine.do_.a(listener) returns, and does nothing when that is null.
	 */
	public AICloudRenrilioEngine.do_ listener;

	/**
	 * RecordStartRunnable
	 * @param listener AICloudRenrilioEngine.do_
	 */
	public RecordStartRunnable(AICloudRenrilioEngine.do_ listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (null != AICloudRenrilioEngine.do_.a(listener)) {
			AICloudRenrilioEngine.do_.a(listener).onRecordStart();
		}
	}
}
