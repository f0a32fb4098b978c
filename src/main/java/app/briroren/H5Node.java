/*
 * Bridges the message bus and local web UI clients through a BriroRenServer. onJoin subscribes to
 * a fixed list of context, dialog, avatar and speech topics and then starts the server. Each bus
 * message is wrapped as {"event", "data"} JSON and broadcast to every connected client. In the
 * other direction, ServerListener hands client messages to MessageDispatcher, which turns UI
 * events into bus publishes or subscription changes. The static accessors give ServerListener and
 * the dispatcher access to the node's private state.
 */
package app.briroren;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5Node extends BaseNode {
	private static final String TAG = LogTags.withH5uiTag("node");
	private MessageDispatcher dispatcher = new MessageDispatcher();
	private BriroRenServer uiServer;
	/**
	 * Counts error-triggered restarts; ServerListener stops retrying once it reaches 20, and
	 * nothing here resets it.
	 */
	private int retryCount = 0;
	private BriroRenServer.ServerCallback serverListener = new ServerListener(this);
	private BusClient busClient;
	/**
	 * Subscribed in onJoin and unsubscribed in onExit; topics a client adds through a "subscribe"
	 * message are not in this array.
	 */
	private String[] subscribedTopics = new String[]{
			"context.input.text",
			"context.output.text",
			"context.widget.content",
			"context.widget.custom",
			"context.widget.image",
			"context.widget.list",
			"context.widget.text",
			"context.widget.media",
			"context.widget.web",
			"sys.dialog.start",
			"sys.dialog.end",
			"sys.dialog.continue",
			"avatar.silence",
			"avatar.listening",
			"avatar.speaking",
			"avatar.standby",
			"avatar.understanding",
			"speak.end"
	};

	@Override
	public String getName() {
		return "local_h5";
	}

	@Override
	public void onExit() {
		if (busClient != null) {
			busClient.unsubscribe(subscribedTopics);
		}
		stopServer();
		// Cleared after the server stops so later dispatcher publishes find no bus client and do
		// nothing.
		busClient = null;
	}

	@Override
	public void onMessage(String topic, Object... data) throws Exception {
		// Only the first payload element is forwarded; a null or missing element becomes "".
		String topicData = "";
		if (data != null && data.length > 0) {
			Object obj = data[0];
			if (obj != null) {
				topicData = obj.toString();
			}
		}
		Logger.logDebugObjects(H5Node.getTag(), "onMessage topic = " + topic + ",data = " + topicData);
		pushToClients(topic, topicData);
	}

	@Override
	public void onJoin() {
		super.onJoin();
		// The bus client is stored before subscribing and starting the server, so the dispatcher
		// has a client when the first UI message arrives.
		busClient = getBusClient();
		busClient.subscribe(subscribedTopics);
		startServer();
	}

	@Override
	public synchronized boolean start() {
		// The node starts only when NodeEnableChecker enables "local_h5"; otherwise it reports
		// false without starting.
		if (NodeEnableChecker.isNodeEnabled(getName())) {
			return super.start();
		}
		return false;
	}

	@Override
	public BusClient.RPCResult onCall(String method, Object... param) throws Exception {
		// No RPC methods are served; every call returns null.
		return null;
	}

	private void startServer() {
		try {
			// A new server instance is built on each start or restart. Address reuse lets a
			// restart bind a port still held by the previous socket. getPort runs inside this try,
			// so a bad port value is logged and no server is created.
			uiServer = new BriroRenServer(serverListener, getPort());
			uiServer.setReuseAddr(true);
			uiServer.start();
		} catch (Exception e) {
			AIJavaException.printException(e);
		}
	}

	/**
	 * Clearing uiServer makes pushToClients skip broadcasting until the next start.
	 */
	private synchronized void stopServer() {
		try {
			if (uiServer != null) {
				uiServer.resetServer();
			}
			uiServer = null;
		} catch (Exception e) {
			AIJavaException.printException(e);
		}
	}

	private void reconnect() {
		startServer();
	}

	/**
	 * Defaults to 50002. With ENABLE_DYNAMIC_BRIROREN_PORT set, a stored productVersion of "3"
	 * gives 50005. A non-numeric value throws NumberFormatException, which is caught in
	 * startServer.
	 */
	public int getPort() {
		if (PlayerConfig.getInstance().getBooleanConfig("ENABLE_DYNAMIC_BRIROREN_PORT")) {
			String productVersion = LocalKeysStore.getInstance().getString("/local_keys/upload/productVersion");
			if (!TextUtils.isEmpty(productVersion)) {
				int offset = Integer.parseInt(productVersion);
				return 50002 + offset;
			}
		}
		Logger.logDebugObjects(TAG, "getProt = " + 50002);
		return 50002;
	}

	private void pushToClients(String topic, String data) {
		// Nothing is built or sent when no client is connected.
		if (uiServer != null && uiServer.hasClients()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("event", topic);
				// Text starting with "{" is embedded as an object, for example ("avatar.speaking",
				// "{\"a\":1}") becomes {"event":"avatar.speaking","data":{"a":1}}. Any other text
				// stays a string. Malformed "{" text throws, is caught, and nothing is sent.
				if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
					jsonObject.put("data", new JSONObject(data));
				} else {
					jsonObject.put("data", data);
				}
				String requestStr = jsonObject.toString();
				Logger.logDebugObjects(TAG, "requestStr = " + requestStr);
				uiServer.broadcast(requestStr);
			} catch (Exception e) {
				AIJavaException.printException(e);
			}
		}
	}

	public static int nextRetryCount(H5Node node) {
		// Post-increment returns the count before this retry.
		return node.retryCount++;
	}

	public static BriroRenServer getServer(H5Node node) {
		return node.uiServer;
	}

	public static int getRetryCount(H5Node node) {
		return node.retryCount;
	}

	public static String getTag() {
		return TAG;
	}

	public static void restartServer(H5Node obj) {
		obj.startServer();
	}

	public static MessageDispatcher getDispatcher(H5Node node) {
		return node.dispatcher;
	}

	public static BusClient getNodeBusClient(H5Node obj) {
		return obj.busClient;
	}

	/**
	 * An inner class that reaches the node's bus client through H5Node.this.
	 */
	class MessageDispatcher {
		private static final String LIST_ITEM_SELECT = "list.item.select";
		private static final String RECOMMENDATION_ITEM_SELECT = "recommendation.item.select";
		private static final String CONTENT_CARD_BUTTON_CLICK = "content.card.button.click";
		private static final String LIST_PAGE_SWITCH = "list.page.switch";
		private static final String SPEAK = "speak";
		private static final String SHUTUP = "shutup";
		private static final String SUBSCRIBE = "subscribe";
		private static final String UNSUBSCRIBE = "unsubscribe";
		private static final String PUBLISH = "publish";

		public static void dispatch(MessageDispatcher obj, String topic, String data) {
			obj.handleTopic(topic, data);
		}

		private void handleTopic(String topic, String data) {
			// topic comes from optString, so it is never null, which a String switch requires.
			switch (topic) {
				case LIST_ITEM_SELECT:
				case RECOMMENDATION_ITEM_SELECT:
				case CONTENT_CARD_BUTTON_CLICK:
				case "ui.avatar.click":
					// All four selection and click events are published as an avatar click that
					// carries the raw data.
					ProcessorTopicUtil.publishAvatarClick(getNodeBusClient(H5Node.this), data, "");
					break;
				case LIST_PAGE_SWITCH:
					publishToBus(topic, data);
					break;
				case SPEAK:
					publishToBus(topic, data);
					break;
				case SHUTUP:
					try {
						JSONObject jsonObject = new JSONObject(data);
						// data must be a JSON object; only its ttsid is published, so
						// {"ttsid":"abc"} publishes "abc", and a missing key publishes "".
						publishToBus(topic, jsonObject.optString("ttsid"));
					} catch (Exception e) {
						AIJavaException.printException(e);
					}
					break;
				case SUBSCRIBE:
					try {
						// data is expected as [{"topic":"a"},{"topic":"b"}], giving {"a","b"}.
						String[] topics = parseTopics(data);
						if (getNodeBusClient(H5Node.this) != null) {
							getNodeBusClient(H5Node.this).subscribe(topics);
						}
					} catch (Exception e) {
						AIJavaException.printException(e);
					}
					break;
				case UNSUBSCRIBE:
					try {
						String[] topics = parseTopics(data);
						if (getNodeBusClient(H5Node.this) != null) {
							getNodeBusClient(H5Node.this).unsubscribe(topics);
						}
					} catch (Exception e) {
						AIJavaException.printException(e);
					}
					break;
				case PUBLISH:
					try {
						JSONObject jsonObject = new JSONObject(data);
						// {"topic":"x","data":{"k":1}} publishes "x" with the text {"k":1}; a
						// missing data key publishes "".
						String realTopic = jsonObject.optString("topic");
						Object realData = jsonObject.opt("data");
						publishToBus(realTopic, realData == null ? "" : realData.toString());
					} catch (Exception e) {
						AIJavaException.printException(e);
					}
					break;
				default:
					break;
			}
		}

		private void publishToBus(String topic, String data) {
			if (getNodeBusClient(H5Node.this) != null) {
				CommTopicUtil.publishObj(getNodeBusClient(H5Node.this), topic, data);
			}
		}

		private String[] parseTopics(String str) {
			// Non-array or empty text returns null. Elements that are not objects leave null
			// entries, because the result always has the array's length.
			if (!TextUtils.isEmpty(str) && str.startsWith("[")) {
				try {
					JSONArray jsonArray = new JSONArray(str);
					String[] topics = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if (jsonObject != null) {
							topics[i] = jsonObject.optString("topic");
						}
					}
					return topics;
				} catch (Exception e) {
					AIJavaException.printException(e);
				}
			}
			return null;
		}

	}
}
