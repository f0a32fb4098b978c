/*
 * Declares the voice-control service calls that the semantic parsers drive: wake, speech, media
 * playback, seek, play mode, volume and smart-home forwarding.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface;

public interface IVoiceControl {
    void onWake();
    void setString(String key, String value);
    boolean getBoolean(String key);
    boolean setTTSText(String text, int speakType);
    void playMedia(int type,String media);
    void setVolume(int volume);
    void next();
    void pre();
    void setPlayState(int playState);

    /**
     * state takes the VoiceConstant seek codes; the parsers pass 0, 1 or 2 together with a time,
     * and 3 or 4 with a time of 0.
     */
    void seek(long time,int state);

    void setPlayMode(int playMode,boolean isSelected);

    String getAllDeviceName();

    void setSmartHomeData(String nativeApi, String data);

    void VoiceStatus(String status);

    boolean isPlaying();

    void playMusic(String source, String song,String singer, String object, String tag,String allParse);

    boolean openApp(String openApp);
}
