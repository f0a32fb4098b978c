/*
 * Turns media-intent messages keyed "context.widget.media" into playMedia calls. It reads
 * intentName from the JSON payload, and skillName as well for radio, then maps the intent to an
 * integer media code. That code is forwarded to voice control together with the whole original
 * payload string. Intent names not listed are ignored without any call, and a payload that fails
 * to parse is only printed.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按意图名处理笑话、故事、电台、有声书等内容播放的请求
 */
public class HandlerWidgetMedia implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerWidgetMedia.class.getName();

    /**
     * Fetched once in the constructor from the application context and reused for every message.
     */
    private IVoiceControl iVoiceControl = null;

    public HandlerWidgetMedia() {
        iVoiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        return "context.widget.media";
    }

    @Override
    public void OnMessageHandler(String result) {
        Log.d(TAG, "result = " + result);
        // This stays null when the payload has no intentName key. The TextUtils.isEmpty check in
        // each branch makes null and empty names match nothing.
        String intentName = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("intentName")) {
                intentName = jsonObject.getString("intentName");
            }
            Log.d(TAG, "OnMessageHandler: intentName = " + intentName);
            if (!TextUtils.isEmpty(intentName) && intentName.equals("播放笑话")) {
                // Each branch passes the unparsed payload string unchanged along with its code;
                // only the code differs between intents.
                iVoiceControl.playMedia(1,result);
            } else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放故事")) {
                iVoiceControl.playMedia(2,result);
            } else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放曲艺") ){
                iVoiceControl.playMedia(3,result);
            } else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放戏曲")) {
                iVoiceControl.playMedia(3,result);
            } else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放电台")) {
                // Radio splits on skillName. The skill FM广播电台 gets code 8, the same code as the
                // live-radio intent below. Any other skill, or a missing skillName key (left empty
                // here), gets code 4.
                String skillName = "";
                if (jsonObject.has("skillName")) {
                    skillName = jsonObject.getString("skillName");
                }
                if (!TextUtils.isEmpty(skillName) && skillName.equals("FM广播电台")){
                    iVoiceControl.playMedia(8,result);
                }else {
                    iVoiceControl.playMedia(4,result);
                }
            }else if (!TextUtils.isEmpty(intentName) && intentName.equals("播报新闻")){
                iVoiceControl.playMedia(5,result);
            }else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放国学")){
                iVoiceControl.playMedia(6,result);
            }else if (!TextUtils.isEmpty(intentName) && intentName.equals("朗读诗词")){
                iVoiceControl.playMedia(7,result);
            }else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放直播电台")){
                iVoiceControl.playMedia(8,result);
            }else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放有声书")){
                iVoiceControl.playMedia(9,result);
            } else if (!TextUtils.isEmpty(intentName) && intentName.equals("播放儿歌")){
                iVoiceControl.playMedia(10,result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
