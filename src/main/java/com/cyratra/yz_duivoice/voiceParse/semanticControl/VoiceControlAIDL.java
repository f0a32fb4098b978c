/*
 * Relays voice-assistant events and playback or smart-home commands to a remote player service
 * bound through AIDL, and mirrors wake, status and TTS events to a second open-API service
 * obtained from VoiceOpenApiAIDL. One instance is created on the first getInstance call. Its
 * constructor binds the player service, and the ServiceConnection fills the voiceControl binder
 * when the system connects. Every forwarding method wraps the remote call in a try block, and any
 * exception, including a still-null binder before connection, triggers noConnectAIDL to rebind.
 * Only playMedia defers its call, through a Handler, so the current spoken prompt can finish
 * first.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.dds.agent.VocabIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratra.yz_duivoice.VoiceControl;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IDUIVoiceOpenApi;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import java.util.Arrays;
import java.util.List;

/**
 * 开放控制AIDL核心控制类
 */
public class VoiceControlAIDL implements IVoiceControl {

    public static final String DEVICE_CLOSE_BT = "DEVICE_CLOSE_BT";
    private static final int PLAY_MEDIA = 1;
    /**
     * Holds the one shared instance; the Context from the first getInstance call is the one kept
     * for every later bind.
     */
    private static volatile IVoiceControl iVoiceControl = null;
    private static final String TAG = VoiceControlAIDL.class.getName();

    private IDUIVoiceOpenApi duiVoiceOpenApi;
    private VoiceControl voiceControl;
    private Context mContext = null;
    /**
     * Created with no Looper argument, so messages run on the looper of the thread that constructs
     * this object; it carries out the delayed playMedia request queued by playMedia below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PLAY_MEDIA){
                try {
                    voiceControl.playMedia(msg.arg1, (String) msg.obj);
                    // Runs only when the remote playMedia call did not throw.
                    YZMessageApiObserver.getInstance().setPlayState(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    noConnectAIDL();
                }
            }
        }
    };

    private VoiceControlAIDL(Context context) {
        mContext = context;
        // The open-API helper is obtained and bound before the player service, so duiVoiceOpenApi
        // is already set when the constructor returns.
        duiVoiceOpenApi = VoiceOpenApiAIDL.getInstance(context);
        bindServer(context);

    }

    public static IVoiceControl getInstance(Context context) {
        // Checked twice so that concurrent first calls still build a single instance; Context
        // arguments after the first are ignored.
        if (iVoiceControl == null) {
            synchronized (VoiceControlAIDL.class) {
                if (iVoiceControl == null) {
                    iVoiceControl = new VoiceControlAIDL(context);
                }
            }
        }

        return iVoiceControl;
    }

    /**
     * 连接服务器
     */
    private void bindServer(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.cyratra.migumsuic.remotecontrol");
            Intent eintent = new Intent(VoiceControlAIDL.createExplicitFromImplicitIntent(context, intent));
            // Flag 1 is Context.BIND_AUTO_CREATE. Binding is asynchronous: voiceControl stays null
            // until onServiceConnected runs, and any exception while building the intent or
            // binding is only printed.
            context.bindService(eintent, mConnection, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // be called when the connection with the service is disconnected
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "语音状态服务连接断开");
            // Nulled so that later calls throw inside their try blocks and trigger a rebind.
            voiceControl = null;
        }

