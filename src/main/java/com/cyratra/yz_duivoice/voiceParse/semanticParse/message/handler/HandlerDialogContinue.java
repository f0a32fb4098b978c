/*
 * Handles the "sys.dialog.continue" topic by logging its payload; no other state changes.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerDialogContinue implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerDialogContinue.class.getName();

    @Override
    public String getSupperFlag() {
        // Exact topic string used as the lookup key.
        return "sys.dialog.continue";
    }

    @Override
    public void OnMessageHandler(String result) {
            Log.d(TAG,"result = " + result);
    }
}
