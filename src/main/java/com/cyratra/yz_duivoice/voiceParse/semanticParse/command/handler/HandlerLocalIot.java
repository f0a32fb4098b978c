/*
 * Passes smart-home control payloads to the voice-control service, tagged with the iot_control
 * topic name, but only while DDSControl.isNext returns true. When that holds and DDSControl
 * reports version "V2", it also speaks a short reply; for other versions it forwards without
 * speaking.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.YZCommandApiObserver;

public class HandlerLocalIot implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerLocalIot.class.getName();

    private IVoiceControl voiceControl;
    public HandlerLocalIot() {
        voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return YZCommandApiObserver.COMMAND_API_DEVICE_Control;
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "OnMessageHandler: result = " + result + "  DDSControl.getDDSControl().isNext() = " + DDSControl.getDDSControl().isNext());
        if (DDSControl.getDDSControl().isNext()) {
            voiceControl.setSmartHomeData(YZCommandApiObserver.COMMAND_API_DEVICE_Control, result);
            if(DDSControl.getDDSControl().getVersion().equals("V2")){
                DDSControl.getDDSControl().speak("好的");
            }
        }
    }
}
