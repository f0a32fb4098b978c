/*
 * Handles the "sys.kernel.ready" topic, which marks engine initialisation, by logging its payload
 * only.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerKernelReady implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerKernelReady.class.getName();

    @Override
    public String getSupperFlag() {
        // Lookup key, which must match the subscribed topic exactly.
        return "sys.kernel.ready";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG,"result = " + result);
    }
}
