/*
 * Handles messages keyed "sys.resource.updated" by logging the raw payload only.
 * MessageHandlerFactoryManager stores this instance under that key and passes each matching
 * message string to OnMessageHandler.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerResourceUpdated implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerResourceUpdated.class.getName();

    @Override
    public String getSupperFlag() {
        return "sys.resource.updated";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
