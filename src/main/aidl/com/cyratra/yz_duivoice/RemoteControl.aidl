// RemoteControl.aidl
package com.cyratra.yz_duivoice;

// The remote-control service's interface (action com.cyratra.remotecontrol), bound by RemoteControlAIDL;
// one method for each method of IRemoteControl.
interface RemoteControl {
    String getVersion();
    String getModule();
    String getMusicName();
    void playMusic(int flg, int playPos);
    String getString(String key);
    void updatePlayInfo();
    void update();
    boolean getCurrMusicFavorite(int flg);
    void setFlag(int flg);
    void playMusicById(int poiId);
    int getFlag();
    void playMusicPosition(int sec);
    void power(boolean flag);
    void setVolume(int change_option, int _volume_opt, boolean flag);
    void setDuiAlarm(String setAlarmName, String setAlarmdDate, String setAlarmRepect, String setAlarmSong);
    void setRoomName(String roomName);
    boolean isPlaying();
    void download();
    void pauseAndPlay();
    void getDeviceVersion();
    void setInt(String key, int val);
    void removeAlarm(String alarmName);
    void setTreble(int percentage);
    void setBass(int noise);
    void setEQ(int Mode);
    int getEq();
    void setArea(int area);
    void setWifiInfo(String ssid, String password);
    void setScreenStatus(boolean flag);
    String toString(String key, String outString);
    String getScene();
    void seek(int millisecond);
    void next();
    void pause();
    void play();
    void pre();
    void setDeviceName(String deviceName);
    void setRemoteIP(String param);
    int getPlayMode();
    void setPlayMode(int paramInt);
    void setBtNameAndPwd(String param, String password);
    String getMusicList(int porder);
    void setSleepTime(long paramLong);
    void setFavorite(int favorite);
}
