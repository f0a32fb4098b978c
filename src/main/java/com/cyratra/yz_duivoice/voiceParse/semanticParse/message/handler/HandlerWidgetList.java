/*
 * Logs the raw payload of messages keyed "context.widget.list". It keeps no state and takes no
 * other action, so registering it only adds a log line.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

public class HandlerWidgetList implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerWidgetList.class.getName();

    @Override
    public String getSupperFlag() {
        return "context.widget.list";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
    }
}
