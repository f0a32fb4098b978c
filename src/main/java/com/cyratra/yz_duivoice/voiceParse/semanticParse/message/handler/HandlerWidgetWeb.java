/*
 * Logs the raw payload of messages keyed "context.widget.web". It keeps no state and takes no
 * other action, so registering it only adds a log line.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerWidgetWeb implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerWidgetWeb.class.getName();

    @Override
    public String getSupperFlag() {
        return "context.widget.web";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
