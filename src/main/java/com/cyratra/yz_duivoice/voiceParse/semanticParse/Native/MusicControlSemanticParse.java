/*
 * Turns a media-control semantic result into playback actions. It reads intentName and an optional
 * operate from the JSON, then switches on the Chinese intent text to call the voice-control
 * service, the remote-control service and DDS speech. One lazily created instance holds the four
 * collaborators fetched in the private constructor, so every later call reuses the same handles.
 * Most playback intents first update the shared play-state flag in YZMessageApiObserver, and many
 * end with a spoken confirmation.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.Native;

import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yz_duivoice.Utils.TimeUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.constant.VoiceConstant;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicControlSemanticParse {
    private static final String TAG = MusicControlSemanticParse.class.getName();
    private static volatile MusicControlSemanticParse musicControlSemanticParse = null;
    private IVoiceControl iVoiceControl = null;
    private DDSControl ddsControl;
    private YZMessageApiObserver apiObserver;
    private IRemoteControl remoteControl;
    /**
     * Collaborators are fetched once here; both AIDL wrappers are given the application context
     * rather than a shorter-lived one.
     */
    private  MusicControlSemanticParse() {
        iVoiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
        ddsControl=DDSControl.getDDSControl();
        apiObserver=YZMessageApiObserver.getInstance();
        remoteControl= RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static MusicControlSemanticParse getInstance() {
        if (musicControlSemanticParse == null) {
            synchronized (MusicControlSemanticParse.class) {
                if (musicControlSemanticParse == null) {
                    musicControlSemanticParse = new MusicControlSemanticParse();
                }
            }
        }
        return musicControlSemanticParse;
    }

    /**
     * Handles one result. A null object or one without intentName does nothing, and an intent text
     * that matches no case below is ignored silently.
     */
    public void semanticParse(JSONObject parse) {
        Log.d(TAG, "semanticParse: parse = " + parse);
        if (parse != null) {
            if (parse.has("intentName")) {
                // Both default to empty, so a missing operate reaches the 播放控制 case as empty and
                // is skipped by the isEmpty check there.
                String intentName="";
                String operate = "";
                try {
                    intentName = parse.getString("intentName");
                    if (parse.has("operate")) {
                        operate = parse.getString("operate");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                switch (intentName){
                    case "播放":
                        // Plain play only marks the shared state as playing and confirms by
                        // speech; no playback call is made in this branch.
                        YZMessageApiObserver.getInstance().setPlayState(true);
                        ddsControl.speak("好的，为您播放",0,"stop",1);
                        break;
                    case "上一个":
                        // Previous and next both clear the shared play flag first, then ask the
                        // service to change track and speak a confirmation.
                        apiObserver.setPlayState(false);
                        iVoiceControl.pre();
                        ddsControl.speak("好的，为您上一曲",0,"stop",1);
                        break;
                    case "下一个":
                        apiObserver.setPlayState(false);
                        iVoiceControl.next();
                        ddsControl.speak("好的，为您下一曲",0,"stop",1);
                        break;
                    case "打开顺序播放":
                        // The first argument is the play-mode code 0 to 3, matching VoiceConstant
                        // PLAY_MODE_SEQUENCE, RANDOM, REPEAT_ONE and LOOP. The boolean is true for
                        // the open intents and false for the close intents, so 打开随机播放 becomes
                        // setPlayMode(1, true) and 关闭随机播放 becomes setPlayMode(1, false).
                        iVoiceControl.setPlayMode(0, true);
                        break;
                    case "打开随机播放":
                        iVoiceControl.setPlayMode(1, true);
                        break;
                    case "打开单曲循环":
                        iVoiceControl.setPlayMode(2, true);
                        break;
                    case "打开列表循环":
                        iVoiceControl.setPlayMode(3, true);
                        break;

                    case "关闭顺序播放":
                        iVoiceControl.setPlayMode(0, false);
                        break;
                    case "关闭随机播放":
                        iVoiceControl.setPlayMode(1, false);
                        break;
                    case "关闭单曲循环":
                        iVoiceControl.setPlayMode(2, false);
                        break;
                    case "关闭列表循环":
                        iVoiceControl.setPlayMode(3, false);
                        break;
                    case "播放控制":
                        // operate refines the generic playback-control intent. Four different
                        // words all lead to the same pause path, and any other word falls through
                        // with no action.
                        if(!TextUtils.isEmpty(operate)){
                            switch (operate){
                                case "暂停":
                                case "取消":
                                case "停止":
                                case "关闭":
                                    YZMessageApiObserver.getInstance().setPlayState(false);
                                    ddsControl.qqMusicPause();
                                    break;
                                case "收藏":
                                    // 当前未收藏 现在收藏
                                    if (!remoteControl.getCurrMusicFavorite(11)) {
                                        remoteControl.setFavorite(11);
                                    }
                                    break;
                                case "取消收藏":
                                    // 当前已收藏 现在取消
                                    if (remoteControl.getCurrMusicFavorite(11)) {
                                        remoteControl.setFavorite(11);
                                    }
                                    break;
                                case "下载":
                                    // Download takes no argument, so it acts on whatever the
                                    // remote side treats as current.
                                    remoteControl.download();
                                    break;
                            }
                        }
                        break;
                    case "暂停播放":
                        YZMessageApiObserver.getInstance().setPlayState(false);
                        ddsControl.qqMusicPause();
                        ddsControl.speak("好的，为您暂停播放",0,"stop",1);
                        break;
                    case "停止播放":
                        // Stop sends an explicit STOP (3) to the service, then does the same steps
                        // as 暂停播放, including the same spoken reply.
                        iVoiceControl.setPlayState(VoiceConstant.STOP);
                        YZMessageApiObserver.getInstance().setPlayState(false);
                        ddsControl.qqMusicPause();
                        ddsControl.speak("好的，为您暂停播放",0,"stop",1);
                        break;
                    // The top-level favourite intents repeat the check-then-set used under 播放控制,
                    // so both phrasings behave alike.
                    case "取消收藏":
                        if(remoteControl.getCurrMusicFavorite(11)){
                            remoteControl.setFavorite(11);
                        }
                        break;
                    case "收藏":
                        if(!remoteControl.getCurrMusicFavorite(11)){
                            remoteControl.setFavorite(11);
                        }
                        break;
                    case "快退":
                        try {
                            // absolutetime wins when both keys are present and gives seek(t, 0). A
                            // relativetime alone gives seek(t, 2), and neither key gives seek(0,
                            // REWIND), which is state 4 with no time. For example, if
                            // TimeUtils.getTime turns relativetime into t, the call is seek(t, 2).
                            if (parse.has("absolutetime")) {
                                String absolutetime = parse.getString("absolutetime");
                                long time = TimeUtils.getTime(absolutetime);
                                iVoiceControl.seek(time, 0);
                            } else if (parse.has("relativetime")) {
                                String relativetime = parse.getString("relativetime");
                                long time = TimeUtils.getTime(relativetime);
                                iVoiceControl.seek(time, 2);
                            } else {
                                iVoiceControl.seek(0, VoiceConstant.REWIND);
                            }
                            // The reply sits inside the try, so a JSONException while reading the
                            // time skips both the seek and the spoken reply.
                            ddsControl.speak("好的");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "快进":
                        try {
                            // Mirrors the rewind branch with forward codes: an absolute time gives
                            // state 0, a relative time gives 1 (SPEED_TIME), and no time gives
                            // seek(0, SPEED), which is state 3.
                            if (parse.has("absolutetime")) {
                                String absolutetime = parse.getString("absolutetime");
                                long time = TimeUtils.getTime(absolutetime);
                                iVoiceControl.seek(time, 0);
                            } else if (parse.has("relativetime")) {
                                String relativetime = parse.getString("relativetime");
                                long time = TimeUtils.getTime(relativetime);
                                iVoiceControl.seek(time, 1);
                            } else {
                                iVoiceControl.seek(0, VoiceConstant.SPEED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This reply is outside the try, so 好的 is spoken even when the time could
                        // not be read and no seek ran.
                        ddsControl.speak("好的");
                        break;
                }
            }

        }
    }
}
