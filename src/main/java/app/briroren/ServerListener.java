/*
 * Adapts BriroRenServer callbacks to an H5Node. An error state stops the server, waits 100 ms and
 * starts a new one, for at most 20 retries in total. Client messages go to the node's
 * MessageDispatcher. Exceptions are posted rather than thrown back into the server's thread.
 */
package app.briroren;

import android.os.SystemClock;

import com.quavador.dui.manager.AIJavaException;

import app.bus2.Logger;

public class ServerListener implements BriroRenServer.ServerCallback {
	private final H5Node briroRen;

	public ServerListener(H5Node node) {
		this.briroRen = node;
	}

	@Override
	public void onState(int state, String msg) {
		try {
			Logger.logDebugObjects(H5Node.getTag(), "state = " + state);
			if (state == BriroRenServer.STATE_ERROR) {
				// The count is read before the restart and incremented after it, so retries run
				// with counts 0 through 19.
				if (H5Node.getRetryCount(briroRen) < 20) {
					if (H5Node.getServer(briroRen) != null) {
						H5Node.getServer(briroRen).resetServer();
					}
					SystemClock.sleep(100);
					H5Node.restartServer(briroRen);
					H5Node.nextRetryCount(briroRen);
				}
			}
		} catch (Exception e) {
			AIJavaException.postException(e);
		}
	}

	@Override
	public void onMessage(String topic, String data) {
		try {
			Logger.logDebugObjects(H5Node.getTag(), "topic = " + topic + ",data = " + data);
			H5Node.MessageDispatcher.dispatch(H5Node.getDispatcher(briroRen), topic, data);
		} catch (Exception e) {
			AIJavaException.postException(e);
		}
	}

}