        /** 在系统与服务连接成功时被调用 */
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            // 连接服务成功执行回调，拿到播放器
            voiceControl = VoiceControl.Stub.asInterface(iservice);
            Log.d(TAG, "语音状态服务连接成功");
        }
    };


    /*获取隐式 Intent 的 intent filter,参数 context为上下文，参数 implicitIntent 为 intent filter*/
    public static Intent createExplicitFromImplicitIntent(Context context,
                                                          Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,
                0);
        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            Log.d(TAG, "createExplicitFromImplicitIntent: 获取包名异常");
            return null;
        }
        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    @Override
    public void playMusic(String type, String source, String name, String plant, String data, String artistName) {
        try {
            YZMessageApiObserver.getInstance().setPlayState(false);
            // The observer's play state is reset before the request is sent, even if sending then
            // fails.
            voiceControl.playMusic(type, source, name, plant, data, artistName);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void next() {
        try {
            voiceControl.next();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void pre() {
        try {
            voiceControl.pre();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setPlayState(int state) {
        try {
            voiceControl.setPlayState(state);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }

    }


    @Override
    public boolean isPlaying() {
        try {
            // On any failure, including no connection yet, this reports true rather than false.
            return voiceControl.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return true;
    }


    @Override
    public void setPlayMode(int mode, boolean isLove) {
        try {
            voiceControl.setPlayMode(mode, isLove);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void seek(long time, int mode) {
        try {
            voiceControl.seek(time, mode);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setVolume(int mode) {
        try {
            voiceControl.setVolume(mode);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void playMedia(int type, String data) {


        // The length of the message view's current text decides how long to wait before starting
        // the media, so the prompt can play out first.
        String speakText = ((VoiceMessageView) VoiceMessageView.createMessageView()).getMsg();
        Message message = handler.obtainMessage();
        message.what = PLAY_MEDIA;
        message.obj = data;
        message.arg1 = type;
        // The delay is 300 ms per character, or 1000 ms when the text is empty; for example, a
        // 10-character prompt waits 3000 ms.
        handler.sendMessageDelayed(message,
                TextUtils.isEmpty(speakText)?1000:300*speakText.length());

    }

    @Override
    public void setSmartHomeData(String action, String deviceData) {
        try {
            // The open-API service gets the first claim. The player service receives the data only
            // when that call returns false, which also happens when the open-API service is
            // unreachable.
            if (!VoiceOpenApiAIDL.getInstance(mContext).setSmartHomeData(action, deviceData)) {
                voiceControl.setSmartHomeData(action, deviceData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }


    @Override
    public String getAllDeviceName() {
        try {

            // Expects a JSON array of strings, e.g. ["lamp","fan"], which becomes a two-word
            // insert into the 设备名 vocabulary.
            String json = voiceControl.getAllDevicName();
            if (!TextUtils.isEmpty(json)) {
                List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    String[] contents = list.toArray(new String[0]);

                    DDSControl.getDDSControl().updateVocabs(new VocabIntent()
                            .setName("设备名")
                            .setAction("ACTION_INSERT")
                            .setContents((List<String>) Arrays.asList(contents)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        // Always returns null; the device names are delivered only through the vocabulary update.
        return null;
    }


    @Override
    public void onWake() {

        // Called outside the try because VoiceOpenApiAIDL catches its own failures, so the player
        // is still notified if the open-API call fails.
        duiVoiceOpenApi.onWakeUp();
        try {
            voiceControl.onWake();
            Log.d(TAG, "onWake: 语音唤醒发送给播放器");
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void VoiceStatus(String ddsStatus) {
        duiVoiceOpenApi.VoiceStatus(ddsStatus);

        try {
            // The status goes to the open-API service first, then to the player.
            voiceControl.VoiceStatus(ddsStatus);
            Log.d(TAG, "VoiceStatus: 语音状态为 = " + ddsStatus);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public boolean getBoolean(String key) {
        try {
            boolean wakeStatus = voiceControl.getBoolean(key);
            Log.d(TAG, "获取boolean的类型 = " + key + "   值 = " + wakeStatus);
            return wakeStatus;
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
            // Defaults to true whenever the player cannot be reached.
            return true;
        }
    }

    @Override
    public boolean setTTSText(String text, int type) {
        // The result comes only from the open-API service. The player is told about the text
        // regardless, and its outcome does not affect the return value.
        boolean isNext = duiVoiceOpenApi.onTTSResult(type, text);
        Log.d(TAG, "setTTSText: isNext = " + isNext);
        try {
            voiceControl.setTTSText(text, type);
            Log.d(TAG, "setTTSText: ttsText = " + text + "   type = " + type);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return isNext;
    }

    @Override
    public boolean openApp(String packageName) {
        try {
            return voiceControl.openApp(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        // Reached only when the remote call throws.
        return false;
    }

    @Override
    public void setString(String name, String value) {
        Log.d(TAG, "voice setString: type = " + name + "   data = " + value);
        try {
            voiceControl.setString(name, value);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    public void noConnectAIDL() {
        // Each failed remote call issues a fresh bindService, so a service that stays absent means
        // repeated bind attempts.
        bindServer(mContext);
    }

}
