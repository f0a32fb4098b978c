// DUIVoiceControl.aidl
package com.cyratra.yz_duivoice;

// The voice service's interface for other apps, served by DUIVoiceControlService.
interface DUIVoiceControl {
    void speak(String speakStr, String ttsId);
    void feedbackNativeMusicApiResult(int count, String imageUrl, String linkUrl, String source, String resTag, String album, String title, String subTitle);
    void setWakeUp(boolean isOpenVoice, boolean isSaveVoiceState);
    void addMainWakeupWord(String word, String pinyin, String threshold, String greetings);
    String getMainWakeupWord();
    void removeMainWakeupWord(String word);
    boolean showDLAQRCode();
    void publishMsg(String type, int value);
    void publishMusicMsg(String type, String musicLink, String imgLink, String musicName, int duration, String album, String artist, String from);
    void nativeResult(String callBackTag, String jsonValues);
    void updateVocabs(boolean isUpdate, String lexicon, String values);
    boolean setDDSVersion(String ddsVersion);
    String getDDSString(String value);
    boolean getBoolean(String value);
    void setDDSString(String key, String value);
    void voiceControl(int state, String value);
}
