/*
 * Logs the raw payload of messages keyed "sys.vad.begin". It keeps no state and takes no other
 * action, so registering it only adds a log line per message.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerVadBegin implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerVadBegin.class.getName();

    @Override
    public String getSupperFlag() {
        return "sys.vad.begin";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
