/*
 * Turns a music-play semantic result into one playMusic call on the voice-control service. Only
 * the 播放音乐 intent is handled: source, song, singer and object are copied when present, and a
 * single tag is picked from the first of many optional descriptor keys. The whole JSON is also
 * passed as text in the last argument, so fields not extracted here still reach the service.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.Native;

import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSemanticParse {
    /**
     * Created eagerly when the class is first initialized, so getInstance needs no locking; the
     * constructor's service lookup runs at that moment.
     */
    private static MusicSemanticParse musicSemanticParse = new MusicSemanticParse();
    private static final String TAG = MusicSemanticParse.class.getName();
    private IVoiceControl iVoiceControl = null;
    private MusicSemanticParse() {
        iVoiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    public static MusicSemanticParse getInstance() {
        return musicSemanticParse;
    }

    public void semanticParse(JSONObject parse) {
        // A null object, a missing intentName or any intent other than 播放音乐 produces no call.
        if (parse != null && parse.has("intentName")) {
            String intentName;

            try {
                intentName = parse.getString("intentName");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (intentName.equals("播放音乐")) {
                // Every field defaults to empty, so absent keys reach playMusic as empty strings
                // rather than null.
                String source = "";
                String song = "";
                String singer = "";
                String object = "";
                String tag = "";
                try {
                    if (parse.has("source")) {
                        source = parse.getString("source");
                    }

                    if (parse.has("song")) {
                        song = parse.getString("song");
                    }
                    if (parse.has("singer")) {
                        singer = parse.getString("singer");
                    }
                    if (parse.has("object")) {//摇滚
                        object = parse.getString("object");
                    }
                    // Only one tag is kept. The keys are tested in this fixed order and the first
                    // one present wins, so a result holding both gender and album gives tag = the
                    // gender value. The album value is left out of tag and survives only inside
                    // the full JSON text.
                    if (parse.has("emotion")) {//寂寞的
                        tag = parse.getString("emotion");
                    } else if (parse.has("gender")) {//女歌手的
                        tag = parse.getString("gender");
                    } else if (parse.has("instrument")) {//钢琴曲
                        tag = parse.getString("instrument");
                    } else if (parse.has("age")) {//年代
                        tag = parse.getString("age");
                    } else if (parse.has("toplist")) {
                        tag = parse.getString("toplist");
                    } else if (parse.has("duration")) {//时长
                        tag = parse.getString("duration");
                    } else if (parse.has("suitable_age")) {//世界名著的
                        tag = parse.getString("suitable_age");
                    } else if (parse.has("people")) {//刘德华的
                        tag = parse.getString("people");
                    } else if (parse.has("scene")) {
                        tag = parse.getString("scene");
                    } else if (parse.has("style")) {//教育、动画
                        tag = parse.getString("style");
                    } else if (parse.has("language")) {//少儿英文歌、少儿外文歌
                        tag = parse.getString("language");
                    } else if (parse.has("theme")) {//儿歌
                        tag = parse.getString("theme");
                    } else if (parse.has("episode")) {//猪猪侠
                        tag = parse.getString("episode");
                    } else if (parse.has("album")) {//七种武器
                        tag = parse.getString("album");
                    } else if (parse.has("area")) {//华语儿歌
                        tag = parse.getString("area");
                    } else if (parse.has("author")) {//刘震云的
                        tag = parse.getString("author");
                    } else if (parse.has("composer")) {//林正树的
                        tag = parse.getString("composer");
                    }
                    Log.e(TAG, "播放音乐的数据:object = " + object + "   source = " + source + "   song = " + song + "   singer = " + singer + "   tag = " + tag);
                    // If any present key cannot be read as a string, the catch skips this call, so
                    // no partial request is sent.
                    iVoiceControl.playMusic(source, song, singer, object, tag,parse.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
