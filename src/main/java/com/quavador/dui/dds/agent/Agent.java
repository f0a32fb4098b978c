/*
 * Connects app code to the DDS message bus: public methods check the init status, then publish
 * topics or make calls through the bus client bc, and bus traffic comes back through onMessage and
 * onCall. Incoming messages are posted to one of two HandlerThreads, with wkup.callback alone on
 * the async one, and onInnerThreadMessage dispatches them to command, native-API, native-command
 * or message observers, or to the DM task, wake-up and auth handlers. The observer registries are
 * ReferenceCountMaps whose first-attach and last-detach events subscribe and unsubscribe bus
 * topics, and subscribedTopics keeps those topics so onJoin can subscribe them again. Calls are
 * expected in this order: constructor (threads), onCreate (network receiver, phone listener),
 * onJoin (subscriptions, network info), then onExit and onDestroy to release them.
 */
package com.quavador.dui.dds.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.bus2.Logger;
import app.audio.PlayerNode;
import app.audio.TtsExNode;
import app.observer.ReferenceCountMap;
import app.recorder.MiscUtils;
import app.util.NetworkUtils;
import app.sdk.bus.node.util.ProxyTag;
import app.dialog2.ProcessorJsonBuilder;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysStore;
import app.costtime.TaskJsonUtil;
import app.dm.local.DdsEventDispatcher;
import app.util2.TextUtil;
import app.util2.UuidUtil;
import app.prefs.JsonUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.tts.TTSEngine;
import com.quavador.dui.dds.agent.tts.TTSRequestListener;
import com.quavador.dui.dds.agent.renrilio.RenrilioEngine;
import com.quavador.dui.dds.agent.wakeup.WakeupEngine;
import com.quavador.dui.dds.auth.AccessTokenManager;
import com.quavador.dui.dds.auth.AuthInfo;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.dds.nodes.RecorderExNode;
import com.quavador.dui.dds.utils.DeviceUtil;
import com.quavador.dui.dds.utils.AssetsUtil;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.dui.dsk.duiwidget.CommandObserver;
import com.quavador.dui.dsk.duiwidget.DuiWidget;
import com.quavador.dui.dsk.duiwidget.NativeApiObserver;
import com.quavador.dui.dsk.duiwidget.NativeCommandAsyncObserver;
import com.quavador.dui.dsk.duiwidget.NativeCommandObserver;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.oauth.OAuthSdk;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libcomm.business.call.AuthCallUtil;
import com.quavador.libcomm.business.call.ProcessorCallUtil;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.AgentTopicUtil;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.UploadTopicUtil;
import com.quavador.libcomm.business.topic.VoipTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReferenceCountMap.ObserverListener so that each of the four observer maps reports
 * when a topic gains its first observer or loses its last one; those two events drive the bus
 * subscriptions for observer topics.
 */
public class Agent extends BaseNode implements ReferenceCountMap.ObserverListener {

	public static final String TAG = "Agent";

	/**
	 * Held by onJoin while it replays subscriptions and subscribes the fixed topics. No other
	 * method in this class takes it.
	 */
	public final Object callLock = new Object();
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
	 */
	public ConnectionChangeReceiver connectionReceiver;
	public Context context;
	public ReferenceCountMap<NativeApiObserver> nativeApiObservers;
	public ReferenceCountMap<CommandObserver> commandObservers;
	/**
	 * Holds one slot per native command that is waiting for an async reply. invokeNativeCommand
	 * puts an empty placeholder, feedbackNativeCommandResult replaces it only if the key is
	 * already present, and the slot is copied and removed once the wait ends. A feedback for a
	 * command with no pending slot is dropped.
	 */
	public Map<String, JSONObject> nativeCommandResults = new HashMap<String, JSONObject>();
	public ReferenceCountMap<NativeCommandObserver> nativeCommandObservers;
	public ReferenceCountMap<MessageObserver> messageObservers;
	/**
	 * A concurrent set, because observers add and remove topics from the worker thread (and, for
	 * native commands, from the caller's thread) while onJoin iterates the set on the bus side.
	 */
	public Set<String> subscribedTopics = new ConcurrentSkipListSet<String>();
	/**
	 * Created fresh for each async native command with a count of 1. feedbackNativeCommandResult
	 * counts it down once and sets it to null, so a repeated feedback for the same command stores
	 * the new data but releases nothing further.
	 */
	public CountDownLatch commandLatch;

	public DMCallback dmCallback;
	public DMWkupRetCallback dmWkupRetCallback;
	public AudioFocusCallback audioFocusCallback;
	public DMTaskCallback dmTaskCallback;

	/**
	 * Guards adding and removing native-command observers. Those run directly on the caller's
	 * thread rather than being posted to the worker.
	 */
	public Object nativeCommandLock = new Object();
	/**
	 * handlerThread and handler run every posted observer change and most incoming messages in
	 * arrival order. asyncHandlerThread and asyncHandler carry only the topics that
	 * isTopicNoBlocking accepts.
	 */
	public HandlerThread handlerThread;
	public HandlerThread asyncHandlerThread;
	public Handler handler;
	public Handler asyncHandler;
	public TelephonyManager telephonyManager;
	public PhoneStateListener phoneStateListener;
	/**
	 * Bound to the main looper. The phone-state listener is built and later released through posts
	 * on it.
	 */
	public Handler mainHandler;

	/**
	 * Subscribed on every onJoin and unsubscribed in onExit. onInnerThreadMessage handles these
	 * topics itself instead of passing them to observers.
	 */
	public String[] internalTopics = new String[] {
		"dms.task.callback",
		"auth.code.set",
		"wkup.callback"
	};

	/**
	 * RPC topics answered by onCall. They are registered with subscribeCall in onJoin and dropped
	 * in onExit.
	 */
	public String[] callTopics = {
			"/Agent/getDMOperation",
			"/Agent/audio_focus/notify"
	};

	/**
	 * The listeners are set before any observer can be added, so the very first attach on a topic
	 * already reaches onFirstObserverAttached. Both threads start here, so postToThread and
	 * subscribe work even before onCreate runs.
	 */
	public Agent(Context context) {
		this.context = context;
		nativeApiObservers = new ReferenceCountMap<>();
		commandObservers = new ReferenceCountMap<>();
		nativeCommandObservers = new ReferenceCountMap<>();
		messageObservers = new ReferenceCountMap<>();

		nativeApiObservers.setListener(this);
		commandObservers.setListener(this);
		nativeCommandObservers.setListener(this);
		messageObservers.setListener(this);
		initThread();
		initAsyncThread();
	}

	/**
	 * Sends a tap with an empty request id.
	 */
	public void avatarClick() throws DDSNotInitCompleteException {
		avatarClick("");
	}

