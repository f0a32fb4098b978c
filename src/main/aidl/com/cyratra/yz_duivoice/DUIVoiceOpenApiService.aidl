// DUIVoiceOpenApiService.aidl
package com.cyratra.yz_duivoice;

// The open-API app's interface (action com.cyratra.voice.OpenApi_Service), bound by VoiceOpenApiAIDL.
interface DUIVoiceOpenApiService {
    void onWakeUp();
    boolean onTTSResult(int type, String ttsText);
    void VoiceStatus(String ddsStatus);
    boolean ddsAction(String searchKey);
    boolean setSmartHomeData(String allData, String deviceData);
}
