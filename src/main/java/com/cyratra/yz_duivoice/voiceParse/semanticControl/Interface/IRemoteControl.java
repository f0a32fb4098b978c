/*
 * Declares the playback-device operations that the voice layer can drive. These cover source
 * switching, transport control, volume and tone, alarms, favourites, network and device settings.
 * The constants give string keys and integer codes that callers and implementations share.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface;

public interface IRemoteControl {

    //  play status
    String VOICE_PLAY = "VOICE_PLAY";
    String VOICE_PAUSE = "VOICE_PAUSE";
    // screen setting state
    String SCREEN_STATE = "SCREEN_STATE";
    // voice input Text
    String VOICE_INPUT_TEXT = "VOICE_INPUT_TEXT";
    // volume
    int VOLUME = 0;
    int VOLUME_ADD = 1;
    int VOLUME_REDUCE = 2;
    // flag
    int FLG_LOCAL_MUSIC = 0;
    int FLG_LOCAL_SD = 1;
    int FLG_LOCAL_USB = 2;
    int FLG_LOCAL_AUX1 = 3;
    int FLG_local_dlna = 4;
    int FLG_LOCAL_BT = 5;
    int FLG_LOCAL_FAVORITE = 6;
    int FLG_Local_XMLY = 7;
    int FLG_Local_All_MUSIC = 8;
    int FLG_Local_HISTORY = 9;
    int FLG_Local_SEARCH = 10;
    int FLG_LOCAL_SCENE = 11;
    int FLG_RTSP = 12;
    int FLG_LOCAL_FM = 13;
    int FLG_NO_SOURCE = 14;
    int FLG_CLOUD_MUSIC = 15;
    int FLG_AIRPLAY = 16;
    int FLG_NET_CHILD = 17;
    int FLG_XMLY_RADIO = 18;

    String getVersion();

    String getModule();

    String getMusicName();

    void playMusic(int flg,int playPos);

    String getString(String key);

    void updatePlayInfo();

    void update();

    /**
     * MusicControlSemanticParse reads this before calling setFavorite and calls it only when the
     * current state differs from the request, so a repeated command makes no second call.
     */
    boolean getCurrMusicFavorite(int flg);

    void setFlag(int flg);

    void playMusicById(int poiId);

    int getFlag();

    void playMusicPosition(int sec);

    void power(boolean flag);

    void setVolume(int change_option,int _volume_opt, boolean flag);

    void setDuiAlarm(String setAlarmName,String setAlarmdDate,String setAlarmRepect,String setAlarmSong);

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

    String toString(String key,String outString);

    String getScene();

    void seek(int millisecond);

    void   next();

    void pause();

    void play();

    void pre();

    void setDeviceName(String deviceName);

    void setRemoteIP(String param);

    int getPlayMode();

    void setPlayMode(int paramInt);

    void setBtNameAndPwd(String param,String password);

    String getMusicList(int porder);

    void setSleepTime(long paramLong);

    void  setFavorite(int favorite);

}
