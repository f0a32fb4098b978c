/*
 * Runs a WebSocket server on the loopback address that passes JSON messages from local clients to
 * one callback and reports connection lifecycle as integer states. Each incoming text is parsed
 * into an "event" and "data" pair before it is forwarded. Open connections are kept in a
 * synchronized set so the owner can check for listeners before broadcasting. resetServer empties
 * that set and stops the server.
 */
package app.briroren;

import android.text.TextUtils;
import android.util.Log;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.quavador.dui.manager.AIJavaException;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BriroRenServer extends WebSocketServer {

	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSE = 1;
	public static final int STATE_ERROR = -1;
	public static final int STATE_START = 2;

	private static String logTag = "WebsocketServer";

	/**
	 * Synchronized because the library's connection callbacks and the owner's calls to hasClients
	 * and resetServer may run on different threads.
	 */
	private final Set<WebSocket> clients = Collections.synchronizedSet(new HashSet<WebSocket>());

	private ServerCallback callback;

	public BriroRenServer(ServerCallback callback, int port) {
		super(new InetSocketAddress("127.0.0.1", port), 1, null);
		this.callback = callback;
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Log.d(logTag, "Server onMessage msg:" + message);
		if (callback != null) {
			// Empty messages are dropped, and non-JSON text is logged and dropped. Missing keys
			// become empty strings through optString, so {"event":"speak"} forwards ("speak", "").
			if (!TextUtils.isEmpty(message)) {
				try {
					JSONObject obj = new JSONObject(message);
					String topic = obj.optString("event");
					String data = obj.optString("data");
					callback.onMessage(topic, data);
				} catch (JSONException e) {
					AIJavaException.printException(e);
				}
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		Log.d(logTag, "Server client onError:" + ex);
		if (callback != null) {
			// Passes -1, the value of STATE_ERROR, which ServerListener treats as the signal to
			// restart the server.
			callback.onState(-1, ex.toString());
		}
		clients.remove(conn);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		clients.add(conn);
		if (callback != null) {
			// 0 is STATE_OPEN; the connection is added before the callback, so hasClients is
			// already true when it fires.
			callback.onState(0, null);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		if (callback != null) {
			// 1 is STATE_CLOSE.
			callback.onState(1, null);
		}
		clients.remove(conn);
	}

	@Override
	public void onStart() {
		Log.d(logTag, "Server client onStart");
		if (callback != null) {
			callback.onState(STATE_START, null);
		}
	}

	public boolean hasClients() {
		return !clients.isEmpty();
	}

	public void resetServer() {
		clients.clear();
		try {
			// stop() can throw; the error is logged and not rethrown, so callers always return
			// normally.
			stop();
		} catch (Exception e) {
			AIJavaException.printException(e);
		}
	}

	/**
	 * 功能描述:服务回调接口
	 * <p>
	 */
	public interface ServerCallback {
		void onState(int state, String message);

		void onMessage(String event, String data);
	}
}
