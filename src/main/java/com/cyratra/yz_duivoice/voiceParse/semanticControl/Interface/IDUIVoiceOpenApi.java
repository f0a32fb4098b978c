/*
 * Declares callbacks for voice status, smart-home data, wake-up, TTS results and DDS action
 * strings.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface;

public interface IDUIVoiceOpenApi {
    void  VoiceStatus(String status);

    boolean setSmartHomeData(String nativeApi,String data);

    void onWakeUp();

    boolean onTTSResult(int id,String text);

    boolean ddsAction(String action);
}
