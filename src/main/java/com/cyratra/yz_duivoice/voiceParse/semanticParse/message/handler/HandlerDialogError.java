/*
 * Handles the "sys.dialog.error" topic by logging the error payload; it does not end the dialog or
 * touch the window.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerDialogError implements IHandlerFactory<String,String> {
    private static final String TAG = HandlerDialogError.class.getName();
    @Override
    public String getSupperFlag() {
        return "sys.dialog.error";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG,"result = " + result);

    }
}
