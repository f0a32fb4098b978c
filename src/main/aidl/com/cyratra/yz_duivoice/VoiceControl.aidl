// VoiceControl.aidl
package com.cyratra.yz_duivoice;

// The player app's interface (action com.cyratra.migumsuic.remotecontrol), bound by VoiceControlAIDL.
interface VoiceControl {
    void playMedia(int type, String data);
    void playMusic(String type, String source, String name, String plant, String data, String artistName);
    void next();
    void pre();
    void setPlayState(int state);
    boolean isPlaying();
    void setPlayMode(int mode, boolean isLove);
    void seek(long time, int mode);
    void setVolume(int mode);
    void setSmartHomeData(String action, String deviceData);
    String getAllDevicName();
    void onWake();
    void VoiceStatus(String ddsStatus);
    boolean getBoolean(String key);
    void setTTSText(String text, int type);
    boolean openApp(String packageName);
    void setString(String name, String value);
}
