/*
 * Handles the "sys.dialog.state" topic: it logs each state and hides the message window when the
 * dialog reports silence.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.util.Log;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

/**
 *  会话状态处理类
 */
public class HandlerDialogState implements IHandlerFactory<String, String>{
    private static final String TAG = HandlerDialogState.class.getName();

    private IMessageView<VoiceMessage> messageView = null;

    public HandlerDialogState() {
        messageView = VoiceMessageView.createMessageView();
    }

    @Override
    public String getSupperFlag() {
        return "sys.dialog.state";
    }

    @Override
    public void OnMessageHandler(String result) {
            Log.d(TAG,"result = " + result);
            // Only the exact payload "avatar.silence" hides the window; every other state is just
            // logged.
            if(result.equals("avatar.silence")){
                messageView.hideView();
            }
    }
}
