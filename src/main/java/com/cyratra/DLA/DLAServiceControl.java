/*
 * The voice service's handle on the phone link (DLAServer). It starts the link, which resumes a
 * stored binding, and hands the phone's commands to DLAOrderAnalysis.
 * isBound tells whether a phone is bound and, when none is, shows the QR code to bind one in the
 * DLAQRCodeView overlay, which closes once a phone has bound. publishMsg sends status messages to
 * the phone by their action name (the DLAAction values, e.g. "prev", "sound", "play_dui").
 */
package com.cyratra.DLA;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyratra.DLA.order.DLAOrderAnalysis;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.ViewManager;
import com.quavador.dla.DLABindListener;
import com.quavador.dla.DLAConfig;
import com.quavador.dla.DLAServer;
import com.quavador.dla.bean.Bluetooth;
import com.quavador.dla.bean.ChildIdentification;
import com.quavador.dla.bean.DeviceState;
import com.quavador.dla.bean.PlayDrag;
import com.quavador.dla.bean.PlayMode;
import com.quavador.dla.bean.QueryChatUnreadMsg;
import com.quavador.dla.bean.Sound;
import com.quavador.dla.bean.UserBean;
import com.quavador.dla.bean.WakeupState;
import com.quavador.dla.callback.MsgObserver;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.enums.DLATopic;
import com.quavador.dla.exception.DLAException;
import com.quavador.json.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class DLAServiceControl {

    private static final String TAG = DLAServiceControl.class.getName();

    // The phone link's account on the voice platform; the api key and product are the SDK's.
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String MQTT_USER_NAME = "YOUR_MQTT_USER_NAME";
    public static final String MQTT_PASSWORD = "YOUR_MQTT_PASSWORD";
    // The page the phone opens from the QR code.
    public static final String QR_CODE_URL = "https://h5.voiceplatform.example/dla/bind";

    private static volatile DLAServiceControl instance;

    private final Context context;
    private final DLAConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DLAServiceControl() {
        context = YZ_DUIVoiceApplication.getApplication();
        config = new DLAConfig.Builder()
                .setQRCodeUrl(QR_CODE_URL)
                .setApiKey(DDSControl.API_KEY)
                .setProductId(DDSControl.PRODUCT_ID)
                .setClientId(CLIENT_ID)
                .setMqttUserName(MQTT_USER_NAME)
                .setMqttPassword(MQTT_PASSWORD)
                .build();
        DLAServer.getInstance().setMsgObserver(new MsgObserver() {
            @Override
            public void onNotify(DLATopic topic, String msg) {
                Log.d(TAG, "onNotify: topic = " + topic + "   msg = " + msg);
                DLAOrderAnalysis.getInstance().analysis(msg);
            }
        });
        start();
    }

    public static DLAServiceControl getInstance() {
        if (instance == null) {
            synchronized (DLAServiceControl.class) {
                if (instance == null) {
                    instance = new DLAServiceControl();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the link, which resumes a stored binding. It joins the SDK's bus, so it comes up only
     * once the SDK is ready (DDSControl starts it again then).
     */
    public void start() {
        DLAServer.getInstance().init(context, config, null);
    }

    /**
     * Whether a phone is bound. Without one the QR code to bind one is shown, once the link is up.
     */
    public boolean isBound() {
        DLAServer server = DLAServer.getInstance();
        if (server.isBound()) {
            return true;
        }
        try {
            showQRCode(server.bind(bindListener));
        } catch (DLAException e) {
            Log.w(TAG, "isBound: phone link not ready: " + e.getMessage());
        }
        return false;
    }

    private final DLABindListener bindListener = new DLABindListener() {
        @Override
        public void onSuccess(UserBean userBean) {
            Log.d(TAG, "onSuccess: bound " + userBean);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewManager.getInstance().hideView(AbstractMessageView.DLA_QR_CODE_VIEW);
                }
            });
        }

        @Override
        public void onError(int errorCode, String error) {
            Log.e(TAG, "onError: errorCode = " + errorCode + "   error = " + error);
        }
    };

    private void showQRCode(final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewManager viewManager = ViewManager.getInstance();
                viewManager.getView(AbstractMessageView.DLA_QR_CODE_VIEW).setMessage(bitmap);
                viewManager.showView(AbstractMessageView.DLA_QR_CODE_VIEW);
            }
        });
    }

    /**
     * A message with one number, e.g. ("sound", 30), or with none, e.g. ("next", 0).
     */
    public void publishMsg(String type, int value) {
        Log.d(TAG, "publishMsg: type = " + type + "   value = " + value);
        DLAAction action = DLAAction.getActionByVal(type);
        if (action == null) {
            Log.w(TAG, "publishMsg: unknown type " + type);
            return;
        }
        Object data = null;
        switch (action) {
            case BLUETOOTH:
                Bluetooth bluetooth = new Bluetooth();
                bluetooth.setState(value);
                data = bluetooth;
                break;
            case SOUND:
                Sound sound = new Sound();
                sound.setVolume(value);
                data = sound;
                break;
            case PLAY_DRAG:
                PlayDrag drag = new PlayDrag();
                drag.setProgress(value);
                data = drag;
                break;
            case PLAY_MODE:
                PlayMode mode = new PlayMode();
                mode.setModel(value);
                data = mode;
                break;
            case WAKEUP_STATE:
                WakeupState wakeup = new WakeupState();
                wakeup.setState(value);
                data = wakeup;
                break;
            case CHILD_IDENTIFICATION:
                ChildIdentification child = new ChildIdentification();
                child.setState(value);
                data = child;
                break;
            case DEVICE_STATE:
                DeviceState state = new DeviceState();
                state.setState(value);
                data = state;
                break;
            case QUERY_CHAT_UNREAD_MSG:
                QueryChatUnreadMsg query = new QueryChatUnreadMsg();
                query.setChatId(value);
                data = query;
                break;
            default:
                break;
        }
        publish(action, data);
    }

    /**
     * A message about a song: the one playing from a DUI song list ("play_dui"), or one liked
     * ("box_like") or no longer liked ("box_cancel_like").
     */
    public void publishMsg(String type, String musicLink, String imgLink, String musicName, int duration,
                           String album, String artist, String from) {
        Log.d(TAG, "publishMsg: type = " + type + "   musicName = " + musicName + "   artist = " + artist
                + "   album = " + album + "   duration = " + duration + "   from = " + from
                + "   musicLink = " + musicLink + "   imgLink = " + imgLink);
        DLAAction action = DLAAction.getActionByVal(type);
        if (action != DLAAction.PLAY_DUI_SONG && action != DLAAction.BOX_LIKE
                && action != DLAAction.BOX_CANCEL_LIKE) {
            Log.w(TAG, "publishMsg: not a song message " + type);
            return;
        }
        try {
            JSONObject song = new JSONObject()
                    .put("musicLink", musicLink)
                    .put("imgLink", imgLink)
                    .put("musicName", musicName)
                    .put("duration", duration)
                    .put("album", album)
                    .put("artist", artist)
                    .put("from", from);
            publish(action, JsonSerializer.getInstance().fromJson(song.toString(), action.getBindClazz()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An action that needs a payload the caller's values don't make is only logged.
     */
    private void publish(DLAAction action, Object data) {
        if (action.getBindClazz() != null && data == null) {
            Log.w(TAG, "publish: no payload for " + action);
            return;
        }
        try {
            DLAServer.getInstance().publishMsg(action, data);
        } catch (DLAException e) {
            Log.w(TAG, "publish: phone link not ready: " + e.getMessage());
        }
    }
}
