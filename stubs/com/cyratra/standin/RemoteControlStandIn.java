// Stands in for the remote-control service of the device's player (action com.cyratra.remotecontrol, AIDL RemoteControl), another program: keeps what it is told and answers from it.
package com.cyratra.standin;

import com.cyratra.yz_duivoice.RemoteControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The device's state as the voice app sets it: playback, source, volume, play mode, alarms,
 * favourites, screen and power. Tests register this binder for bindService and read the fields;
 * what the device would know by itself (music name, replies to recognised text, ...) is set on it
 * beforehand.
 */
public class RemoteControlStandIn extends RemoteControl.Stub {

    public boolean playing;
    public int flag = -1;
    public int playPos = -1;
    public int volume = 50;
    public boolean volumeShown;
    public boolean power = true;
    public boolean screenOn = true;
    public int playMode;
    public long seekPos = -1;
    public int downloads;
    public int eq;
    public int treble;
    public int bass;
    public int area;
    public long sleepTime;
    public String version;
    public String module;
    public String musicName;
    public String scene;
    public String roomName;
    public String deviceName;
    public String remoteIP;
    public String wifi;
    public String bt;
    // alarm name (vid) -> date, repeat, song
    public final Map<String, String[]> alarms = new LinkedHashMap<>();
    public final Set<Integer> favourites = new HashSet<>();
    public final Map<String, Integer> ints = new HashMap<>();
    public final Map<String, String> strings = new HashMap<>();
    // replies to toString(key, text), keyed by key + ":" + text
    public final Map<String, String> replies = new HashMap<>();
    public final Map<Integer, String> musicLists = new HashMap<>();

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getModule() {
        return module;
    }

    @Override
    public String getMusicName() {
        return musicName;
    }

    @Override
    public void playMusic(int flg, int playPos) {
        flag = flg;
        this.playPos = playPos;
        playing = true;
    }

    @Override
    public String getString(String key) {
        return strings.get(key);
    }

    @Override
    public void updatePlayInfo() {
    }

    @Override
    public void update() {
    }

    @Override
    public boolean getCurrMusicFavorite(int flg) {
        return favourites.contains(flg);
    }

    @Override
    public void setFlag(int flg) {
        flag = flg;
    }

    @Override
    public void playMusicById(int poiId) {
        playPos = poiId;
        playing = true;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void playMusicPosition(int sec) {
        seekPos = sec * 1000L;
    }

    @Override
    public void power(boolean flag) {
        power = flag;
        if (!flag) {
            playing = false;
        }
    }

    /**
     * change_option 0 sets the volume, 1 raises and 2 lowers it by _volume_opt, within 0 to 100.
     */
    @Override
    public void setVolume(int change_option, int _volume_opt, boolean flag) {
        int v = change_option == 1 ? volume + _volume_opt : change_option == 2 ? volume - _volume_opt : _volume_opt;
        volume = Math.max(0, Math.min(100, v));
        volumeShown = flag;
    }

    @Override
    public void setDuiAlarm(String setAlarmName, String setAlarmdDate, String setAlarmRepect, String setAlarmSong) {
        alarms.put(setAlarmName, new String[]{setAlarmdDate, setAlarmRepect, setAlarmSong});
    }

    @Override
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void download() {
        downloads++;
    }

    @Override
    public void pauseAndPlay() {
        playing = !playing;
    }

    @Override
    public void getDeviceVersion() {
    }

    /**
     * VOICE_PLAY and VOICE_PAUSE play and pause, SCREEN_STATE 1/0 turns the screen on and off.
     */
    @Override
    public void setInt(String key, int val) {
        ints.put(key, val);
        if ("VOICE_PLAY".equals(key)) {
            playing = true;
        } else if ("VOICE_PAUSE".equals(key)) {
            playing = false;
        } else if ("SCREEN_STATE".equals(key)) {
            screenOn = val == 1;
        }
    }

    @Override
    public void removeAlarm(String alarmName) {
        alarms.remove(alarmName);
    }

    @Override
    public void setTreble(int percentage) {
        treble = percentage;
    }

    @Override
    public void setBass(int noise) {
        bass = noise;
    }

    @Override
    public void setEQ(int Mode) {
        eq = Mode;
    }

    @Override
    public int getEq() {
        return eq;
    }

    @Override
    public void setArea(int area) {
        this.area = area;
    }

    @Override
    public void setWifiInfo(String ssid, String password) {
        wifi = ssid + ":" + password;
    }

    @Override
    public void setScreenStatus(boolean flag) {
        screenOn = flag;
    }

    @Override
    public String toString(String key, String outString) {
        return replies.get(key + ":" + outString);
    }

    @Override
    public String getScene() {
        return scene;
    }

    @Override
    public void seek(int millisecond) {
        seekPos = millisecond;
    }

    @Override
    public void next() {
        playPos++;
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pre() {
        playPos--;
        playing = true;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setRemoteIP(String param) {
        remoteIP = param;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public void setPlayMode(int paramInt) {
        playMode = paramInt;
    }

    @Override
    public void setBtNameAndPwd(String param, String password) {
        bt = param + ":" + password;
    }

    @Override
    public String getMusicList(int porder) {
        return musicLists.get(porder);
    }

    @Override
    public void setSleepTime(long paramLong) {
        sleepTime = paramLong;
    }

    /**
     * Each call toggles the favourite mark of the music of that source.
     */
    @Override
    public void setFavorite(int favorite) {
        if (!favourites.remove(favorite)) {
            favourites.add(favorite);
        }
    }
}
