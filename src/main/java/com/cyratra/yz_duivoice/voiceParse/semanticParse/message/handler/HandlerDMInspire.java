/*
 * Handles the "sys.dm.inspire" topic by logging its payload and nothing else.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

/**
 * 机器主动触发事件处理
 */
public class HandlerDMInspire implements IHandlerFactory<String,String> {

    private static final String TAG = HandlerDMInspire.class.getName();

    @Override
    public String getSupperFlag() {
        // The returned key must equal the topic string exactly, because lookup is a plain map
        // match.
        return "sys.dm.inspire";
    }

    @Override
    public void OnMessageHandler(String result) {
          Log.d(TAG,"result = " + result);
    }




}
