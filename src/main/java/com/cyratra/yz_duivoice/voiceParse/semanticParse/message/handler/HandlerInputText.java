/*
 * Handles speech-recognition text: it reads the recognised words from the JSON payload, marks
 * speech as heard in DDSControl, and shows the words in the message window as type 11. On the
 * final result (eof equal to 1) the words first go to the remote side through
 * toString("VOICE_INPUT_TEXT", var). A non-empty reply stops the dialog with that reply. Otherwise
 * the words go to voiceControl.setTTSText, and its return value becomes DDSControl's next flag.
 * Partial results are only displayed.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别数据处理类
 */
public class HandlerInputText implements IHandlerFactory<String, String> {

    private static final String TAG = HandlerInputText.class.getName();

    private IMessageView<VoiceMessage> messageView = null;
    private IVoiceControl voiceControl = null;

    public HandlerInputText() {
        this.messageView =  VoiceMessageView.createMessageView();
        this.voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return "context.input.text";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
        // Holds the eof value; 1 marks the final result, and a missing eof leaves 0, so the text
        // is treated as partial.
        int errid = 0;
        String var = "";
        // The shared message, reset to type 0 and empty text before it is filled below.
        VoiceMessage voiceMessage = YZMessageApiObserver.getInstance().getVoiceMessage();
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(result);
            // var is preferred over text when both are present; for {"text":"打开","eof":0} var
            // becomes 打开 and only the display step runs.
            if (resultJson.has("var")) {
                var = resultJson.getString("var");
                Log.d(TAG, "服务器返回的数据 var = " + var);
            } else if (resultJson.has("text")) {
                var = resultJson.getString("text");
                Log.d(TAG, "服务器返回的数据 var = " + var);
            }
            if (resultJson.has("eof")) {
                errid = resultJson.getInt("eof");
            }

            if(!TextUtils.isEmpty(var)){
                    // This only ever switches the flag on, once any non-empty text has arrived.
                    if(!DDSControl.getDDSControl().isSpear()){
                        DDSControl.getDDSControl().setIsSpear(true);
                    }
            }
        } catch (JSONException e) {
            // If parsing fails before var is read, var stays empty and nothing is shown; if it
            // fails on eof, the text is shown as a partial result.
            e.printStackTrace();
        }

        if (null != voiceMessage && !TextUtils.isEmpty(var)) {

                // 最终识别结果先交给远端解析，解析出数据则结束会话，否则交给语音控制处理
                String parseData = null;
                if(errid == 1 && !TextUtils.isEmpty(result)){
                    IRemoteControl mRemoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
                    parseData = mRemoteControl.toString("VOICE_INPUT_TEXT",var);
                }

                // A non-empty remote reply ends the dialog with that reply and clears next, so
                // setTTSText is skipped.
                if(!TextUtils.isEmpty(parseData)){
                    DDSControl ddsControl = DDSControl.getDDSControl();
                    ddsControl.stopDialog(parseData);
                    ddsControl.setNext(false);
                }else if(errid == 1){
                    boolean isNext = voiceControl.setTTSText(var,0);
                    DDSControl.getDDSControl().setNext(isNext);
                    Log.d(TAG,"OnMessageHandler: isNext 会当返回数数据 = " + isNext);
                    if(isNext){
                        Log.d(TAG,"OnMessageHandler: 进入不处理的消息");
                    }
                    Log.d(TAG,"OnMessageHandler: 最后一次识别的数据 = " + var);
                }

                // The display step runs on every path that has text, including after stopDialog.
                voiceMessage.setMessage(var);
                voiceMessage.setMessageType(11);
                messageView.setMessage(voiceMessage);
                messageView.showView();

        }

    }


}
