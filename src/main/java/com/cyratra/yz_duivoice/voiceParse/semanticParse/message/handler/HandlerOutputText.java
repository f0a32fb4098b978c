/*
 * Handles spoken-reply messages keyed "context.output.text". It reads the reply text from the JSON
 * payload and acts only when YZMessageApiObserver holds a pending wake message. In that case it
 * either clears the app's user data on an authorization-failure reply, or sends the text to voice
 * control for TTS and shows it in the message view. The message view, DDSControl and voice control
 * are fetched once at construction and reused for every message.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerOutputText implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerOutputText.class.getName();
    /**
     * This is a field, but it is reset at the start of every call, so any message without text
     * falls through to the log branch.
     */
    String text = "";
    private IMessageView<VoiceMessage> messageView;
    private DDSControl ddsControl;
    private IVoiceControl voiceControl;

    public HandlerOutputText(){
        this.messageView = VoiceMessageView.createMessageView();
        this.ddsControl = DDSControl.getDDSControl();
        this.voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }
    @Override
    public String getSupperFlag() {
        return "context.output.text";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
        text = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("text")) {
                text = jsonObject.getString("text");
                Log.d(TAG, "语音唤醒的播报 text = " + text);
            }
            // The observer's wake message is changed below and handed to the view, so the reply is
            // shown in place of the wake message's content.
            VoiceMessage wakeVoiceMessage = YZMessageApiObserver.getInstance().getVoiceMessage();
            if (wakeVoiceMessage != null && !TextUtils.isEmpty(text)) {
                // The unauthorized reply is matched exactly and authentication failure by
                // substring. Either one wipes the app's user data instead of speaking.
                if (text.equals("未授权，请先授权") || text.contains("鉴权失败") ) {
                    // 授权失败时清除应用数据
                    ActivityManager am = (ActivityManager) YZ_DUIVoiceApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                    // Android ends the app's process as part of clearing its data, so this branch
                    // neither speaks nor updates the view.
                    am.clearApplicationUserData();
                } else {
                    // The text is sent for speech before the view is updated. The second argument
                    // 1 is passed through to voice control as is.
                    voiceControl.setTTSText(text,1);
                    wakeVoiceMessage.setMessage(text);
                    wakeVoiceMessage.setMessageType(11);
                    messageView.setMessage(wakeVoiceMessage);
                    messageView.showView();
                }
            } else {
                Log.d(TAG, "wakeVoiceMessage == null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
