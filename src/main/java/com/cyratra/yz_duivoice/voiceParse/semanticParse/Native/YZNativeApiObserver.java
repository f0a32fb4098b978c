/*
 * Receives DUI native-API queries for a fixed list of topics and routes each one to a handler.
 * regist subscribes the nativeData topics through DDSControl. Each onQuery then either answers at
 * once with errId 0 or parses the payload and dispatches on the topic name. Music queries go to
 * MusicSemanticParse, and media-control queries go to MusicControlSemanticParse followed by a
 * widget reply. Device topics are forwarded as raw JSON text to the voice-control service.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.Native;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.dsk.duiwidget.ContentWidget;
import com.quavador.dui.dsk.duiwidget.ListWidget;
import com.quavador.dui.dsk.duiwidget.NativeApiObserver;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IVoiceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YZNativeApiObserver implements NativeApiObserver{
    private static final String TAG = YZNativeApiObserver.class.getName();
    private static volatile YZNativeApiObserver yzNativeApiObserver = null;
    private MusicSemanticParse musicSemanticParse = null;
    private DDSControl ddsControl = null;
    private IVoiceControl voiceControl;

    public static final String MUSIC_MIGU = "music.migu";
    public static final String MEDIA_CTRL = "media.ctrl";
    public static final String DEVICE_SYS_SETUP = "device.sys.setup";
    public static final String CONTEXT_WIDGET_MEDIA = "context.widget.media";
    public static final String DEVICE_PARAMETER_SETUP = "device.parameter.setup";
    public static final String DEVICE_REQUEST = "device.request";
    public static final String DEVICE_INFORM = "device.inform";

    /**
     * Topic list handed to subscribe in regist. context.widget.media is in this list but has no
     * case in semanticParse, so its queries are parsed and then lead to no action.
     */
    public static final String[] nativeData = {
            MUSIC_MIGU,
            MEDIA_CTRL,
            DEVICE_SYS_SETUP,
            CONTEXT_WIDGET_MEDIA,
            DEVICE_PARAMETER_SETUP,
            DEVICE_REQUEST,
            DEVICE_INFORM,
    };

    @Override
    public void onQuery(String s, String s1) {
        Log.e(TAG, "音乐播放数据 s = " + s + "    s1:" + s1);
        // When isNext() is false, the payload is not parsed at all; the caller gets an immediate
        // result map with errId "0" for the same topic.
        if (DDSControl.getDDSControl().isNext()){
            JSONObject parse = null;
            try {
                // A payload that is not valid JSON is only logged, and this path returns no native
                // result for it.
                parse = new JSONObject(s1);
                semanticParse(s,parse);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }else {
            Map<String ,String > result=new HashMap<>();
            result.put("errId","0");
            DDSControl.getDDSControl().nativeResult(s,result);
        }
    }

    /**
     * Collaborators are looked up once; musicSemanticParse holds the eagerly built
     * MusicSemanticParse singleton.
     */
    private YZNativeApiObserver() {
        ddsControl = DDSControl.getDDSControl();
        musicSemanticParse = MusicSemanticParse.getInstance();
        voiceControl = VoiceControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());

    }

    /**
     * Same double-checked lazy creation as MusicControlSemanticParse: the lock is taken only while
     * the instance is still null.
     */
    public static YZNativeApiObserver getInstance() {
        if (yzNativeApiObserver == null) {
            synchronized (YZNativeApiObserver.class) {
                if (yzNativeApiObserver == null) {
                    yzNativeApiObserver = new YZNativeApiObserver();
                }
            }
        }
        return yzNativeApiObserver;
    }

    /**
     * Subscribes this observer to every topic in nativeData at once; unregist takes no topic list
     * and removes the observer with one call.
     */
    public void regist() {
        ddsControl.subscribe(nativeData, this);
    }

    public void unregist() {
        ddsControl.unSubscribe(this);
    }
    private void semanticParse(String nativeApi,JSONObject parse) {
        // A payload without a non-empty skillName is ignored. A skillName that fails to read stays
        // null and is caught by the isEmpty test.
        if (parse.has("skillName")) {

            String  skillName=null;
            try {
                skillName = parse.getString("skillName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(skillName)){

            switch (nativeApi) {
                case MUSIC_MIGU:
                    musicSemanticParse.semanticParse(parse);
                    break;
                case MEDIA_CTRL:
                    MusicControlSemanticParse.getInstance().semanticParse(parse);
                    // Only the media-control branch sends feedback here: a ListWidget holding one
                    // ContentWidget with errId 0, sent after the control parse has run.
                    ddsControl.feedbackNativeApiResult(
                            nativeApi,
                            new ListWidget()
                                    .addWidget(new ContentWidget()
                                            .addExtra("errId",0))
                    );
                    break;
                case DEVICE_SYS_SETUP:
                    // Device topics pass the topic name and the full JSON string unchanged, so the
                    // service receives both and the same call shape serves all four topics.
                    voiceControl.setSmartHomeData(DEVICE_SYS_SETUP, parse.toString());
                    break;
                case DEVICE_PARAMETER_SETUP:
                    voiceControl.setSmartHomeData(DEVICE_PARAMETER_SETUP, parse.toString());

                    break;
                case DEVICE_REQUEST:
                    voiceControl.setSmartHomeData(DEVICE_REQUEST, parse.toString());
                    break;
                case DEVICE_INFORM:voiceControl.setSmartHomeData(DEVICE_INFORM,parse.toString());
                    break;
            }
        }
        }
    }
}