	@Override
	public void onCreate() {
		// Listens for connectivity changes so each change is republished as a network-type
		// message, then installs the call-state listener.
		super.onCreate();
		connectionReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectionReceiver, filter);
		initPhoneStateListener();
	}

	@Override
	public void onDestroy() {
		// The unlisten is posted to the main thread, where the listener was created, before
		// mainHandler is set to null. handler also becomes null at once, so any postToThread after
		// this point drops its runnable. Next the receiver is unregistered, the engine singletons
		// are released, both threads quit and the topic set is emptied.
		super.onDestroy();
		if(mainHandler!=null)
			mainHandler.post(new Runnable() {
				public void run() {
					if(telephonyManager!=null && phoneStateListener!=null) {
						try{
							telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
						} catch(Exception e) {
							AIJavaException.printException(e);
						}
					}
					phoneStateListener = null;
					telephonyManager = null;
				}
			});
		mainHandler = null;
		handler = null;
		// unregisterReceiver throws if the receiver was never registered, for example when
		// onCreate never ran; the empty catch swallows that.
		try {
			if (context != null) {
				if (connectionReceiver != null) {
					context.unregisterReceiver(connectionReceiver);
				}
			}
		} catch (Exception e) {
		}
		if(TTSEngine.instance!=null)
			TTSEngine.instance.destroy();
		if(ASREngine.instance != null) {
			ASREngine.instance.release();
		}
		if(WakeupEngine.instance!=null){
			WakeupEngine.instance.destroy();
		}
		if(RenrilioEngine.mInstance!=null) {
			RenrilioEngine.mInstance.destroy();
		}
		if(handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		if(asyncHandlerThread != null) {
			asyncHandlerThread.quit();
			asyncHandlerThread = null;
		}
		// Emptying the set means a later onJoin has no observer topics to subscribe again.
		if(subscribedTopics!=null)
			subscribedTopics.clear();

		telephonyManager = null;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public void onExit() {
		// Only the fixed internal and call topics are dropped here. Observer topics stay in
		// subscribedTopics, and the next onJoin subscribes them again.
		if(bc!=null) {
			bc.unsubscribe(internalTopics);
			bc.unsubscribeCall(callTopics);
		}
		super.onExit();
	}

	@Override
	public void onFirstObserverAttached(String topic) {
		// The topic is recorded even when bc is still null. For example, subscribe("a.b", obs)
		// before the bus joins adds "a.b" here and skips the bus call, and onJoin subscribes it
		// later.
		Logger.D(TAG, "onFirstObserverAttached: " + topic);
		subscribedTopics.add(topic);
		if (bc!=null)
			bc.subscribe(topic);
	}

	@Override
	public void onJoin() {
		// Replays every observer topic recorded while offline, then the fixed topics and RPC
		// calls. Network and hardware info are published right after, so the bus learns the
		// current network on each join.
		synchronized (callLock) {
			for(String topic : subscribedTopics) {
				bc.subscribe(topic);
			}

			bc.subscribe(internalTopics);
			bc.subscribeCall(callTopics);
		}
		publishNetworkInfo();
		super.onJoin();
	}

	@Override
	public void onMessage(final String topic, final Object... params) throws Exception {
		// Observer work is wrapped so that any exception is logged and never thrown back into the
		// bus client.
		Runnable runnable = new Runnable() {
            public void run() {
				try {
					onInnerThreadMessage(topic, params);
				} catch (Exception e) {
					AIJavaException.printException(e);
				}
            }
        };
		// wkup.callback runs on its own thread so it is never queued behind worker tasks. One such
		// task is a native command that waits up to 10 seconds in invokeNativeCommand.
		if(isTopicNoBlocking(topic)) {
			postToAsyncThread(runnable);
		} else {
			postToThread(runnable);
		}
	}

	@Override
	public void onNoObserverAttached(String topic) {
		// Runs when the last observer of a topic is removed. The topic is dropped from the replay
		// set and unsubscribed if the bus is connected.
		Logger.D(TAG, "onNoObserverAttached: " + topic);
		subscribedTopics.remove(topic);
		if (bc!=null)
			bc.unsubscribe(topic);
	}

	/**
	 * 开启提示
	 *
	 * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public void openTip()
			throws DDSNotInitCompleteException {
		// Throws unless DDS reports init status 2.
		checkInitStatus();

		Logger.d(TAG, "openTip");
		if (bc != null) {
			ProcessorTopicUtil.publishTipCtrl(bc, "open");
		} else {
			Logger.e(TAG, "openTip failed due to null busclient");
		}
	}

	/**
	 * 冻结对话管理
	 *
	 * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public void pauseDialog()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		// Publishes the "freeze" dialog control. resumeDialog sends "resume" to lift it.
		Logger.d(TAG, "pauseDialog");
		if (bc != null) {
			ProcessorTopicUtil.publishDialogCtrl(bc, "freeze");
		} else {
			Logger.e(TAG, "pauseDialog failed due to null busclient");
		}
	}

	/**
	 * 释放对话管理的冻结，恢复对话
	 *
	 * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public void resumeDialog()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "resumeDialog");
		if (bc != null) {
			ProcessorTopicUtil.publishDialogCtrl(bc, "resume");
		} else {
			Logger.e(TAG, "resumeDialog failed due to null busclient");
		}
	}

	public void sendText(String text)
			throws DDSNotInitCompleteException {
		checkInitStatus();

        // The text is tagged as "userInputText" when it is published as dialog input.
        Logger.d(TAG, "sendText input =", text);
		if (bc != null) {
			ProcessorTopicUtil.publishInputText(bc, text, "userInputText");
		} else {
			Logger.e(TAG, "feedText failed due to null busclient");
		}
	}

	/**
	 * 设置音频焦点回调，对话过程中通知请求音频焦点以及释放音频焦点
	 *
	 * @param callback see {@link AudioFocusCallback}
	 */
	public void setAudioFocusCallback(AudioFocusCallback callback) {
		// The sticky is published only when a callback is set. Clearing the callback publishes
		// nothing, and onCall then logs a warning for every focus notification.
		audioFocusCallback = callback;
		Logger.d(TAG, "setAudioFocusCallback");
		if (audioFocusCallback != null) {
			if (bc != null) {
				bc.publishSticky("audio.focus.callback");
			} else {
				Logger.e(TAG, "setAudioFocusCallback failed due to null busclient");
			}
		}
	}

	/**
	 * Validates authInfo, skips a repeat of the last saved userId and authCode, stores the info,
	 * then starts the OAuth token exchange. The listener hears the outcome: onError(-1, ...) for a
	 * failed check, or the AccessTokenManager result. It is not called when the bus client is null
	 * or when the call is a repeat.
	 */
	public void setAuthCode(final AuthInfo authInfo, final TokenListener listener)
			throws DDSNotInitCompleteException {
		checkInitStatus();
        Logger.d(TAG, "setAuthCode input =", authInfo != null
                ? "clientId=" + authInfo.getClientId() + ", userId=" + authInfo.getUserId() : "null");
		if (bc != null) {
			// A null listener ends the call after a warning. Nothing is stored and no exchange
			// starts.
			if (listener == null) {
				Logger.w(TAG, "setAuthCode : TokenListener is null ");
				return;
			}
			// Checks run in this order: authInfo, clientId, userId, authCode, codeVerifier. The
			// first one that fails reports -1 with its reason and stops. redirectUri is passed on
			// without a check.
			if(authInfo == null){
				listener.onError(-1, "authInfo is null !!! ");
				return;
			}
			if(TextUtils.isEmpty(authInfo.getClientId())){
				listener.onError(-1, "clientId is empty");
				return;
			}
			if(TextUtils.isEmpty(authInfo.getUserId())){
				listener.onError(-1, "userId is empty");
				return;
			}
			if(TextUtils.isEmpty(authInfo.getAuthCode())){
				listener.onError(-1, "authCode is empty");
				return;
			}
			if(TextUtils.isEmpty(authInfo.getCodeVerifier())){
				listener.onError(-1, "codeVerifier is empty");
				return;
			}
			String authJson = authInfo.toString();
			Logger.i(TAG, "setAuthCode userId = " + authInfo.getUserId());

            // Compares the stored record with the new one. If both userId and authCode match, the
            // method returns without calling the listener. If the stored text is not valid JSON,
            // the exception is printed and the exchange goes ahead.
            String localOauthInfoStr = LocalKeysStore.getInstance().getString("/local_keys/oauth_info");
			Logger.i(TAG, "localOauthInfoStr empty = " + TextUtils.isEmpty(localOauthInfoStr));
            if(!TextUtils.isEmpty(localOauthInfoStr)){
                try {
                    JSONObject localOauthInfoJson = new JSONObject(localOauthInfoStr);
                    if(TextUtils.equals(localOauthInfoJson.optString("userId"), authInfo.getUserId())
                            && TextUtils.equals(localOauthInfoJson.optString("authCode"), authInfo.getAuthCode())) {
                        Logger.i(TAG, "setAuthCode 重复调用，return。。。");
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			// The record is written before the exchange starts, so a second call with the same
			// userId and authCode returns early even while the first is still running. onError
			// writes "" back, so the same code can be tried again.
			LocalKeysStore.getInstance().saveKey("/local_keys/oauth_info", authJson);
			OAuthSdk.initialize(context, authInfo.getClientId(), "dds");
			AccessTokenManager.getInstance(context).start(
					authInfo.getAuthCode(),
					authInfo.getCodeVerifier(),
					authInfo.getRedirectUri(),
					new TokenListener() {
						@Override
						public void onSuccess(TokenResult tokenResult) {

							// On success the auth type becomes "quavador_id" and the user id is
							// stored. The change.auth.type sticky announces the switch, and the
							// client id is stored after it.
							LocalKeysStore.getInstance().saveKey("/local_keys/auth_type", "quavador_id");
							LocalKeysStore.getInstance().saveKey("/local_keys/quavador_user_id", authInfo.getUserId());

							bc.publishSticky("change.auth.type");
							LocalKeysStore.getInstance().saveKey("/local_keys/oauth/auth_type_cliendId", authInfo.getClientId());

							Logger.I(TAG, "setAuthCode success");
							listener.onSuccess(tokenResult);
						}

						@Override
						public void onError(int errId, String errVal) {
							Logger.I(TAG, "setAuthCode failed");
							listener.onError(errId, errVal);
							LocalKeysStore.getInstance().saveKey("/local_keys/oauth_info", "");
						}
					});
		} else {
			Logger.e(TAG, "setAuthCode failed due to null busclient");
		}
	}

	public void setCustomTips(JSONObject customTips)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "setCustomTips input =", customTips != null ? customTips.toString() : "null");
		// customTips is passed on as given, including null.
		if (bc != null) {
			ProcessorTopicUtil.publishTipCustomTips(bc, customTips);
		} else {
			Logger.e(TAG, "setCustomTips failed due to null busclient");
		}
	}

	/**
	 * 设置是否启用VoIP
	 *
	 * @param enable 是否启用
	 */
	public void setEnableVoip(boolean enable)
			throws DDSNotInitCompleteException {
		// Unlike most setters, this skips checkInitStatus and does nothing, without logging, when
		// there is no bus client.
		Logger.d(TAG, "setEnableVoip input =", enable);
		if (bc != null) {
			VoipTopicUtil.publishLocalVoipEnable(bc, enable);
		}
	}

	/**
	 * 设置录音模式, 包括PCM，SBC，OPUS
	 *
	 * @param recorderMode 录音机模式
	 *
	 * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public void setRecorderMode(RecorderMode recorderMode)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		// Reading recorderMode.name() throws on a null mode before anything else happens.
		Logger.d(TAG, "setRecorderMode input =", recorderMode.name());
		if (bc != null) {
			// The in-process recorder node switches first, then the same mode name is published so
			// the rest of the bus follows.
			RecorderExNode.setMode(recorderMode.name());
			RecorderTopicUtil.publishUpdateRecorderMode(bc, recorderMode.name());
		} else {
			Logger.e(TAG, "setRecorderMode failed due to null busclient");
		}
	}

	public void avatarPress()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "avatarPress");
		if (bc != null) {
			// press and release go through the same avatar-click publish as avatarClick, which
			// uses "tap".
			ProcessorTopicUtil.publishAvatarClick(bc, "press", "");
		} else {
			Logger.e(TAG, "avatarPress failed due to null busclient");
		}
	}

	public void avatarRelease()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "avatarRelease");
		if (bc != null) {
			ProcessorTopicUtil.publishAvatarClick(bc, "release", "");
		} else {
			Logger.e(TAG, "avatarRelease failed due to null busclient");
		}
	}

	/**
	 * 清空本地存储的所有授权信息
	 *
	 */
	public void clearAuthCode()
			throws DDSNotInitCompleteException {
		// The local keys are reset even without a bus client: oauth_info, user id and client id
		// become "" and the auth type goes back to "profile". The empty access token and the
		// change.auth.type sticky are sent only when bc exists.
		checkInitStatus();

		Logger.d(TAG, "clearAuthCode");
		AccessTokenManager.getInstance(context).clearToken();
        AccessTokenManager.getInstance(context).clearTasks();
		LocalKeysStore.getInstance().saveKey("/local_keys/oauth_info", "");
        LocalKeysStore.getInstance().saveKey("/local_keys/auth_type", "profile");
        LocalKeysStore.getInstance().saveKey("/local_keys/quavador_user_id", "");
		LocalKeysStore.getInstance().saveKey("/local_keys/oauth/auth_type_cliendId", "");
		if(bc!=null){
            AuthCallUtil.callAuthUpdateAccessToken(bc, "");
			bc.publishSticky("change.auth.type");
		} else {
			Logger.e(TAG, "clearAuthCode failed due to null busclient");
		}
	}

	/**
	 * 关闭提示
	 *
	 * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public void closeTip()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "closeTip");
		if (bc != null) {
			ProcessorTopicUtil.publishTipCtrl(bc, "close");
		} else {
			Logger.e(TAG, "closeTip failed due to null busclient");
		}
	}

	/** 获取当前双工模式 */
	public DuplexMode getDuplexMode()
			throws DDSNotInitCompleteException {
		checkInitStatus();

        // Anything other than exactly "FULL_DUPLEX" counts as half duplex, including null or a
        // missing key. For example, a stored "full_duplex" still gives HALF_DUPLEX.
        DuplexMode mode = DuplexMode.HALF_DUPLEX;
        String policy = LocalKeysStore.getInstance().getString("/local_keys/processor/policy");
        if(TextUtils.equals("FULL_DUPLEX", policy)){
            mode = DuplexMode.FULL_DUPLEX;
        }
        Logger.d(TAG, "getDuplexMode result =", mode);
		return mode;
	}

	/** 获取本地自定义存储的数据 */
	public String getLocalData(String key)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		// Reads any store key exactly as given, with no prefix added.
		return LocalKeysStore.getInstance().getString(key);
	}

	/**
	 * 获取产品上下文
	 *
	 * @param key 字段名称
     *
	 * @return 返回值，string或者 jsonobject
     *
     * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public Object getProductContext(final String key)
			throws DDSNotInitCompleteException {
        checkInitStatus();

        // Looks the key up in the whole system_settings JSON. The result is whatever
        // JSONObject.opt returns (a String, a JSONObject or another JSON value), or null.
        Object result = getProductContextInternal(key, "/local_keys/system_settings", null);
        Logger.d(TAG, "getProductContext result =", result);
        return result;
	}

	/** 获取当前资源版本号 */
	public String getResourceVersion() {
		// Needs no init check. With no custom_home stored, it reads product.cfg under the app
		// files directory.
		String defaultHomePath = context.getFilesDir().getAbsolutePath() + "/dds/custom/";
		String homePath = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
		if (TextUtils.isEmpty(homePath)) {
			homePath = defaultHomePath;
		}
		String config = FileIOUtils.readFile2String(homePath + "/product.cfg");
		String version = null;

		if (!TextUtils.isEmpty(config)) {
			try {
				JSONObject jsonObject = new JSONObject(config);
				// optString gives "" when the config has no "version" key. null is returned only
				// when the file is empty, unreadable or not JSON.
				version = jsonObject.optString("version");
			} catch (JSONException e) {
				AIJavaException.printException(e);
			}
		}

        Logger.d(TAG, "getResourceVersion result =", version);
		return version;
	}

	/**
	 * 获取技能上下文
	 *
	 * @param skillName 技能名称
	 * @param key 字段名称
     *
	 * @return 返回值，string或者 jsonobject
     *
     * @throws DDSNotInitCompleteException if dds not initialize complete
	 */
	public Object getSkillContext(String skillName, String key)
			throws DDSNotInitCompleteException {
        checkInitStatus();

		// The skill's settings are stored under "/local_keys/" followed by the skill name.
		// getSkillContext("music", "volume") reads "/local_keys/music" and returns its "volume"
		// field.
		Object result = getProductContextInternal(key, "/local_keys/", skillName);
        Logger.d(TAG, "getProductContext result =", result);
        return result;
	}

	/**
	 * 获取技能列表
	 */
	public List<SkillConfig> getSkillList()
			throws DDSNotInitCompleteException {
		List<SkillConfig> skillList = new ArrayList<SkillConfig>();
		// Uses the weaker check, which only rejects init status 0, so this works before init is
		// complete.
		checkDdsInitialized();

		String customHome = LocalKeysStore.getInstance().getString("/local_keys/custom_home");

		if(TextUtils.isEmpty(customHome)){
			Logger.e(TAG, "Never Happened! invalid custom_home");
			return skillList;
		}

		String productCfg = null;
		try {
			productCfg = AssetsUtil.readFileAsString(new File(customHome + "/product.cfg"));
		} catch (IOException e) {
			AIJavaException.printException(e);
		}
		if (!TextUtils.isEmpty(productCfg)) {
			try {
				JSONObject jsonObject = new JSONObject(productCfg);
				// getJSONArray and getString throw on a missing field. The catch keeps the entries
				// parsed before the failure, so the list can come back partial.
				JSONArray skill_list = jsonObject.getJSONArray("skill_list");
				for (int i = 0; i < skill_list.length(); i++) {
					JSONObject origin = skill_list.getJSONObject(i);
					SkillConfig config = new SkillConfig();
					config.setId(origin.getString("id"));
					config.setName(origin.getString("name"));
					Logger.i(TAG, config.toString());
					skillList.add(config);
				}
			} catch (JSONException e) {
				AIJavaException.printException(e);
			}
		} else {
			Logger.e(TAG, "Never Happened! invalid product.cfg");
			return skillList;
		}
        Logger.d(TAG, "getSkillList result =", skillList.toString());
		return skillList;
	}

	public Set<String> getSubscribedTopics() {
		return subscribedTopics;
	}

	public int getBrirorenProt() {
		// With ENABLE_DYNAMIC_BRIROREN_PORT on and a numeric productVersion, the product version is
		// added to the default port. For example, "3" gives 50002 + 3 = 50005. Otherwise the
		// result is 50002.
		boolean isDynamicPort = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DYNAMIC_BRIROREN_PORT");
		int defaultPort = 50002;
		if(isDynamicPort) {
			String productVersion = LocalKeysStore.getInstance().getString("/local_keys/upload/productVersion");
			if(!TextUtils.isEmpty(productVersion)) {
				int dynamicPort = Integer.parseInt(productVersion);
				return defaultPort + dynamicPort;
			}
		}
        Logger.d(TAG, "getBrirorenProt result =", defaultPort);
		return defaultPort;
	}

	public String getValidH5Path()
			throws DDSNotInitCompleteException {
		checkInitStatus();

		String customHome = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
		String fullPath;
		if (TextUtils.isEmpty(customHome)) {
			fullPath = "file://" + context.getFilesDir().getAbsolutePath() + "/dds/custom/ui/index.html";
		} else {
			fullPath = "file://" + customHome + "/ui/index.html";
		}
		File h5File = new File(fullPath.replace("file://", ""));
		if (!h5File.exists()) {
            Logger.d(TAG, "getValidH5Path result = null");
			return null;
		}
		String h5Uri = fullPath + "?port=" + getBrirorenProt();
        Logger.d(TAG, "getValidH5Path result =", h5Uri);
		return h5Uri;
	}

	public boolean isTopicNoBlocking(String topic) {
		// Only wake-up results skip the ordered worker queue.
		if (topic.equals("wkup.callback")) {
			return true;
		}
		return false;
	}

	/** 通知TTS播放结束 */
	public void notifyTTSEnd() {
		// A null id is passed on to TtsExNode.notifyTTSEnd.
		notifyTTSEnd(null);
	}

	public void notifyTTSEnd(String ttsId) {
		TtsExNode.notifyTTSEnd(ttsId);
	}

	@Override
	public BusClient.RPCResult onCall(String topic, Object... params) throws Exception {
		// Lets dmCallback rewrite the DM operation before the bus continues. With no callback, the
		// input JSON is returned unchanged as the RPC result.
		if (topic.equals("/Agent/getDMOperation")) {
			if(params.length > 0) {
				JSONObject dmObj = new JSONObject(params[0].toString());
				if(dmCallback == null){
					return new BusClient.RPCResult(dmObj.toString());
				}
				Logger.I(TAG, "DMCallback.onDMResult result =", dmObj.toString());
				JSONObject outDMOperation = dmCallback.onDMResult(dmObj);
				Logger.d(TAG, "DMCallback.onDMResult input =", outDMOperation != null ? outDMOperation.toString() : "null");
				// If the callback returns null, execution falls through to the final return null
				// and no RPC result is produced.
				if(outDMOperation != null)
					return new BusClient.RPCResult(outDMOperation.toString());
			}
		} else if(TextUtils.equals(topic, "/Agent/audio_focus/notify")) {
			// "request" and "abandon" map to the two focus callbacks; any other action is ignored.
			// This branch always ends in return null.
			if(params.length > 0) {
				JSONObject notifyObj = new JSONObject(params[0].toString());
				if(audioFocusCallback!= null) {
					String action = notifyObj.optString("action");
					Logger.I(TAG, "AudioFocusCallback result =", action);
					if(TextUtils.equals(action, "request")) {
						audioFocusCallback.onRequest();
					} else if(TextUtils.equals(action, "abandon")) {
						audioFocusCallback.onAbandon();
					}
				} else {
					Logger.w(TAG, "url : " + topic + "  mAudioFocusCallback is null");
				}
			}
		}
		return null;
	}

	/** 外部输入PCM音频数据 */
	public void feedPcm(byte[] buffers) {
	    // Audio is handed straight to RecorderExNode on the caller's thread, with no init or bus
	    // check.
	    RecorderExNode.feedPcm(buffers);
	}

	/** 外部输入SBC音频数据 */
	public void feedSbc(byte[] buffers) {
	    RecorderExNode.feedSbc(buffers);
	}

	/** 外部输入OPUS音频数据 */
	public void feedOpus(byte[] buffers) {
	    RecorderExNode.feedOpus(buffers);
	}

	/**
	 * Republishes the network state on every connectivity broadcast. Each connected type triggers
	 * an access-token check, and losing all networks also alerts the sys.fatal.exception message
	 * observers.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				// The ip and mac snapshot is taken before the optional delay. The delay only holds
				// back the publish.
				JSONObject net = buildNetworkInfo();

				// NETWORKMANAGER_DELAY is a number of milliseconds to sleep on the broadcast
				// thread. Empty means no delay.
				String delay = PlayerConfig.getInstance().getStringConfig("NETWORKMANAGER_DELAY");
				if(!TextUtils.isEmpty(delay)) {
					SystemClock.sleep(Integer.parseInt(delay));
				}
				if (activeNetInfo != null) {
					switch (activeNetInfo.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						AccessTokenManager.getInstance(Agent.this.context).checkAccessToken();
						if (bc != null) {
							try {
								net.put("type", "WIFI"); 
								Logger.e(TAG, "net = " + net.toString());
								SysTopicUtil.publishSysNetworkType(bc, net);
							} catch (Exception e) {
								AIJavaException.printException(e);
							}
						}
						break;
					case ConnectivityManager.TYPE_MOBILE:
						AccessTokenManager.getInstance(Agent.this.context).checkAccessToken();
						// The subtype name decides the label. GPRS, EDGE and CDMA become "2G".
						// UMTS, HSDPA, TD_SCDMA and any name containing "EVDO" or "HS" become
						// "3G". LTE becomes "4G". For example, 0x0f gives "HSPA+", which contains
						// "HS", so "3G". Names such as GSM, 1xRTT or UNKNOWN stay "TYPE_MOBILE".
						int networkType = activeNetInfo.getSubtype();
						String networkTypeName = getNetworkTypeName(networkType);
						String network = "TYPE_MOBILE";
						if (networkTypeName.equals("GPRS") || networkTypeName.equals("EDGE")
								|| networkTypeName.equals("CDMA")) {
							network = "2G";
						} else if (networkTypeName.equals("UMTS") || networkTypeName.equals("HSDPA")
								|| networkTypeName.equals("TD_SCDMA") || networkTypeName.contains("EVDO")
								|| networkTypeName.contains("HS")) {
							network = "3G";
						} else if (networkTypeName.equals("LTE")) {
							network = "4G";
						}
						if (bc != null) {
							try {
								net.put("type", network);
								SysTopicUtil.publishSysNetworkType(bc, net);
							} catch (Exception e) {
								AIJavaException.printException(e);
							}
						}
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						AccessTokenManager.getInstance(Agent.this.context).checkAccessToken();
						if (bc != null) {
							try {
								net.put("type", "ETHERNET"); 
								SysTopicUtil.publishSysNetworkType(bc, net);
							} catch (Exception e) {
								AIJavaException.printException(e);
							}
						}
						break;
					default:
						break;
					}
				} else {
					// With no active network, the fatal-exception observers are called directly on
					// the broadcast thread, not through the worker. If one of them throws, the
					// exception is logged and the remaining observers and the "none" publish run.
					ArrayList<MessageObserver> observers = messageObservers.getObservers("sys.fatal.exception");
					if (observers != null) {
						Iterator<MessageObserver> iterator = observers.iterator();
						while (iterator.hasNext()) {
							MessageObserver observer = iterator.next();
							try {
								Logger.e(TAG, "MESSAGE_FATAL_EXCEPTION for TVUI!");
								observer.onMessage("sys.fatal.exception", null);
							} catch (Exception e) {
								AIJavaException.printException(e);
							}
						}
					}
					if (bc != null) {
						try {
							net.put("type", "none"); 
							SysTopicUtil.publishSysNetworkType(bc, net);
						} catch (Exception e) {
							AIJavaException.printException(e);
						}
					}
				}
			}
		}
	}

	public void feedbackNativeApiResult(String api, DuiWidget duiwidget) {
        Logger.d(TAG, "feedbackNativeApiResult nativeApi =", api,
                ", duiWidget =", duiwidget != null ? duiwidget.getJsonObject().toString() : "null");
		if(bc == null)
			return;
		if (duiwidget == null) {
			JSONObject errorTaskObj = JsonUtils.newBuilder()
					.put("errId", "080012")
					.put("errMsg", "\u67e5\u8be2\u5f02\u5e38\uff0c\u6682\u65f6\u4e0d\u80fd\u4e3a\u4f60\u63d0\u4f9b\u670d\u52a1")
					.put("nativeApi", "native://" + api)
					.build();

			ProcessorTopicUtil.publishInputDmError(bc, errorTaskObj);
			return;
		}
		JSONObject widgetJsonObject = duiwidget.getJsonObject();

        try {
            // The nativeApi field is added to the JSON returned by getJsonObject just before it is
            // published as DM data.
            widgetJsonObject.put("nativeApi", "native://" + api);
            ProcessorTopicUtil.publishInputDmData(bc, widgetJsonObject);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void feedbackNativeCommandResult(String nativeCommand, JSONObject dataJsonObject) {
        // Accepted only while invokeNativeCommand holds the placeholder for this command. Feedback
        // after the 10-second wait has ended finds no key and is ignored.
        synchronized (nativeCommandResults) {
            if (nativeCommandResults.containsKey(nativeCommand)) {
                nativeCommandResults.put(nativeCommand, dataJsonObject);
                if (commandLatch != null) {
                    commandLatch.countDown();
                    commandLatch = null;
                }

                // Audio dropping is switched off as soon as the result arrives, without waiting for
                // invokeNativeCommand to finish.
                setDropAudioWhenNative(false);
            }
        }
    }

    public ASREngine getASREngine() {
        return ASREngine.getInstance();
    }

    @Override
    public String getAddress() {
        return DDS.BUS_SERVER_ADDR;
    }

    public String getDeviceInfo() throws DDSNotInitCompleteException {
		checkInitStatus();
        // The system_settings written through the context API take priority. The stored
        // device_info is the fallback when they are empty.
        String result = LocalKeysStore.getInstance().getString("/local_keys/system_settings");
        //如果没有通过API
        if (TextUtils.isEmpty(result)) {
            result = LocalKeysStore.getInstance().getString("/local_keys/device_info");
        }
        Logger.d(TAG, "getDeviceInfo result =", result);
        return result;
    }

    public TTSEngine getTTSEngine() {
        return TTSEngine.getInstance();
    }

    public WakeupEngine getWakeupEngine() {
        return WakeupEngine.getInstance();
    }

    public RenrilioEngine getRenrilioEngine() {
        return RenrilioEngine.getInstance();
    }

    @Deprecated
    public void setDMCallback(DMCallback callback) {
        this.dmCallback = callback;
        if (bc != null) {
			// Publishes whether DM operations should wait for the callback. Setting null publishes
			// false.
			ProcessorTopicUtil.publishDmsWaitOperation(bc, dmCallback != null);
		} else {
			Logger.e(TAG, "setDMCallback failed due to null busclient");
		}
    }

    public void setDMTaskCallback(DMTaskCallback callback) {
        Logger.d(TAG, "setDMTaskCallback");
        this.dmTaskCallback = callback;
        if (bc != null) {
			// Enables task operations only while a callback is set. doTaskCallback passes tasks
			// through unchanged when none is set.
			ProcessorTopicUtil.publishTaskOperationEnable(bc, dmTaskCallback != null);
		} else {
			Logger.e(TAG, "setDMTaskCallback failed due to null busclient");
		}
    }

    /**
     * 设置唤醒结果回调
     *
     * @param callback see {@link DMWkupRetCallback}
     */
    public void setDMWkupRetCallback(DMWkupRetCallback callback) {
        this.dmWkupRetCallback = callback;
        Logger.d(TAG, "setDMWkupRetCallback input =", callback != null);
        // A callback publishes the state "enable" and null publishes "disable", so the processor
        // knows whether wkup.callback results should be expected.
        if (dmWkupRetCallback != null) {
			if (bc != null) {
				final JSONObject obj = new JSONObject();
				try {
					obj.put("state", "enable");
					ProcessorTopicUtil.publishWkupOperationEnable(bc, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.e(TAG, "setDMWkupRetCallback failed due to null busclient");
			}
        } else {
			if (bc != null) {
				final JSONObject obj = new JSONObject();
				try {
					obj.put("state", "disable");
					ProcessorTopicUtil.publishWkupOperationEnable(bc, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.e(TAG, "setDMWkupRetCallback null failed due to null busclient");
			}
		}
    }

    public void setDialogExtInfo(JSONObject extInfo) {
		LocalKeysStore keyStore = LocalKeysStore.getInstance();
		// Needs no init check or bus client. null is stored as "".
		keyStore.saveKey("/local_keys/BA/extInfo", extInfo == null ? "" : extInfo.toString());
    }

    public void setDuplexMode(DuplexMode duplexMode)
            throws DDSNotInitCompleteException {
        checkInitStatus();

        Logger.d(TAG, "setDuplexMode input =", duplexMode.name());
        if (bc != null) {
			final String mode = duplexMode.name();
			// Sent as a bus call, not stored locally. getDuplexMode reads the processor policy key
			// instead.
			ProcessorCallUtil.callSetDuplexMode(bc, mode);
		} else {
			Logger.e(TAG, "setDuplexMode failed due to null busclient");
		}
    }

    public void setLocalData(String key, String value)
            throws DDSNotInitCompleteException {
        checkInitStatus();
        // Writes any key as given. getLocalData reads it back the same way.
        LocalKeysStore.getInstance().saveKey(key, value);
    }

    public void setTTSRequestListener(TTSRequestListener listener)
            throws DDSNotInitCompleteException {
        checkInitStatus();

        Logger.d(TAG, "setTTSRequestListener");
        // The listener is set statically on TtsExNode.
        TtsExNode.setTtsListener(listener);
    }

    public void startDialog()
            throws DDSNotInitCompleteException {
        startDialog(null);
    }

    public void stopDialog()
            throws DDSNotInitCompleteException {
        stopDialog(null);
    }

    public void subscribe(final String[] commands, final CommandObserver commandObserver) {
        Logger.d(TAG, "subscribe commands =", commands != null ? Arrays.toString(commands) : "null");
        postToThread(new Runnable() {
            public void run() {
                for (String command : commands) {
                    addCommandObserver(command, commandObserver);
                }
            }
        });
    }

    public void subscribe(final String command, final CommandObserver commandObserver) {
        Logger.d(TAG, "subscribe command =", command);
        postToThread(new Runnable() {
            public void run() {
                addCommandObserver(command, commandObserver);
            }
        });
    }

    public void subscribe(final String[] nativeApis, final NativeApiObserver nativeApiObserver) {
        Logger.d(TAG, "subscribe nativeApis =", nativeApis != null ? Arrays.toString(nativeApis) : "null");
        postToThread(new Runnable() {
            public void run() {
                for (String nativeApi : nativeApis) {
                    addNativeApiObserver(nativeApi, nativeApiObserver);
                }
            }
        });
    }

    public void subscribe(final String nativeApi, final NativeApiObserver nativeApiObserver) {
        Logger.d(TAG, "subscribe nativeApi =", nativeApi);
        postToThread(new Runnable() {
            public void run() {
                addNativeApiObserver(nativeApi, nativeApiObserver);
            }
        });
    }

    public void subscribe(final String[] messages, final MessageObserver messageObserver) {
        Logger.d(TAG, "subscribe messages =", messages != null ? Arrays.toString(messages) : "null");
        // Message topics are stored without a prefix, so they match bus topics exactly. Anything
        // that is not command, native or an internal topic reaches these observers.
        postToThread(new Runnable() {
            public void run() {
                for (String message : messages) {
                    addMessageObserver(message, messageObserver);
                }
            }
        });
    }

    public void subscribe(final String message, final MessageObserver messageObserver) {
        Logger.d(TAG, "subscribe message =", message);
        postToThread(new Runnable() {
            public void run() {
                addMessageObserver(message, messageObserver);
            }
        });
    }

    public void subscribeSync(final String[] nativeCommands,
                              final NativeCommandObserver nativeCommandObserver) {
        Logger.d(TAG, "subscribeSync nativeCommands =", nativeCommands != null ? Arrays.toString(nativeCommands) : "null");
        synchronized (nativeCommandLock) {
            for (String nativeCommand :
                    nativeCommands) {
                nativeCommandObservers.addObserver(nativeCommand,
                        nativeCommandObserver);
            }
        }
    }

    /** 在工作线程中注册，并等待注册完成 */
    public void subscribeSync(final String[] commands, final CommandObserver commandObserver) {
        Logger.d(TAG, "subscribeSync commands =", commands != null ? Arrays.toString(commands) : "null");
        // The caller holds lock while posting, and the worker must take the same lock before it
        // can notify. The worker therefore cannot notify until lock.wait() has released the lock,
        // so the notification is never missed and the method returns only after every command is
        // registered.
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        for (String command : commands) {
                            addCommandObserver(command, commandObserver);
                        }
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void subscribeSync(final String[] nativeApis, final NativeApiObserver nativeApiObserver) {
        Logger.d(TAG, "subscribeSync nativeApis =", nativeApis != null ? Arrays.toString(nativeApis) : "null");
        // Uses the same lock handshake as the command version, so the native API observers are
        // registered on the worker before this returns.
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        for (String nativeApi : nativeApis) {
                            addNativeApiObserver(nativeApi, nativeApiObserver);
                        }
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void subscribeSync(final String[] messages, final MessageObserver messageObserver) {
        Logger.d(TAG, "subscribeSync messages =", messages != null ? Arrays.toString(messages) : "null");
        // Uses the same lock handshake, so message observers are in place, and first-attach topics
        // already subscribed, when this returns.
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        for (String message : messages) {
                            addMessageObserver(message, messageObserver);
                        }
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void triggerIntent(SkillIntent intent)
            throws DDSNotInitCompleteException {
		// The log line runs before the init check, so intent.toString() is evaluated even when the
		// check throws.
		Logger.d(TAG, "triggerIntent input =", intent.toString());
        checkInitStatus();

        if (bc != null) {
			ProcessorTopicUtil.publishInputIntent(bc, intent.toJson());
		} else {
			Logger.e(TAG, "triggerIntent failed due to null busclient");
		}
    }

    @Deprecated
    public void triggerIntent(String skillName, String taskName, String intentName, String slots)
            throws DDSNotInitCompleteException {
        // The skill id is passed as "" and only the skill name is set.
        SkillIntent intent = new SkillIntent("", taskName, intentName, slots);
        intent.setSkillName(skillName);
        triggerIntent(intent);
    }

    public void unSubscribe(final CommandObserver commandObserver) {
        Logger.d(TAG, "unSubscribe CommandObserver");
        // Removal is posted to the worker and has not happened when this returns. When a topic
        // loses its last observer, onNoObserverAttached unsubscribes it.
        postToThread(new Runnable() {
            public void run() {
                commandObservers.removeObserver(commandObserver);
            }
        });
    }

    public void unSubscribe(final NativeApiObserver nativeApiObserver) {
        Logger.d(TAG, "unSubscribe NativeApiObserver");
        postToThread(new Runnable() {
            public void run() {
                nativeApiObservers.removeObserver(nativeApiObserver);
            }
        });
    }

    public void unSubscribe(final MessageObserver messageObserver) {
        Logger.d(TAG, "unSubscribe MessageObserver");
        postToThread(new Runnable() {
            public void run() {
                messageObservers.removeObserver(messageObserver);
            }
        });
    }

    public void unSubscribeSync(final NativeCommandObserver nativeCommandObserver) {
        Logger.d(TAG, "unSubscribeSync NativeCommandObserver");
        // Removed on the caller's thread under the same lock used for adding.
        synchronized (nativeCommandLock) {
            nativeCommandObservers.removeObserver(nativeCommandObserver);
        }
    }

    public void unSubscribeSync(final CommandObserver commandObserver) {
        Logger.d(TAG, "unSubscribeSync CommandObserver");
        // Uses the same handshake as subscribeSync, so the observer is gone, and any now-empty
        // topic is unsubscribed, before this returns.
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        commandObservers.removeObserver(commandObserver);
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void unSubscribeSync(final NativeApiObserver nativeApiObserver) {
        Logger.d(TAG, "unSubscribeSync NativeApiObserver");
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        nativeApiObservers.removeObserver(nativeApiObserver);
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void unSubscribeSync(final MessageObserver messageObserver) {
        Logger.d(TAG, "unSubscribeSync MessageObserver");
        final Object lock = new Object();
        synchronized (lock) {
            boolean posted = postToThreadForWait(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        messageObservers.removeObserver(messageObserver);
                        lock.notifyAll();
                    }
                }
            });
            try {
                if (posted)
                    lock.wait();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
    }

    public void updateDmsPolicy(int policy)
            throws DDSNotInitCompleteException {
		checkInitStatus();


        Logger.d(TAG, "updateDmsPolicy input =", policy);
        if (bc != null) {
			// The int policy is forwarded to the DMS unchanged.
			DmsTopicUtil.publishUpdateDmsPolicy(bc, policy);
		} else {
			Logger.e(TAG, "updateDmsPolicy failed due to null busclient");
		}
    }

	public String updateProductContext(ContextIntent customContext)
			throws DDSNotInitCompleteException {
        checkInitStatus();

        Logger.d(TAG, "updateProductContext obj =", customContext != null ? customContext.toString() : "");
		// A new request id is created and returned whether or not anything was published. The
		// option from getOption, such as "delete" from clearDeviceInfo, goes along with the
		// key-value array.
		String reqId = UuidUtil.generateUuid();
		if(bc != null){
			String delete = customContext.getOption();
			JSONArray array = customContext.keyValue2JSONArray();
			DmsTopicUtil.publishSystemSettings(bc, array, reqId, delete);
		} else {
			Logger.e(TAG, "updateProductContext failed due to null busclient");
		}
		return reqId;
	}

    public String updateSkillContext(ContextIntent skillContext)
            throws DDSNotInitCompleteException {
        checkInitStatus();

        Logger.d(TAG, "updateSkillContext obj =", skillContext != null ? skillContext.toString() : "");
        String skillId = skillContext.getSkillId();
        // A skill context without a skillId is rejected with IllegalArgumentException before any
        // request id is made.
        if (TextUtils.isEmpty(skillId)) {
            throw new IllegalArgumentException("updateSkillContext, ContextIntent must set skillId!");
        }

        String reqId = UuidUtil.generateUuid();
		if(bc != null){
			JSONArray array = skillContext.keyValue2JSONArray();
			String delete = skillContext.getOption();
			DmsTopicUtil.publishSkillSettings(bc, array, reqId, skillId, delete);
		} else {
			Logger.e(TAG, "updateSkillContext failed due to null busclient");
		}
		return reqId;
	}

	private void postToAsyncThread(Runnable runnable) {
		// If the thread has stopped, it is started again before posting. Once onDestroy has
		// cleared asyncHandler, the runnable is dropped.
		if(asyncHandlerThread != null && !asyncHandlerThread.isAlive()) {
			asyncHandlerThread.start();
		}
		if (asyncHandler != null) {
			asyncHandler.post(runnable);
		}
	}

	private void postToThread(Runnable runnable) {
		// Same pattern as the async queue. After onDestroy, handler is null and the runnable is
		// silently dropped.
		if(handlerThread != null && !handlerThread.isAlive()) {
			handlerThread.start();
		}
		if (handler != null) {
			handler.post(runnable);
		}
	}

	/**
	 * Runs the task inline when called on the worker thread. Otherwise posts it and returns
	 * whether it was queued, so the caller only waits for a task that can run.
	 */
	private boolean postToThreadForWait(Runnable runnable) {
		Handler h = handler;
		if (h != null && Looper.myLooper() == h.getLooper()) {
			runnable.run();
			return false;
		}
		return h != null && h.post(runnable);
	}

	/**
	 * Gives dmTaskCallback a chance to replace a DM task and then always publishes a task
	 * operation. The callback's JSON is used if it is non-null, and the original task otherwise.
	 */
	private void doTaskCallback(JSONObject returnDmTask) {
		try {
			// The callback type comes from the task's "from" field.
			DMTaskCallback.Type callbackType = DMTaskCallback.Type.getTypeByVal(returnDmTask.optString("from"));
			if (dmTaskCallback != null) {
				Logger.I(TAG, "doTaskCallback result =", returnDmTask.toString());
				// Errors in the incoming task and tags in the returned one are reported to
				// DdsEventDispatcher around the callback.
				DdsEventDispatcher.notifyErrorJson(returnDmTask);
				JSONObject dmTaskObj = dmTaskCallback.onDMTaskResult(returnDmTask, callbackType);
				DdsEventDispatcher.notifyTagJson(dmTaskObj);
                Logger.d(TAG, "doTaskCallback input =", dmTaskObj != null ? dmTaskObj.toString() : "null");
				if(dmTaskObj != null) {
					// The original watchId is copied onto the replacement, or "" if it had none.
					// Without it the replacement would lack the id the original carried.
					dmTaskObj.put("watchId", returnDmTask.optString("watchId", ""));
				}
				ProcessorTopicUtil.publishTaskOperation(bc, dmTaskObj != null ? dmTaskObj : returnDmTask);
			} else {
				// With no callback, the task goes back unchanged.
				ProcessorTopicUtil.publishTaskOperation(bc, returnDmTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler's handleMessage only calls super. The class uses the queue only through post.
	 */
	private void initThread() {
		handlerThread = new HandlerThread("dds-"+TAG);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initAsyncThread() {
		asyncHandlerThread = new HandlerThread("dds-"+TAG+"asyn");
		asyncHandlerThread.start();
		// Serves as the separate queue for non-blocking topics, started together with the main one
		// in the constructor.
		asyncHandler = new Handler(asyncHandlerThread.getLooper());
	}

	/**
	 * Posts the task to the worker and blocks until it has run. Its failure, or any exception
	 * thrown while waiting, is only logged.
	 */
	private void runAndWait(final FutureTask futureTask) {
		try {
			if(handlerThread != null && !handlerThread.isAlive()) {
				handlerThread.start();
			}
			if (handler != null) {
				handler.post(futureTask);
			}
			futureTask.get();
		} catch(Exception e) {
			AIJavaException.printException(e);
		}
	}

	private void publishNetworkInfo() {
		// Runs from onJoin, which sends hardware info first and then the current network type from
		// NetworkUtils together with the ip, mac and interface fields.
		SysTopicUtil.publishUploadHardwareInfo(bc,
				DeviceUtil.queryHardwareInfo(context));
		try {
			SysTopicUtil.publishSysNetworkType(bc, buildNetworkInfo()
					.put("type", NetworkUtils.getNetworkTypeName(context)));
		} catch (JSONException e) {
			AIJavaException.printException(e);
		}
	}

    private void initPhoneStateListener() {

	    // The service and the main-thread handler are fetched here, but the listener itself is
	    // made on the main thread.
	    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				// A PhoneStateListener binds to the looper of the thread that builds it, so
				// building it in this post makes its callbacks arrive on the main thread.
				phoneStateListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						super.onCallStateChanged(state, incomingNumber);
						try {
							// The three call states are published as "idle", "offhook" and
							// "ringing". Other values are ignored, and nothing is sent while bc is
							// null.
							switch (state) {
							case TelephonyManager.CALL_STATE_IDLE:
								if (bc != null)
									SysTopicUtil.publishSysCallState(bc, "idle");
								break;
							case TelephonyManager.CALL_STATE_OFFHOOK:
								if (bc != null)
									SysTopicUtil.publishSysCallState(bc, "offhook");
								break;
							case TelephonyManager.CALL_STATE_RINGING:
								if (bc != null)
									SysTopicUtil.publishSysCallState(bc, "ringing");
								break;
							default:
								break;
							}
						} catch (Exception e) {
							AIJavaException.printException(e);
						}
					}
				};
				if(telephonyManager != null){
					try{
						telephonyManager.listen(phoneStateListener,
								PhoneStateListener.LISTEN_CALL_STATE);
					} catch(Exception e){
						AIJavaException.printException(e);
					}
				}
			}
		});
	}

	public void avatarClick(String requestId)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "avatarClick input =", requestId);
		if (bc != null) {
			// The request id travels with the "tap" action.
			ProcessorTopicUtil.publishAvatarClick(bc, "tap", requestId);
		} else {
			Logger.e(TAG, "avatarClick failed due to null busclient");
		}
	}

    /** 清除设备信息 */
    public String clearDeviceInfo(String key)
            throws DDSNotInitCompleteException {
        Logger.d(TAG, "clearDeviceInfo input =", key);
        // An empty key returns "" even before the init check. Otherwise the key is sent as a
        // product-context entry with value "" and option "delete", and the request id from
        // updateProductContext is returned.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
		checkInitStatus();

        ContextIntent contextIntent = new ContextIntent(key, "");
        contextIntent.setOption("delete");
        String regId = updateProductContext(contextIntent);
        return regId;
    }

    /**
     * 关闭唤醒
     *
     * @throws DDSNotInitCompleteException
     */
    @Deprecated
    public void disableWakeup() throws DDSNotInitCompleteException {
        // The deprecated wake-up and TTS methods below only forward to the engine singletons. The
        // engines do their own checking.
        getWakeupEngine().disableWakeup();
    }

    /** 开启唤醒 */
    @Deprecated
    public void enableWakeup() throws DDSNotInitCompleteException {
        getWakeupEngine().enableWakeup();
    }

    @Deprecated
    public void speak(String text, int priority)
            throws DDSNotInitCompleteException {	
        getTTSEngine().speak(text, priority);
    }

    @Deprecated
    public void speak(String text, int priority, String speechId, int ttsBusinessId)
            throws DDSNotInitCompleteException {	
        getTTSEngine().speak(text, priority, speechId, ttsBusinessId);
    }

    /**
     * 清除快捷唤醒词
     *
     * @throws DDSNotInitCompleteException
     */
    @Deprecated
    public void clearShortCutWakeupWord() throws DDSNotInitCompleteException {
        getWakeupEngine().clearShortCutWakeupWord();
    }

    /**
     * 设置DDS模式
     *
     * @param ddsMode 0、1为播放模式，2为近场拾音，3为远场拾音
     */
    public void setDDSMode(int ddsMode)
            throws DDSNotInitCompleteException {
		checkInitStatus();

        Logger.d(TAG, "setDDSMode input =", ddsMode);
		// Modes 0 and 1 set the player debug level and player mode. Mode 2 sends the pickup
		// setting "near" and mode 3 sends "far". Any other value is only logged.
		switch (ddsMode) {
		case 0:
		case 1:
            // PlayerNode.debugLevel is a static field, so the level applies to every player in the
            // process.
            PlayerNode.debugLevel = ddsMode;
			PlayerTopicUtil.publishSetPlayerMode(bc, ddsMode);
			break;
		case 2:
		case 3:
			if (bc != null) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("module", "pickup");
					// For example, setDDSMode(3) publishes {"module":"pickup","config":"far"}.
					obj.put("config", (ddsMode == 2) ? "near" : "far");
					AgentTopicUtil.publishAgentSettings(bc, obj);
				} catch (JSONException e) {
					Logger.e(TAG, "setDDSMode failed due to JSONException");
					AIJavaException.printException(e);
				}
			} else {
				Logger.e(TAG, "setDDSMode failed due to null busclient");
			}
            break;
        default:
            Logger.e(TAG, "setDDSMode: not support.");
            break;
        }
    }

    /***
	 * 开始对话
	 */
    public void startDialog(JSONObject params)
            throws DDSNotInitCompleteException {
		checkInitStatus();
		
		Logger.d(TAG, "startDialog input =", params);
		if (bc != null) {
			// params may be null; startDialog() passes null.
			ProcessorTopicUtil.publishDialogCtrl(bc, "start", params);
		} else {
			Logger.e(TAG, "startDialog failed due to null busclient");
		}
	}

    /**
     * 结束当前正在进行的技能
     */
    public String endSkillInDialog()
            throws DDSNotInitCompleteException {
        checkInitStatus();

        Logger.d(TAG, "endSkillInDialog...");
        if (bc != null) {
			// Always returns null, whether or not the publish happened.
			ProcessorTopicUtil.publishEndSkillInDialog(bc);
		} else {
			Logger.e(TAG, "endSkillInDialog failed due to null busclient");
		}
        return null;
    }

    public void stopDialog(JSONObject params)
            throws DDSNotInitCompleteException {
		checkInitStatus();
		
		Logger.d(TAG, "stopDialog input =", params);
		if (bc != null) {
			// Stopping uses the "close" control, the counterpart of "start".
			ProcessorTopicUtil.publishDialogCtrl(bc, "close", params);
		} else {
			Logger.e(TAG, "stopDialog failed due to null busclient");
		}
	}

    @Deprecated
    public void updateMinorWakeupWord(String minorWakeupWord, String minorWakeupWordPinyin,
                                      String inputTips, String[] wakeupVocabulary) throws DDSNotInitCompleteException {
        getWakeupEngine().updateMinorWakeupWord(minorWakeupWord, minorWakeupWordPinyin, inputTips, wakeupVocabulary);
    }

    @Deprecated
    public void updateShortcutWakeupWord(String[] shortcutWakeupWord, String[] shortcutQuitWakeupWord,
                                         String[] shortcutWakeupWordPinyin) throws DDSNotInitCompleteException {
        getWakeupEngine().updateShortcutWakeupWord(shortcutWakeupWord, shortcutQuitWakeupWord, shortcutWakeupWordPinyin);
    }

    @Deprecated
    public void shutup(String pattern) throws DDSNotInitCompleteException {
        getTTSEngine().shutup(pattern);
    }

    @Deprecated
    public String updateDeviceInfo(String deviceInfo)
            throws DDSNotInitCompleteException {
        checkInitStatus();
        try {
            // Only the first key the iterator yields is used, and its value is turned into a
            // string for updateProductContext. Empty JSON, invalid JSON or a failure returns null.
            JSONObject jsonObj = new JSONObject(deviceInfo);
            Iterator<String> keys = jsonObj.keys();
            if (keys.hasNext()) {
                String key = keys.next();
                return updateProductContext(new ContextIntent(key, jsonObj.opt(key).toString()));
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return null;
    }

	public String updateDispatchEvent(JSONObject dispatchEvents)
			throws DDSNotInitCompleteException {
		checkInitStatus();

        Logger.d(TAG, "updateDispatchEvent input =", dispatchEvents != null ? dispatchEvents.toString() : "");
		// A requestId field is written into the caller's JSON before publishing, and the same id
		// is returned. A null bus client or null events returns null.
		if(bc != null && dispatchEvents != null) {
			String requestId = UuidUtil.generateUuid();
			try {
				dispatchEvents.put("requestId", requestId);
			} catch (JSONException e) {
				AIJavaException.printException(e);
			}
			ProcessorTopicUtil.publishUpdateDispatchEvent(bc, dispatchEvents);
			return requestId;
		} else {
			Logger.e(TAG, "updateDispatchEvent failed due to null busclient");
		}
		return null;
	}

	public void updateDmSync(JSONObject data)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "updateDmSync input =", data != null ? data.toString() : "");
		if (bc != null && data != null) {
			// The caller's data is wrapped by ProcessorJsonBuilder.buildSkillRequest before being
			// published as DM sync input.
			JSONObject dmSync = ProcessorJsonBuilder.buildSkillRequest(data);
			ProcessorTopicUtil.publishInputDmSync(bc, dmSync);
		} else {
			Logger.e(TAG, "updateDmSync failed due to null busclient");
		}
	}

    /**
     * 更新自定义同步信息
     */
	public void updateCustomSyncInfo(JSONObject customSyncInfo)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "updateCustomSyncInfo input =", customSyncInfo != null ? customSyncInfo.toString() : "");
		if (bc != null && customSyncInfo != null) {
			// Skipped with an error log when either the bus client or the data is null.
			DmsTopicUtil.publishCustomContextSync(bc, customSyncInfo);
		} else {
			Logger.e(TAG, "updateCustomSyncInfo failed due to null busclient");
		}
	}

	public void updatePhraseHints(PhraseHintsIntent... phraseHintsArr)
			throws DDSNotInitCompleteException {
		checkInitStatus();
		if (bc != null) {
	        String phraseHintsArrStr;
	        // A null array is sent as "[]". Calling with no arguments gives an empty array, which
	        // AIGsonUtil serializes on its own.
	        if(phraseHintsArr != null){
	            phraseHintsArrStr = AIGsonUtil.getInstance().toJson(phraseHintsArr);
	        } else {
	            phraseHintsArrStr = "[]";
	        }

	        Logger.d(TAG, "updatePhraseHints input =", phraseHintsArrStr);
			DmsTopicUtil.publishUploadPhrasehints(bc, phraseHintsArrStr);
		} else {
			Logger.e(TAG, "updatePhraseHints failed due to null busclient");
		}
	}

    public void updatePhraseList(PhraseList... phraseListArr) {
        String phraseListArrStr;
        // Unlike updatePhraseHints, a null or empty array is stored as "" rather than "[]". The
        // list is only persisted locally and not published.
        if (phraseListArr != null && phraseListArr.length != 0) {
            phraseListArrStr = AIGsonUtil.getInstance().toJson(phraseListArr);
        } else {
            phraseListArrStr = "";
        }

        Logger.d(TAG, "updatePhraseList input =", phraseListArrStr);
        LocalKeysStore.getInstance()
                .saveKey("/local_keys/dms/PhraseList", phraseListArrStr, false);
    }

	public void updateAsrDropWords(String dropWords) {
        Logger.d(TAG, "updateAsrDropWords input =", dropWords);
		// Persisted locally under the DMS drop-words key. Nothing goes on the bus.
		LocalKeysStore.getInstance().saveKey("/local_keys/dms/asrDropWords", dropWords, false);
	}

	@Deprecated
	public String updateVocab(String vocabName, String[] vocabContent, boolean autocorrect)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		// The request id is returned even if the JSON could not be built completely or no bus
		// client exists.
		String requestId = UuidUtil.generateUuid();
		if (bc != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("reqId", requestId);
				json.put("type", "vocab");
				json.put("vocabName", vocabName);
				if (vocabContent != null) {
					JSONArray array = new JSONArray();
					for (String content: vocabContent) {
						array.put(content);
					}
					json.put("vocabs", array);
				}
				// autocorrect true uploads with method "POST" and false with "DELETE". A null
				// content array leaves out "vocabs".
				json.put("method", autocorrect ? "POST" : "DELETE");
			} catch (JSONException e) {
				Logger.e(TAG, "updateVocab failed due to JSONException");
				AIJavaException.printException(e);
			}
			UploadTopicUtil.publishUploadVocab(bc, json);
		} else {
			Logger.e(TAG, "updateVocab failed due to null busclient");
		}
		return requestId;
	}

	public String updateVocabs(final VocabIntent... vocabs)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		// Building the payload runs later on the worker thread, so the request id is returned
		// before anything is published.
		final String requestId = UuidUtil.generateUuid();
		if (bc != null) {
			postToThread(new Runnable() {

				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("reqId", requestId);
						JSONArray array = new JSONArray();
						StringBuilder number = new StringBuilder();
						long start = System.currentTimeMillis();
						for (VocabIntent vocab : vocabs) {
							// For vocabs with number extension, every entry without ":" is
							// rewritten to "entry:converted" whenever TextUtil.digitsToChinese
							// succeeds. For example, "123" becomes "123:" followed by the
							// converted text held in number. Entries that already contain ":" are
							// left unchanged.
							if (vocab.isNumberExtension() && vocab.getContents() != null) {
								for (int i = 0; i < vocab.getContents().size(); i++) {
									String content = vocab.getContents().get(i);
									if (content != null && !content.contains(":")) {
										if (TextUtil.digitsToChinese(content, number)) {
											vocab.getContents().set(i, content + ":" + number.toString());
										}
									}
								}
							}
							array.put(new JSONObject(vocab.toJson()));
						}
						// Logs how many milliseconds the conversion loop took.
						Logger.D(TAG, "trans2Number cost " + (System.currentTimeMillis() - start));
						json.put("vocabs", array);
					} catch (JSONException e) {
						Logger.e(TAG, "updateVocabs failed due to JSONException");
						AIJavaException.printException(e);
					}
					Logger.d(TAG, "updateVocabs input =", json.toString());
					UploadTopicUtil.publishUploadVocabs(bc, json);
				}
			});
		} else {
			Logger.e(TAG, "updateVocabs failed due to null busclient");
		}
		return requestId;
	}
	
    /** 更新常驻技能 */
	public void updatePermanentSkill(JSONArray skillIds)
			throws DDSNotInitCompleteException {
		checkInitStatus();

		Logger.d(TAG, "updatePermanentSkill input =", skillIds != null ? skillIds.toString() : "null");
		if (bc != null) {
			// A null array is logged and not sent.
			if (skillIds != null) {
				ProcessorTopicUtil.publishUpdatePermanentSkill(bc, skillIds);
			} else {
				Logger.e(TAG, "updatePermanentSkill failed due to null jsonArray");
			}
		} else {
			Logger.e(TAG, "updatePermanentSkill failed due to null busclient");
		}
	}

    @Deprecated
    public void updateCommandWakeupWord(String[] skill, String[] infoRecommend,
            String[] songName, String[] phoneNum, String[][] waValues) throws DDSNotInitCompleteException {

        getWakeupEngine().updateCommandWakeupWord(skill, infoRecommend, songName, phoneNum, waValues);
    }

    /** 获取唤醒词 */
    @Deprecated
    public String[] getWakeupWords() throws DDSNotInitCompleteException {
        return getWakeupEngine().getWakeupWords();
    }

    @Deprecated
    public String getMinorWakeupWord() throws DDSNotInitCompleteException {
        return getWakeupEngine().getMinorWakeupWord();
    }

    @Deprecated
    public void clearCommandWakeupWord() throws DDSNotInitCompleteException {
        checkInitStatus();
        // Publishes a null sticky for the minor wake-up word.
        WakeupTopicUtil.publishStickyRenameMinorWord(bc, null);
    }

    /** 设置VAD静音检测的timeout时长 */
    @Deprecated
    public boolean setVadPauseTime(long timeout) throws DDSNotInitCompleteException {
        return getASREngine().setVadPauseTime(timeout);
    }

    /** 获取VAD静音检测的timeout时长 */
    @Deprecated
    public long getVadPauseTime() throws DDSNotInitCompleteException {
        return getASREngine().getVadPauseTime();
    }

    private void addCommandObserver(String topic, CommandObserver messgeObserver) {
        topic = "command://" + topic;
        commandObservers.addObserver(topic, messgeObserver);
    }

    private void addMessageObserver(String topic, MessageObserver messgeObserver) {
        // Message topics are used as given, with no prefix.
        messageObservers.addObserver(topic, messgeObserver);
    }

    private void addNativeApiObserver(String topic, NativeApiObserver observer) {
        topic = "native://" + topic;
        nativeApiObservers.addObserver(topic, observer);
    }

    private void checkDdsInitialized() throws DDSNotInitCompleteException {
        // Only status 0 fails this check, so it is weaker than checkInitStatus, which requires
        // status 2.
        if (DDS.getInstance().getInitStatus() == 0) {
            throw new DDSNotInitCompleteException();
        }
    }

    private void checkInitStatus() throws DDSNotInitCompleteException {
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    private JSONObject buildNetworkInfo() {
		// The interface field is always "wlan0", whatever the connection type. ip and mac are read
		// from the context each time this is called.
		JSONObject network = new JSONObject();
		String ip = ProxyTag.getIpAddress(context);
		Logger.e(TAG, "ipAddress : " + ip);
		String mac = MiscUtils.getMacAddress(context);
		Logger.e(TAG, "mac : " + mac);
		try {
			network.put("ip", ip);
			network.put("mac", mac);
			network.put("inteface", "wlan0");
		} catch (JSONException e) {
			AIJavaException.printException(e);
		}
		return network;
	}

    /** 真正调用observer的回调 */
    private void onInnerThreadMessage(String topic, Object... params) throws Exception {
        Logger.D(TAG, "onInnerThreadMessage topic = " + topic);
        if (topic.startsWith("command://")) {
            ArrayList<CommandObserver> observers = commandObservers.getObservers(topic);
            if (observers != null && observers.size() > 0) {
                for (int i = 0; i < observers.size(); i++) {
                    // The size is checked again inside the loop, so if the list shrinks during a
                    // callback, the loop stops instead of reading past the end.
                    CommandObserver observer = i < observers.size() ? observers.get(i) : null;
                    if (observer == null) break;

                    try {
                        Logger.I(TAG, "observer.command topic =", topic, ", params = ", params != null && params.length > 0 ? params[0].toString() : "null");
                        observer.onCall(topic.replaceFirst("command://", ""),
                                params != null && params.length > 0 ? params[0].toString() : null);
                        Logger.D(TAG, "observer.onCall topic = " + topic + ", end...");
                    } catch (Exception e) {
                        // A failing observer is wrapped and rethrown, which skips the rest.
                        // onMessage's runnable catches and logs it.
                        throw new BusClient.BusClientImplementException(e);
                    }
                }
            }
        } else if (topic.startsWith("native://")) {
            ArrayList<NativeApiObserver> observers = nativeApiObservers.getObservers(topic);
            if (observers != null) {
                for (int i = 0; i < observers.size(); i++) {
                    NativeApiObserver observer = i < observers.size() ? observers.get(i) : null;
                    if (observer == null) break;

                    try {
                        Logger.I(TAG, "observer.nativeApi topic =", topic, ", params = ", params != null && params.length > 0 ? params[0].toString() : "null");
                        observer.onQuery(topic.replaceFirst("native://", ""),
                                params != null && params.length > 0 ? params[0].toString() : null);
                    } catch (Exception e) {
                        throw new BusClient.BusClientImplementException(e);
                    }
                }
            }
        } else if (topic.equals("dms.task.callback")) {
            // watchType chooses the handler: "command" for native commands, "task" for DM tasks,
            // "inspire" for inspire lists. Any other value is dropped without a reply.
            JSONObject returnDmTask = (JSONObject) params[0];
			String watchType = returnDmTask.optString("watchType");
			if (TextUtils.equals(watchType, "command")) { //native command
				doNativeCommand(returnDmTask);
			} else if (TextUtils.equals(watchType, "task")) { //dm task
				doTaskCallback(returnDmTask);
			} else if (TextUtils.equals(watchType, "inspire")) {
				doInspire(returnDmTask);
			}
        } else if (topic.equals("auth.code.set")) {
			if(bc != null) {
				// The sticky for this topic is cleared before the auth JSON is used. The JSON is
				// then parsed and passed through setAuthCode, with its checks and repeat
				// detection.
				bc.removeSticky(topic);
			}
            setAuthCodeFromJson(params[0].toString());
        } else if (topic.equals("wkup.callback")) {
            // The wake-up result follows the same pattern as doTaskCallback: the callback's JSON
            // with the original watchId, or the raw result when the callback returns null or is
            // not set.
            JSONObject wkupRetJsonObject = (JSONObject) params[0];
            if (dmWkupRetCallback != null) {
                Logger.I(TAG, "onDMWkupRetCallback result =", wkupRetJsonObject.toString());
                JSONObject obj = dmWkupRetCallback.onDMWkupRetCallback(wkupRetJsonObject);
                Logger.d(TAG, "onDMWkupRetCallback input =", obj != null ? obj.toString() : "null");
                if(obj != null) {
                    obj.put("watchId", wkupRetJsonObject.optString("watchId", ""));
                }
                ProcessorTopicUtil.publishWkupOperationRet(bc,
                        obj != null ? obj : wkupRetJsonObject);
            } else {
                Logger.D(TAG,"return raw obj publishWkupOperationRet wkupRetJsonObject");
                ProcessorTopicUtil.publishWkupOperationRet(bc, wkupRetJsonObject);
            }
        } else {
            ArrayList<MessageObserver> observers = messageObservers.getObservers(topic);
            if (observers != null) {
                try {
					// Only the first parameter is used, as a string, or null if there is none.
					Object param = (params != null && params.length > 0) ? params[0] : null;
					Logger.D(TAG, "observer.onMessage topic = " + topic);
					String text = param != null ? param.toString() : null;
					for (int i = 0; i < observers.size(); i++) {
						MessageObserver observer = i < observers.size() ? observers.get(i) : null;
						if (observer == null)
							break;
						// Timing hooks run before each observer call, so the same text reaches the
						// tracker once per observer.
						handleContextText(topic, text);
						observer.onMessage(topic, text);
						Logger.D(TAG, "observer.onMessage topic = " + topic + ", end...");
					}
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        }
    }

	/**
	 * Feeds dialog text to the ASR timing tracker. For context.input.text, the JSON "topic" field
	 * decides: "asr.speech.result" counts as a message and anything else as an error.
	 * context.output.text is recorded as a tag. Invalid JSON is logged and ignored.
	 */
	private void handleContextText(String topic, String text) {
		try {
			if(TextUtils.equals(topic, "context.input.text")) {
				JSONObject jsonObject = new JSONObject(text);
				String action = jsonObject.optString("topic");
				if(TextUtils.equals("asr.speech.result", action)) {
					CostTimeTracker.getInstance().asrTracker.markAgentSendInput(text);
				} else {
					CostTimeTracker.getInstance().asrTracker.markAgentFirstSendInput(text);
				}
			} else if(TextUtils.equals(topic, "context.output.text")) {
				CostTimeTracker.getInstance().asrTracker.markDmOutputResult(text);
			}
		} catch(Exception e) {
			AIJavaException.printException(e);
		}
	}

    /**
     * Runs every native-command observer for the command and merges their answers into the task,
     * then publishes the task in every case, even when no observer exists or none answered.
     */
    private void doNativeCommand(JSONObject retObj) {
        try {
            JSONObject commandObj = retObj.optJSONObject("command");
            Logger.D(TAG, "doNativeCommand = " + commandObj.toString());
            String topic = commandObj.optString("api")
                    .replaceFirst("command://", "");
            JSONObject param = commandObj.optJSONObject("param");
            // A missing param is passed as "{}" rather than null.
            String paramStr = "{}";
            if (param != null) {
                paramStr = param.toString();
            }
			ArrayList<NativeCommandObserver> observers = nativeCommandObservers.getObservers(topic);
			if (observers != null && observers.size() > 0) {
				for (int i = 0; i < observers.size(); i++) {
					NativeCommandObserver observer = i < observers.size() ? observers.get(i) : null;
					if (observer == null) break;

                    Logger.I(TAG, "doNativeCommand onNativeCommandCall topic =", topic, ", paramStr =", paramStr);
                    JSONObject resultObj = invokeNativeCommand(observer, topic.replaceFirst("command://", ""), paramStr);
					Logger.d(TAG, "doNativeCommand onNativeCommandCall topic =", topic, ", resultObj =", resultObj != null ? resultObj.toString() : "null");
					if (resultObj != null) {
						// A non-null result removes "command" from the task. A non-empty nlg, a
						// true shouldEndSession and any customNativeCommandResult are then copied
						// in. With several observers, each one writes over the previous result.
						retObj.remove("command");
						String nlg = resultObj.optString("nlg");
						boolean shouldEndSession = resultObj.optBoolean("shouldEndSession");
						JSONObject customNativeCommandResult = resultObj.optJSONObject("customNativeCommandResult");
						if(!TextUtils.isEmpty(nlg))
							TaskJsonUtil.changeTaskNlg(retObj, nlg);
						if(shouldEndSession)
							TaskJsonUtil.changeTaskShouldEndSession(retObj, shouldEndSession);
						if(customNativeCommandResult != null)
							retObj.put("customNativeCommandResult", customNativeCommandResult);
					}
				}
            }

			// Runs outside the observer check, so a command nobody handles still goes back with
			// its "command" field intact.
			ProcessorTopicUtil.publishTaskOperation(bc, retObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Offers the task's inspire list and inspireSpeak to observers of the fixed topic
	 * sys.native.inspire. Their answers can replace the nlg or pick an inspire item, and the task
	 * is then always published.
	 */
	private void doInspire(JSONObject dmTaskResult) {
		try {
			JSONArray inspire = dmTaskResult.optJSONArray("inspire");
			JSONObject inspireSpeak = dmTaskResult.optJSONObject("inspireSpeak");
            Logger.D(TAG, "doInspire = "  + inspire.toString());
			boolean hasInspireObserver = false;
			String topic = "sys.native.inspire";
			JSONObject param = JsonUtils.newBuilder()
					.put("inspire", inspire)
					.put("speak", inspireSpeak)
					.build();
			ArrayList<NativeCommandObserver> observers = nativeCommandObservers.getObservers(topic);
			if (observers != null && observers.size() > 0) {
				for (int i = 0; i < observers.size(); i++) {
					NativeCommandObserver observer = i < observers.size() ? observers.get(i) : null;
					if (observer == null) break;
                    Logger.I(TAG, "doInspire onNativeCommandCall topic =", topic, ", paramStr =", param.toString());
                    JSONObject resultObj = invokeNativeCommand(observer, topic, param.toString());
                    Logger.d(TAG, "doInspire onNativeCommandCall topic =", topic, ", resultObj =", resultObj != null ? resultObj.toString() : "null");
					if (resultObj != null) {
						String nlg = resultObj.optString("nlg");
						JSONObject selectInspireItem = resultObj.optJSONObject("selectInspireItem");
						if(!TextUtils.isEmpty(nlg))
							TaskJsonUtil.changeTaskNlg(dmTaskResult, nlg);
						if(selectInspireItem != null)
							TaskJsonUtil.changeTaskInspireItem(dmTaskResult, selectInspireItem);
					}
					// The flag is set even when the observer returns null, so any observer that
					// was called causes the raw list to be removed.
					hasInspireObserver = true;
				}
			}
			if (hasInspireObserver) {
				// Once an observer has seen it, the raw inspire array is removed before the task
				// goes back.
				dmTaskResult.remove("inspire");
			}
			ProcessorTopicUtil.publishTaskOperation(bc, dmTaskResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * With no skill key, the whole prefix is the store key, as for system_settings. Otherwise the
     * skill key is appended to the prefix.
     */
    private Object getProductContextInternal(String key, String keyPrefix, String skillKey) {
        Object result = null;
        String value = null;
        if (TextUtils.isEmpty(skillKey)) {
            value = LocalKeysStore.getInstance().getString(keyPrefix);
        } else {
            value = LocalKeysStore.getInstance().getString(keyPrefix + skillKey);
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            result = jsonObject.opt(key);
        } catch (Exception e) {
        }
        return result;
    }

    private String getLocalDataInternal(String key)
            throws DDSNotInitCompleteException {
        // Uses the weaker init check, unlike getLocalData.
        checkDdsInitialized();

        return LocalKeysStore.getInstance().getString(key);
    }

    /** 仅当存储的值为空字符串时返回该值，否则返回默认值 */
    private String getLocalDataOrDefault(String key, String defValue)
            throws DDSNotInitCompleteException {
        checkDdsInitialized();
        String localData = LocalKeysStore.getInstance().getString(key);
        // For example, a stored "" returns "", while a stored "abc" or a missing key returns
        // defValue.
        if (localData == null || !"".equals(localData)) {
            localData = defValue;
        }
        return localData;
    }

	/** 异步observer最多等待10秒反馈结果 */
	private JSONObject invokeNativeCommand(final NativeCommandObserver observer,
										   String topic, String paramStr) {
		setDropAudioWhenNative(true);
		if (observer instanceof NativeCommandAsyncObserver) {
			commandLatch = new CountDownLatch(1);
			synchronized (nativeCommandResults) {
				nativeCommandResults.put(topic, new JSONObject());
			}
			((NativeCommandAsyncObserver) observer).onNativeCommandAsync(topic, paramStr);
			try {
				// The wait ends after one countdown or 10 seconds, and interruptions are ignored.
				// On a timeout the copy is of the empty placeholder, so doNativeCommand gets a
				// non-null empty object and still removes "command".
				commandLatch.await(10L, TimeUnit.SECONDS);
			} catch (Exception e) {}
			final JSONObject resultObj;
			synchronized (nativeCommandResults) {
				resultObj = JsonUtils.copyJson(nativeCommandResults.get(topic));
				nativeCommandResults.remove(topic);
			}

			setDropAudioWhenNative(false);
			return resultObj;
		}

		// A synchronous observer runs on this worker thread. A null return leaves the task
		// unchanged in doNativeCommand.
		JSONObject resultObj = observer.onNativeCommandCall(topic, paramStr);
		setDropAudioWhenNative(false);
		return resultObj;
	}

	/**
	 * optString turns missing fields into "", which setAuthCode's empty checks reject with the
	 * logging listener below. If init is not complete, setAuthCode throws out to onMessage's
	 * catch.
	 */
	private void setAuthCodeFromJson(final String authCodeJson) throws JSONException, DDSNotInitCompleteException {
		final JSONObject json = new JSONObject(authCodeJson);
		AuthInfo authInfo = new AuthInfo();
		authInfo.setClientId(json.optString("clientId"));
		authInfo.setAuthCode(json.optString("authCode"));
		authInfo.setUserId(json.optString("userId"));
		authInfo.setCodeVerifier(json.optString("codeVerifier"));
		authInfo.setRedirectUri(json.optString("redirectUri"));
		setAuthCode(authInfo, new TokenListener() {
			@Override
			public void onSuccess(TokenResult tokenResult) {
				Logger.D(TAG, "DLA setAuthCode successful, result is -> " + tokenResult.toString());
			}

			@Override
			public void onError(int errId, String errVal) {
				Logger.e(TAG, "DLA setAuthCode failed, errInfo -> " + String.format("errId=%s, errMsg=%s", errId, errVal));
			}
		});
	}

	private void setDropAudioWhenNative(boolean enable) {
		// Only when DROP_AUDIO_WHEN_NATIVE is on is the enable flag published as a sticky, so the
		// latest value stays on the bus.
		if(PlayerConfig.getInstance().getBooleanConfig("DROP_AUDIO_WHEN_NATIVE")) {
			try {
				publishSticky("dms.set.drop_audio_when_asr",
						new JSONObject().put("enable", enable));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the mobile subtype number to the name the receiver classifies. Codes not listed return
	 * "UNKNOWN", which the receiver labels "TYPE_MOBILE".
	 */
	private String getNetworkTypeName(int networkType) {
		switch(networkType) {
		case 0x00000001:
			return "GPRS";
		case 0x00000002:
			return "EDGE";
		case 0x00000003:
			return "UMTS";
		case 0x00000009:
			return "HSUPA";
		case 0x00000008:
			return "HSDPA";
		case 0x00000004:
			return "CDMA";
		case 0x00000005:
			return "EVDO revision 0";
		case 0x00000006:
			return "EVDO revision A";
		case 0x00000007:
			return "1xRTT";
		case 0x0000000c:
			return "EVDO revision B";
		case 0x0000000b:
			return "iDen";
		case 0x0000000d:
			return "LTE";
		case 0x0000000e:
			return "eHRPD";
		case 0x0000000f:
			return "HSPA+";
		case 0x00000010:
			return "GSM";
		case 0x00000011:
			return "TD_SCDMA";
		case 0x00000012:
			return "IWLAN";
		case 0x0000000a:
			return "HSPA";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * getDuplexMode reads this from the stored policy string, and setDuplexMode sends name() in a
	 * bus call.
	 */
	public enum DuplexMode {
		HALF_DUPLEX, FULL_DUPLEX
	}

	/**
	 * The constant's name() goes to RecorderExNode and to the recorder-mode publish.
	 */
	public enum RecorderMode {
		PCM, SBC, OPUS
	}
}
