/*
 * Binds to the open-API service and forwards wake, voice-status, TTS, action and smart-home calls
 * to it, returning its results to callers such as VoiceControlAIDL. One instance is built on the
 * first getInstance call and binds at construction. The ServiceConnection sets the binder when the
 * system connects and clears it on disconnect. Each call catches any exception, including a binder
 * that is still null, falls back to a default result and asks for a rebind.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.cyratra.yz_duivoice.DUIVoiceOpenApiService;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IDUIVoiceOpenApi;

import java.util.List;

/**
 * 开放控制AIDL核心控制类
 */
public class VoiceOpenApiAIDL implements IDUIVoiceOpenApi {
    /**
     * The shared single instance; the Context from the first getInstance call is kept for every
     * rebind.
     */
    private static volatile IDUIVoiceOpenApi iVoiceControl = null;
    private static final String TAG = VoiceOpenApiAIDL.class.getName();

    private DUIVoiceOpenApiService duiVoiceOpenApiService;
    private Context mContext = null;

    private VoiceOpenApiAIDL(Context context) {
        mContext = context;
        bindServer(context);

    }

    public static IDUIVoiceOpenApi getInstance(Context context) {
        if (iVoiceControl == null) {
            synchronized (VoiceOpenApiAIDL.class) {
                if (iVoiceControl == null) {
                    iVoiceControl = new VoiceOpenApiAIDL(context);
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
            intent.setAction("com.cyratra.voice.OpenApi_Service");
            Intent eintent = new Intent(VoiceOpenApiAIDL.createExplicitFromImplicitIntent(context, intent));
            // Flag 1 is Context.BIND_AUTO_CREATE. The connection arrives later through
            // mConnection, and exceptions while preparing or binding are only printed.
            context.bindService(eintent, mConnection, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // be called when the connection with the service is disconnected
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "语音连接DUIVoiceOpenApiService 失败");
            // Cleared so that later calls fail into their catch blocks and rebind.
            duiVoiceOpenApiService = null;
        }

        /** 在系统与服务连接成功时被调用 */
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            // 连接服务成功执行回调，拿到播放器
            duiVoiceOpenApiService = DUIVoiceOpenApiService.Stub.asInterface(iservice);
            Log.d(TAG, "语音连接DUIVoiceOpenApiService 成功");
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
    public void onWakeUp() {
        try {
            // There is no result here; a failure only triggers a rebind.
            duiVoiceOpenApiService.onWakeUp();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public boolean onTTSResult(int type, String ttsText) {
        // Starts false so that a failed call reports false, which VoiceControlAIDL.setTTSText
        // returns to its caller.
        boolean isNext = false;
        try {
            Log.d(TAG, "onTTSResult: type = " + type + "   msg = " + ttsText);
            isNext = duiVoiceOpenApiService.onTTSResult(type, ttsText);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return isNext;
    }

    @Override
    public void VoiceStatus(String ddsStatus) {
        try {
            // Logged only after the service has accepted the status.
            duiVoiceOpenApiService.VoiceStatus(ddsStatus);
            Log.d(TAG, "VoiceStatus: 语音状态为 = " + ddsStatus);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public boolean ddsAction(String searchKey) {
        try {
            Log.d(TAG, "ddsAction: 发送的数据 = " + searchKey);
            return duiVoiceOpenApiService.ddsAction(searchKey);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        // The fallback when the service throws or is not yet bound.
        return false;
    }

    @Override
    public boolean setSmartHomeData(String allData, String deviceData) {
        try {
            // A false result, whether from the service or from the catch path, is what makes
            // VoiceControlAIDL send the data on to the player service.
            return duiVoiceOpenApiService.setSmartHomeData(allData, deviceData);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return false;
    }

    public void noConnectAIDL() {
        // Rebinds with the stored Context. Every failed call repeats this, so calls made before
        // the first connection also trigger extra bind requests.
        bindServer(mContext);
    }

}
