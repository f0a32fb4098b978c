/*
 * Logs the raw payload of messages keyed "sys.vad.timeout". The manager's bulk registration
 * creates two instances, and the later put replaces the earlier one under this key.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerVadTimeOut implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerVadTimeOut.class.getName();

    @Override
    public String getSupperFlag() {
        return "sys.vad.timeout";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
