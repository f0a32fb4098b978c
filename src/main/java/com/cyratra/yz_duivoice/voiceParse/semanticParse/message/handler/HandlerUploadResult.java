/*
 * Logs the raw payload of messages keyed "sys.upload.result". The bulk registration in
 * MessageHandlerFactoryManager does not add this class, so it receives messages only when
 * registered through registerMessageHandler(T).
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerUploadResult implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerUploadResult.class.getName();

    @Override
    public String getSupperFlag() {
        return "sys.upload.result";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
