/*
 * Forwards the device remote-control calls (sources, transport, volume, alarms, favourites,
 * screen, power) to the remote-control service of another app, bound through the RemoteControl
 * AIDL with action com.cyratra.remotecontrol. Built like VoiceControlAIDL: one instance, bound at
 * construction; a call made while the binder is missing or failing returns false, 0 or null and
 * asks for a rebind.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cyratra.yz_duivoice.RemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;

/**
 * 设备遥控AIDL核心控制类
 */
public class RemoteControlAIDL implements IRemoteControl {

    /**
     * Set as the action of an implicit Intent, which bindServer turns into the Intent it binds
     * with.
     */
    public static final String ACTION = "com.cyratra.remotecontrol";
    private static final String TAG = RemoteControlAIDL.class.getName();

    /**
     * Held as the interface type and volatile, for the double-checked locking in getInstance.
     */
    private static volatile IRemoteControl iRemoteControl = null;

    /**
     * Null until onServiceConnected runs and again after a disconnect; each forwarding method
     * calls it inside a try, so a null binder throws a NullPointerException that is caught like a
     * remote failure.
     */
    private RemoteControl remoteControl;
    /**
     * Kept so noConnectAIDL can bind again without the caller supplying a context.
     */
    private Context mContext = null;

    /**
     * bindService is asynchronous, so remoteControl is still null when the constructor returns;
     * calls made right after the first getInstance take the failure path and bind once more.
     */
    private RemoteControlAIDL(Context context) {
        mContext = context;
        bindServer(context);
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static IRemoteControl getInstance(Context context) {
        if (iRemoteControl == null) {
            synchronized (RemoteControlAIDL.class) {
                if (iRemoteControl == null) {
                    iRemoteControl = new RemoteControlAIDL(context);
                }
            }
        }
        return iRemoteControl;
    }

    /**
     * 连接服务器
     */
    private void bindServer(Context context) {
        // Any exception, for example when no service answers the action, is only printed; then
        // nothing is bound until a failing call rebinds.
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION);
            // bindService refuses implicit Intents on newer Android versions, so the action is
            // passed through VoiceControlAIDL's helper, and its result is wrapped in a new Intent.
            Intent eintent = new Intent(VoiceControlAIDL.createExplicitFromImplicitIntent(context, intent));
            // BIND_AUTO_CREATE starts the remote service if it is not running; every bind reuses
            // the same mConnection.
            context.bindService(eintent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A field initializer, so it is already set when the constructor calls bindServer.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "遥控服务连接断开");
            // After this, every forwarding call fails on the null binder and asks for a rebind.
            remoteControl = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            // asInterface wraps the binder, so the calls below go through the AIDL stub to the
            // other app.
            remoteControl = RemoteControl.Stub.asInterface(iservice);
            Log.d(TAG, "遥控服务连接成功");
        }
    };

    @Override
    public String getVersion() {
        try {
            // Null here means either a failed call or a null version from the service; the caller
            // cannot tell them apart.
            return remoteControl.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    @Override
    public String getModule() {
        try {
            return remoteControl.getModule();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    @Override
    public String getMusicName() {
        try {
            return remoteControl.getMusicName();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    /**
     * Fire-and-forget: on failure the command is lost, not retried after the rebind.
     */
    @Override
    public void playMusic(int flg, int playPos) {
        try {
            remoteControl.playMusic(flg, playPos);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public String getString(String key) {
        try {
            return remoteControl.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    @Override
    public void updatePlayInfo() {
        try {
            remoteControl.updatePlayInfo();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void update() {
        try {
            remoteControl.update();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * false on failure looks the same as "not a favourite".
     */
    @Override
    public boolean getCurrMusicFavorite(int flg) {
        try {
            return remoteControl.getCurrMusicFavorite(flg);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return false;
    }

    @Override
    public void setFlag(int flg) {
        try {
            remoteControl.setFlag(flg);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void playMusicById(int poiId) {
        try {
            remoteControl.playMusicById(poiId);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * 0 on failure cannot be told apart from a real flag of 0; getEq and getPlayMode behave the
     * same way.
     */
    @Override
    public int getFlag() {
        try {
            return remoteControl.getFlag();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return 0;
    }

    @Override
    public void playMusicPosition(int sec) {
        try {
            remoteControl.playMusicPosition(sec);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void power(boolean flag) {
        try {
            remoteControl.power(flag);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * All three arguments pass through unchanged; their meaning is defined by the remote service.
     */
    @Override
    public void setVolume(int change_option, int _volume_opt, boolean flag) {
        try {
            remoteControl.setVolume(change_option, _volume_opt, flag);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * The four strings go in this order; setAlarmName is the id that removeAlarm later takes.
     */
    @Override
    public void setDuiAlarm(String setAlarmName, String setAlarmdDate, String setAlarmRepect, String setAlarmSong) {
        try {
            remoteControl.setDuiAlarm(setAlarmName, setAlarmdDate, setAlarmRepect, setAlarmSong);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setRoomName(String roomName) {
        try {
            remoteControl.setRoomName(roomName);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * false on failure reads as "not playing", so a lost connection looks like stopped playback.
     */
    @Override
    public boolean isPlaying() {
        try {
            return remoteControl.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return false;
    }

    @Override
    public void download() {
        try {
            remoteControl.download();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void pauseAndPlay() {
        try {
            remoteControl.pauseAndPlay();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * The result of getDeviceVersion is void, so nothing comes back here; any reply must arrive by
     * another route.
     */
    @Override
    public void getDeviceVersion() {
        try {
            remoteControl.getDeviceVersion();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setInt(String key, int val) {
        try {
            remoteControl.setInt(key, val);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * A removal that fails is not remembered; the alarm stays on the device.
     */
    @Override
    public void removeAlarm(String alarmName) {
        try {
            remoteControl.removeAlarm(alarmName);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setTreble(int percentage) {
        try {
            remoteControl.setTreble(percentage);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setBass(int noise) {
        try {
            remoteControl.setBass(noise);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setEQ(int Mode) {
        try {
            remoteControl.setEQ(Mode);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public int getEq() {
        try {
            return remoteControl.getEq();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return 0;
    }

    @Override
    public void setArea(int area) {
        try {
            remoteControl.setArea(area);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * Both strings are passed over the binder as given; a failure drops them.
     */
    @Override
    public void setWifiInfo(String ssid, String password) {
        try {
            remoteControl.setWifiInfo(ssid, password);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setScreenStatus(boolean flag) {
        try {
            remoteControl.setScreenStatus(flag);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * Returns null on failure; otherwise whatever the remote toString gives for key and outString.
     */
    @Override
    public String toString(String key, String outString) {
        try {
            return remoteControl.toString(key, outString);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    @Override
    public String getScene() {
        try {
            return remoteControl.getScene();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    /**
     * The position goes to the service unchanged, in milliseconds as the parameter name says;
     * playMusicPosition takes seconds instead.
     */
    @Override
    public void seek(int millisecond) {
        try {
            remoteControl.seek(millisecond);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void next() {
        try {
            remoteControl.next();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void pause() {
        try {
            remoteControl.pause();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void play() {
        try {
            remoteControl.play();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void pre() {
        try {
            remoteControl.pre();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setDeviceName(String deviceName) {
        try {
            remoteControl.setDeviceName(deviceName);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setRemoteIP(String param) {
        try {
            remoteControl.setRemoteIP(param);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public int getPlayMode() {
        try {
            return remoteControl.getPlayMode();
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return 0;
    }

    @Override
    public void setPlayMode(int paramInt) {
        try {
            remoteControl.setPlayMode(paramInt);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setBtNameAndPwd(String param, String password) {
        try {
            remoteControl.setBtNameAndPwd(param, password);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    /**
     * A null list on failure; callers must check for it before parsing.
     */
    @Override
    public String getMusicList(int porder) {
        try {
            return remoteControl.getMusicList(porder);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
        return null;
    }

    /**
     * The long value is passed through unchanged; its unit is set by the remote service.
     */
    @Override
    public void setSleepTime(long paramLong) {
        try {
            remoteControl.setSleepTime(paramLong);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }

    @Override
    public void setFavorite(int favorite) {
        try {
            remoteControl.setFavorite(favorite);
        } catch (Exception e) {
            e.printStackTrace();
            noConnectAIDL();
        }
    }
    /**
     * Called from every forwarding method's catch, so each failing call issues a new bindService
     * with the same connection; it is public, so callers may also rebind directly.
     */
    public void noConnectAIDL() {
        bindServer(mContext);
    }

}
