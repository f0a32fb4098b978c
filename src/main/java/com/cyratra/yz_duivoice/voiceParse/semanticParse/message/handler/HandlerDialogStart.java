/*
 * Handles the "sys.dialog.start" topic by logging its payload; no state changes are made.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerDialogStart implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerDialogStart.class.getName();

    @Override
    public String getSupperFlag() {
        // Lookup key, which must match the subscribed topic exactly.
        return "sys.dialog.start";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG,"result = " + result);
    }
}
