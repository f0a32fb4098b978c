// Stands in for the player app's service (action com.cyratra.migumsuic.remotecontrol, AIDL VoiceControl), another program: keeps what it is told and answers from it.
package com.cyratra.standin;

import com.cyratra.yz_duivoice.VoiceControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The player's state as the voice app sets it. Tests register this binder for bindService and
 * read the fields; what the player would answer (installed apps, booleans, device names) is set
 * on it beforehand.
 */
public class PlayerStandIn extends VoiceControl.Stub {

    public boolean playing;
    public int mediaType = -1;
    public String mediaData;
    // type, source, name, plant, data, artistName of the last music request
    public String[] music;
    public int track;
    public int playState = -1;
    public final Map<Integer, Boolean> playModes = new HashMap<>();
    public long seekTime = -1;
    public int seekMode = -1;
    public int volumeMode = -1;
    public final List<String[]> smartHomeData = new ArrayList<>();
    public String deviceNames;
    public int wakeCount;
    public final List<String> statuses = new ArrayList<>();
    public final Map<String, Boolean> booleans = new HashMap<>();
    public final List<String> ttsTexts = new ArrayList<>();
    public final Set<String> installedApps = new HashSet<>();
    public final List<String> openedApps = new ArrayList<>();
    public final Map<String, String> strings = new HashMap<>();

    @Override
    public void playMedia(int type, String data) {
        mediaType = type;
        mediaData = data;
        playing = true;
    }

    @Override
    public void playMusic(String type, String source, String name, String plant, String data, String artistName) {
        music = new String[]{type, source, name, plant, data, artistName};
        playing = true;
    }

    @Override
    public void next() {
        track++;
        playing = true;
    }

    @Override
    public void pre() {
        track--;
        playing = true;
    }

    /**
     * 0 play/pause, 1 play, 2 pause, 3 stop (VoiceConstant).
     */
    @Override
    public void setPlayState(int state) {
        playState = state;
        playing = state == 0 ? !playing : state == 1;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlayMode(int mode, boolean isLove) {
        playModes.put(mode, isLove);
    }

    @Override
    public void seek(long time, int mode) {
        seekTime = time;
        seekMode = mode;
    }

    @Override
    public void setVolume(int mode) {
        volumeMode = mode;
    }

    @Override
    public void setSmartHomeData(String action, String deviceData) {
        smartHomeData.add(new String[]{action, deviceData});
    }

    @Override
    public String getAllDevicName() {
        return deviceNames;
    }

    @Override
    public void onWake() {
        wakeCount++;
    }

    @Override
    public void VoiceStatus(String ddsStatus) {
        statuses.add(ddsStatus);
    }

    @Override
    public boolean getBoolean(String key) {
        Boolean value = booleans.get(key);
        return value != null && value;
    }

    @Override
    public void setTTSText(String text, int type) {
        ttsTexts.add(type + ":" + text);
    }

    @Override
    public boolean openApp(String packageName) {
        openedApps.add(packageName);
        return installedApps.contains(packageName);
    }

    @Override
    public void setString(String name, String value) {
        strings.put(name, value);
    }
}
