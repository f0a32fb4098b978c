/*
 * Forwards the close-Bluetooth command payload unchanged to the voice-control service under the
 * key "DEVICE_CLOSE_BT"; a null or empty payload is dropped.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import android.text.TextUtils;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerDeviceCloseBt implements IHandlerFactory<String,String> {

    private static final String TAG = HandlerDeviceCloseBt.class.getName();

    @Override
    public String getSupperFlag() {
        return "DUI.System.Connectivity.CloseBluetooth";
    }

    /**
     * The payload is not parsed here, so the receiving service gets the raw JSON text.
     */
    @Override
    public void OnMessageHandler(String result) {
        if (!TextUtils.isEmpty(result)) {
            VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication()).setString("DEVICE_CLOSE_BT", result);
        }
    }
}
