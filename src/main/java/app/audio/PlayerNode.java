/*
 * Plays synthesized speech and audio URLs that arrive over the bus through three AudioTrack-backed
 * speakers, and publishes player state, begin, end and progress events back onto the bus.
 * onMessage and onCall turn topics into writes on each speaker's priority queue: audio chunks, an
 * empty end-of-utterance chunk, or byte-string control markers; each speaker starts its own thread
 * over that queue, and playPcm and playUrl do the actual output. Speaker 0 is the private speaker
 * whose state changes are published, speaker 1 takes prioritised speech, and speaker 2 is fed only
 * control markers. A space-separated list of tracked tts ids in the local key store, guarded by
 * trackLock, links queued end markers to speak-end notices, and AudioFocusHelper requests or
 * abandons focus through bus timers. onCreate must run before messages arrive, because it builds
 * the speakers and their queues.
 */
package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.PlayerTopicUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.player.PlayerProxy;
import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.dm.local.DdsEventDispatcher;
import app.util.PriorityBlockingQueue;
import app.util.StringUtils;

public class PlayerNode extends BaseNode {

    /**
     * Priority values read from local_tts.speak.pcm: 0 goes to speaker 0, and 1, 2 and 3 go to
     * speaker 1 at queue priorities 2, 1 and 0.
     */
    private static final int OPTION_0 = 0;
    private static final int OPTION_1 = 1;
    private static final int OPTION_2 = 2;
    private static final int OPTION_3 = 3;

    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;

    private static final String	TAG = "PlayerNode";
    private static final String	IDLE_STATE = "idle";
    private static final String	BUSY_STATE = "busy";
    private static final String	WAIT_STATE = "wait";

    private static final String	MUTE_MODE = "mute";
    private static final String	UNMUTE_MODE = "unmute";

    /**
     * Control markers go into the same speaker queues as audio, always through writeDefault with
     * id "0" and focus "3", rather than acting on the track directly.
     */
    static final byte[]	STOP_BYTES = "STOP".getBytes();
    static final byte[]	STOP_WHEN_SPEAKING_BYTES = "STOP_WHENSPEAKING".getBytes();
    static final byte[]	STOP_THEN_START_BYTES = "STOP_THEN_START".getBytes();
    static final byte[]	URL_BYTES = "URL".getBytes();
    static final byte[]	ADJUST_BYTES = "ADJUST".getBytes();

    /**
     * An empty chunk marks the end of one utterance: playPcm finds it with Arrays.equals and
     * finishes playback, and writePcm starts tracking the chunk's id when a zero-length chunk is
     * queued.
     */
    static final byte[]	EMPTY_BYTES = "".getBytes();

    /**
     * These apply when nothing is configured, but the constructor replaces usage and content type
     * with -1 when AUDIO_USAGE or CONTENT_TYPE is missing, and -1 turns the AudioAttributes path
     * off.
     */
    private static final int 	DEFAULT_STREAM_TYPE=AudioManager.STREAM_ALARM;
    private static final int 	DEFAULT_USAGE=AudioAttributes.USAGE_ALARM;
    private static final int 	DEFAULT_CONTENT_TYPE=AudioAttributes.CONTENT_TYPE_SONIFICATION;

    /**
     * FOCUS_NONE means no focus is held, and it is also passed to tryAbandonAudioFocus as a zero
     * delay; FOCUS_GAIN is likewise passed as a delay of 1.
     */
    private static final int 	FOCUS_NONE=0;
    private static final int 	FOCUS_GAIN=1;

    static int lastFocusChange = 1;

    /**
     * Set by Agent.setDDSMode (0 or 1); only 1, the normal TTS mode, plays audio in PlaybackLoop.
     */
    public static int debugLevel = 1;

    /**
     * Index order matters: adjustAudioFocusAndVolume treats a higher index as higher precedence
     * when it decides which speakers stay audible.
     */
    SpeakerTrack[] speakers = new SpeakerTrack[3];

    private int streamType = DEFAULT_STREAM_TYPE;
    int audioUsage = DEFAULT_USAGE;
    int contentType = DEFAULT_CONTENT_TYPE;

    private boolean enablePlayerOptimize = false;

    /**
     * -1 means the buffer is sized with getMinBufferSize; any other value read from
     * AUDIOTRACK_BUFFERSIZE is used as is.
     */
    private int audioTrackBufferSize = -1;

    /**
     * Shared by all speakers, though each speaker has its own track. It is cleared whenever a
     * track is flushed, reset or recreated, so that playPcm installs a fresh listener on the next
     * chunk while progress reporting is on.
     */
    AudioTrack.OnPlaybackPositionUpdateListener playbackPositionListener;
    Context context;

    /**
     * Full-scale volume for unmuted speakers; in mute mode setVolume replaces it with 0.
     */
    private float speakerVolume = Float.parseFloat("1.0");
    String speakerMode = UNMUTE_MODE;
    private String playerState = IDLE_STATE;
    /**
     * Topic whose messages play as default PCM on speaker 0. playerStop sets it to null, and after
     * that those messages match no branch of onMessage until playerStart("pcm", ...) sets it
     * again.
     */
    private String pcmTopic = "local_tts.pcm";
    /**
     * Largest number of bytes passed to a single AudioTrack.write; 0 or less writes each chunk in
     * one call.
     */
    private int writeOnceSize;
    private boolean enableFocus = true;
    private String shutupTopic;
    boolean isExternalFocus = false;
    volatile String externalFocusState = "abandon";

    AudioManager audioManager;
    private boolean useCustomTts;
    AudioFocusHelper audioFocusHelper;

    private boolean inDialog = false;
    boolean audioFocusHeld = false;
    private String dmRouter;


    long playBeforeTime = 0;
    /**
     * volatile because onMessage updates it while playPcm reads it when an utterance ends.
     */
    private volatile long playAfterTime = 0;
    /**
     * "comm" for ordinary dialogs. A dialog start whose custom dialog_type is "delay" sets
     * "delay", and the next sys.tts.begin moves it on to "comm_wait_request_focus".
     */
    String dialogType = "comm";

    boolean ttsIdle = true;
    /**
     * PCM bytes received for the current utterance. It is counted only while processEnable is on,
     * is reset by sys.tts.begin, and is divided in playPcm to report progress.
     */
    int currentPcmSize = 0;
    private boolean processEnable = false;
    /**
     * Frames between playback position notifications; playPcm also uses it as the unit of the
     * progress value.
     */
    int processPeriod = 480;

    /**
     * Serialises startTtsTrack and stopTtsTrack, which both read, modify and write the
     * speaking_ttsid key; without it, an append and a removal could overwrite each other.
     */
    private final Object trackLock = new Object();


    boolean useExternalFocus;

    /**
     * Comes from END_SKILL_NEED_ABANDON_AUDIO_FOCUS; when false, sys.dialog.endSkillDm leaves
     * inDialog set and writes no ADJUST marker.
     */
    private boolean endSkillNeedAbandonFocus= true;
    /**
     * 需要订阅的主题列表
     */
    private String[] subscribeTopics = {
            "local_tts.speak.pcm",
            "local_tts.pcm",
            "local_tts.speak.url",
            "local.tips.pcm",
            "sys.dialog.start",
            "sys.dialog.end",
            "player.ctrl",
            "command://sys.tts.setstream",
            "command://sys.tts.setusage",
            "player.enable_focus",
            "player.after.time",
            "avatar.standby",
            "sys.dialog.endSkillDm",
            "sys.dialog.continue",
            "player.setvolume",
            "player.enable_process",
            "audio.focus.callback",
            "command://sys.tts.setspeaker",
            "command://sys.tts.setmode",
            "sys.tts.begin",
    };


    /**
     * 需要发送CALL的主题列表
     */
    private String[] callTopics = {
            "/local_player/start",
            "/local_player/stop",
            "/local_player/stop_then_start",
            "/local_player/stop_whenspeaking",
    };


    /**
     * Every configuration value is read once, here; later changes arrive only through bus topics.
     * A non-numeric value for a numeric key makes Integer.parseInt or Long.parseLong throw out of
     * the constructor.
     */
    public PlayerNode(Context context, DDSConfig ddsConfig) {
        this.context = context;

        writeOnceSize = ddsConfig.getIntConfig("PLAYER_AUDIO_TRACK_WRITE_ONCE_SIZE", 0);

        streamType = getConfigInt(ddsConfig, "STREAM_TYPE", DEFAULT_STREAM_TYPE);

        String config = ddsConfig.getConfig("END_SKILL_NEED_ABANDON_AUDIO_FOCUS");
        // An empty value or "true" keeps focus abandoning at endSkillDm; any other value turns it
        // off.
        endSkillNeedAbandonFocus = (TextUtils.isEmpty(config)
                || TextUtils.equals(config, "true")) ? true : false;

        // Both fall back to -1, so unless AUDIO_USAGE and CONTENT_TYPE are both set, tracks are
        // built from the legacy stream type.
        audioUsage = getConfigInt(ddsConfig, "AUDIO_USAGE", -1);
        contentType = getConfigInt(ddsConfig, "CONTENT_TYPE", -1);
        audioTrackBufferSize = getAudioTrackBufferSize(ddsConfig);
        shutupTopic = getShutupTopic(ddsConfig);

        // The focus helper must use the stream the tracks will play on. With attributes, that is
        // the stream mapped from the usage: for example USAGE_MEDIA gives STREAM_MUSIC.
        if(isAudioAttributesSupported()){
            audioFocusHelper= new AudioFocusHelper(getStreamType(audioUsage));
        }else{
            audioFocusHelper= new AudioFocusHelper(streamType);
        }

        dmRouter = getDmRouter(ddsConfig);
        useExternalFocus = isExternalFocusMode(ddsConfig);

        playBeforeTime = getBeforeTime(ddsConfig);
        playAfterTime = getAfterTime(ddsConfig);

        // Empties the tracked-id list at construction, so ids from an earlier run are never
        // reported as speaking.
        LocalKeysStore.getInstance().saveKey("/local_keys/speaking_ttsid", "", false);

        enablePlayerOptimize = TextUtils.equals(ddsConfig.getConfig("ENABLE_PLAYER_OPTIMIZE"), "true");

        // In external TTS mode, URL speech is dropped whenever TTS_EXTERNAL_AUDIO_ENABLE is on.
        useCustomTts = "external".equals(ddsConfig.getConfig("TTS_MODE"));
    }

    /**
     * 被动CALL通信，client->local_player，如local_client调用local_player的stop服务实现对local_player服务端停止的调用
     */
    @Override
    public BusClient.RPCResult onCall(String topic, byte[]... params) {
        // Every handled call returns null; only an unknown topic gets an RPCResult carrying "not
        // implement".
        switch (topic) {
            case "/local_player/start": {
                // start needs a type and a value, such as "url" with an address or "pcm" with a
                // topic name; with fewer parameters nothing changes.
                if(params.length < 2) {
                    Logger.logFatalObjects(TAG,"invalid arg for ",topic);
                    return null;
                }
                String paramType = new String(params[0]);
                String paramValue = new String(params[1]);
                playerStart(paramType, paramValue);
                return null;
            }

            case "/local_player/stop": {
                // The three stop calls differ only in the marker written to speaker 0 after its
                // queue is cleared.
                playerStop("stop");
                return null;
            }

            case "/local_player/stop_whenspeaking": {
                playerStop("stop_whenspeaking");
                return null;
            }


            case "/local_player/stop_then_start": {
                playerStop("stop_then_start");
                return null;
            }

        }

        return new BusClient.RPCResult(null, "not implement");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the audio service is fetched before any speaker starts.
        initAudioManager();
        String speaker = LocalKeysStore.getInstance().getString("/local_keys/cloudtts/speaker", "");
        String ttsMode = LocalKeysStore.getInstance().getString("/local_keys/cloudtts/mode", "cloud");
        // The sample rate comes from the persisted speaker JSON: "sampleRate" in cloud mode,
        // "localSampleRate" otherwise, and 16000 when the key is missing or the JSON does not
        // parse.
        int sampleRate = 16000;
        if (!TextUtils.isEmpty(speaker)) {
            try {
                JSONObject object = new JSONObject(speaker);
                if (ttsMode.equals("cloud")) {
                    sampleRate = object.optInt("sampleRate", 16000);
                } else {
                    sampleRate = object.optInt("localSampleRate", 16000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // play() creates the queue and starts the thread, so a speaker keeps writes only after
        // this loop; writePcm drops data while ttsQueue is null. setVolume has no effect at this
        // point, because no AudioTrack exists until the first chunk is played.
        for (int i = 0; i < speakers.length; i++) {
            speakers[i] = new SpeakerTrack(i == 0, StringUtils.concat("speaker-", i));
            speakers[i].play();
            speakers[i].setVolume(speakerVolume);
            speakers[i].setSampleRate(sampleRate);
        }
    }

    @Override
    public void onDestroy() {
        // Each speaker's thread is joined and interrupted before its track and URL player are
        // freed.
        for (int i = 0; i < speakers.length; i++) {
            if (speakers != null && speakers[i] != null) {
                speakers[i].release();
                //停止并释放
                speakers[i].resetPlayer();
            }
        }

        if (audioFocusHelper != null) {
            // A delay of 0 makes the abandon timer fire at once.
            audioFocusHelper.tryAbandonAudioFocus(FOCUS_NONE);
        }

        // Publishes speak-end for every id still tracked, so listeners waiting on those ids get
        // their notice.
        stopSpeakingTracks();
        super.onDestroy();
    }

    @Override
    public void onExit() {
        super.onExit();
        //退出节点，要清除节点关注的主题
        if (bc != null) {
            //取消订阅
            bc.unsubscribe(subscribeTopics);
            // shutupTopic is kept apart from the array because it depends on TTS_MODE.
            bc.unsubscribe(shutupTopic);

            //取消订阅CALL
            bc.unsubscribeCall(callTopics);
        }
    }

    //加入LocalBus时回调
    @Override
    public void onJoin() {
        // 更新播放器状态为IDLE
        updateState(IDLE_STATE);

        //订阅默认TTSPlayer软件通道上的主题
        bc.subscribe(subscribeTopics);
        bc.subscribe(shutupTopic);

        //订阅CALL
        bc.subscribeCall(callTopics);
        // Publishes speak-end for ids still tracked before playback starts again; playerStart then
        // re-arms the default PCM topic and moves the state to busy.
        stopSpeakingTracks();
        playerStart("pcm", "local_tts.pcm");
        super.onJoin();
    }

    /**
     * 处理各种订阅到的主题的消息
     */
    @Override
    public void onMessage(String topic, Object... params) throws Exception {
        String ttsId = "";
        Logger.logSampledDefault(Logger.getCallerTag(),TAG, "topic =", topic);
        // waiting for LocalTTS write pcm bytes to LocalPlayer
        // message from  local tts node
        if (topic.equals(pcmTopic)) {
            // Without a JSON second parameter the id is "0", which the tracking methods ignore.
            if (params.length > 1) {
                JSONObject jsonObject = (JSONObject) params[1];
                ttsId = jsonObject.optString("ttsId");
            } else {
                ttsId = "0";
            }
            if (processEnable) {
                currentPcmSize = currentPcmSize + ((byte[]) params[0]).length;
            }
            Logger.logSampledDefault(Logger.getCallerTag(),TAG, topic, " speaker[", 0, "] write pcm =", params.length, ", ttsId =", ttsId);
            CostTimeTracker.getInstance().ttsTracker.logPlayStart(ttsId);
            // On this topic, an empty byte array in params[0] is the end of an utterance;
            // writeWithId queues it as the end marker.
            speakers[0].writeWithId(((byte[]) params[0]), ttsId.getBytes());
        } else if (topic.equals("local.tips.pcm")) {
            JSONObject jsonObject = (JSONObject) params[1];
            ttsId = jsonObject.optString("ttsId");
            Logger.logSampledDefault(Logger.getCallerTag(),TAG, "LocalTipsPcm pcm =", ((byte[]) params[0]).length, ", ttsId =", ttsId);
            // Each tips message is a whole utterance: its audio is followed at once by an end
            // marker. Without an id both go out under "0", so nothing is tracked.
            if (TextUtils.isEmpty(ttsId)) {
                speakers[0].writeDefault(((byte[]) params[0]));
                speakers[0].writeDefault(EMPTY_BYTES);
            } else {
                speakers[0].writeWithId(((byte[]) params[0]), ttsId.getBytes());
                speakers[0].writeWithId(EMPTY_BYTES, ttsId.getBytes());
            }
        } else if ("local_tts.speak.pcm".equals(topic)) {
            JSONObject jsonObj = (JSONObject) params[1];
            // Priority arrives as a string. The audiofocus value becomes the chunk priority, which
            // playPcm later passes on as a gain type; an empty value becomes 3.
            int priority = Integer.parseInt(jsonObj.optString("priority"));
            ttsId = jsonObj.optString("ttsId");
            String audiofocus = jsonObj.optString("audiofocus");
            Logger.logSampledDefault(Logger.getCallerTag(),TAG, topic, ", priority =", priority, ", ttsId =", ttsId, ", audiofocus =", audiofocus);
            if (processEnable) {
                currentPcmSize = ((byte[]) params[0]).length + currentPcmSize;
            }

            Logger.logSampledDefault(Logger.getCallerTag(),TAG, topic, " currentTTSPCMSize =", currentPcmSize);
            switch (priority) {
                case OPTION_0:
                    speakers[0].writeWithId(((byte[]) params[0]), ttsId.getBytes());
                    break;
                case OPTION_1:
                    speakers[1].writePcm(((byte[]) params[0]), ttsId.getBytes(), audiofocus.getBytes(), 2);
                    break;
                case OPTION_2:
                    speakers[1].writePcm(((byte[]) params[0]), ttsId.getBytes(), audiofocus.getBytes(), 1);
                    break;
                case OPTION_3:
                    speakers[1].writePcm(((byte[]) params[0]), ttsId.getBytes(), audiofocus.getBytes(), 0);
                    break;
                default:
                    speakers[1].writePcm(((byte[]) params[0]), ttsId.getBytes(), audiofocus.getBytes(), 2);
                    break;
            }
            Logger.logSampledDefault(Logger.getCallerTag(),TAG, topic, ", speaker[", priority, "] write pcm =", ((byte[]) params[0]).length, ", ttsId =", ttsId);
        } else if ("local_tts.speak.url".equals(topic)) {
            if (useCustomTts) {
                if (PlayerConfig.getInstance().getBooleanConfig("TTS_EXTERNAL_AUDIO_ENABLE")) {
                    return;
                }
            }
            JSONObject jsonObj = (JSONObject) params[0];
            Logger.logInfoObjects(TAG, topic, " ", jsonObj.toString());
            String url = jsonObj.optString("audioUrl");
            ttsId = jsonObj.optString("ttsId");
            int priority = Integer.parseInt(jsonObj.optString("priority"));
            // Only priority 0 URLs are played, on speaker 0; URLs with any other priority are
            // dropped.
            switch (priority) {
                case OPTION_0:
                    speakers[0].enqueueUrl(url, ttsId.getBytes(), null, 2);
                    break;
                default:
                    break;
            }
        } else if (topic.equals(shutupTopic)) {
            JSONObject shutupObject = (JSONObject) params[0];
            ttsId = shutupObject.optString("ttsId");
            Logger.logDebugObjects(TAG, topic, " ttsId =", ttsId);

            // Without an id, each of speakers 0 and 1 that is playing drops its queue and gets a
            // STOP marker, and then every tracked id is ended. With an id, only that utterance is
            // removed from both speakers.
            if (TextUtils.isEmpty(ttsId)) {
                if (speakers[0].isPlaying()) {
                    speakers[0].clearQueue();
                    speakers[0].writeDefault(STOP_BYTES);
                }
                if (speakers[1].isPlaying()) {
                    speakers[1].clearQueue();
                    speakers[1].writeDefault(STOP_BYTES);
                }
                stopSpeakingTracks();
            } else {
                speakers[0].shutup(ttsId);
                speakers[1].shutup(ttsId);
            }
        } else if (topic.equals("sys.dialog.start") || topic.equals("sys.dialog.continue")) {
            Logger.logInfoObjects(TAG, topic);
            if (isPartnerRouter()) {
                Logger.logInfoObjects(TAG, "dm router is partner, ignore: ", topic);
                return;
            }
            // The reset happens before the wakeup check, so even a wakeup-caused start that is
            // then ignored clears the dialog type and the external focus state.
            dialogType = "comm";

            externalFocusState = "abandon";
            Logger.logDebugObjects(TAG, "reset dialog type for new dialog : ", dialogType, ", reset mExternalFocusState for new dialog : ", externalFocusState);

            if ((params != null) && (params.length >= 1)) {
                JSONObject jsonObject = (JSONObject) params[0];
                Logger.logDebugObjects(TAG, topic, " == ", jsonObject.toString());
                String reason = jsonObject.optString("reason", "");
                if ("wakeup.command".equals(reason) || "wakeup.hotword".equals(reason)) {
                    Logger.logInfoObjects(TAG, "wakeup command or hotword causes dialog start, ignore");
                    return;
                }
                JSONObject customObject = jsonObject.optJSONObject("custom");
                if (customObject != null) {
                    String dialogTypeNew = customObject.optString("dialog_type");
                    if (TextUtils.equals(dialogTypeNew, "delay")) {
                        dialogType = dialogTypeNew;
                        Logger.logDebugObjects(TAG, "special mDialogType =", dialogType);
                    }
                }
            }
            // The focus and volume change goes through speaker 2's queue as an ADJUST marker
            // rather than calling adjustAudioFocusAndVolume directly.
            inDialog = true;
            Logger.logDebugObjects(TAG, topic, "write ADJUST");
            speakers[2].writeDefault(ADJUST_BYTES);
        } else if (topic.equals("sys.dialog.end") || topic.equals("avatar.standby") || topic.equals("sys.dialog.endSkillDm")) {
            Logger.logInfoObjects(TAG, topic);
            if (isPartnerRouter()) {
                Logger.logInfoObjects(TAG, "dm router is partner, ignore: ", topic);
                return;
            }
            // With the option off, only endSkillDm is ignored; sys.dialog.end and avatar.standby
            // still end the dialog.
            if (!endSkillNeedAbandonFocus && topic.equals("sys.dialog.endSkillDm")) {
                Logger.logInfoObjects(TAG, "user mEndSkillNeedAbandonAudioFocus = false, return... ");
                return;
            }
            inDialog = false;
            speakers[2].writeDefault(ADJUST_BYTES);
        } else if ("player.ctrl".equals(topic)) {

            JSONObject ctrlObj = (JSONObject) params[0];
            String playerCtrl = ctrlObj.optString("ctrl");
            String paramType = ctrlObj.optString("type");
            String paramValue = ctrlObj.optString("name");
            ttsId = ctrlObj.optString("ttsId");
            Logger.logDebugObjects(TAG, topic, "=", ctrlObj.toString());
            if (playerCtrl.equals("start")) {
                // customFeed runs after playerStart, so for a "pcm" start the fed topic already
                // equals the new pcmTopic.
                playerStart(paramType, paramValue);
                customFeed(ttsId, paramValue);
            } else if (playerCtrl.equals("stop") || playerCtrl.equals("stop_whenspeaking") || playerCtrl.equals("stop_then_start")) {
                playerStop(playerCtrl);
            } else {
                Logger.logInfoObjects(TAG, "Unsupported player ctrl");
            }

        } else if (topic.equals("command://sys.tts.setstream")) {
            JSONObject jsonObject = (JSONObject) params[0];
            int newStreamType = jsonObject.optInt("streamType", streamType);
            Logger.logDebugObjects(TAG, topic, ", dataObj =", jsonObject.toString());
            if (streamType == newStreamType) {
                Logger.logInfoObjects(TAG, "stream type no changed, ignore");
            } else {
                // On a real change, all three speakers are stopped, focus is released with delay
                // 1, tracked ids are ended and the focus helper is rebuilt. resetPlayer drops each
                // track, so the next chunk recreates it on the new stream.
                for (int i = 0; i < speakers.length; i++) {
                    speakers[i].clearQueue();
                    speakers[i].writeDefault(STOP_BYTES);
                }
                //释放焦点
                audioFocusHelper.tryAbandonAudioFocus(FOCUS_GAIN);
                stopSpeakingTracks();

                streamType = newStreamType;
                audioFocusHelper = new AudioFocusHelper(streamType);
                for (int i = 0; i < speakers.length; i++) {
                    speakers[i].resetPlayer();
                }
            }

        } else if ("command://sys.tts.setusage".equals(topic)) {
            // Ignored when the attributes path is off, which is below API 26 or when usage and
            // content type were never configured.
            if (isAudioAttributesSupported()) {

                JSONObject jsonObject = (JSONObject) params[0];
                Logger.logDebugObjects(TAG, topic, ", jsonObject =", jsonObject.toString());
                int newAudioUsage = jsonObject.optInt("usage", audioUsage);
                int newContentType = jsonObject.optInt("contentType", contentType);

                if (contentType == newContentType && audioUsage == newAudioUsage) {
                    Logger.logInfoObjects(TAG, "contentType & usage no changed, ignore");
                } else {
                    for (int i = 0; i < speakers.length; i++) {
                        speakers[i].clearQueue();
                        speakers[i].writeDefault(STOP_BYTES);
                    }

                    // Delay FOCUS_GAIN + 1, which is 2; otherwise the same teardown as a stream
                    // change, followed by a helper built on the stream mapped from the new usage.
                    audioFocusHelper.tryAbandonAudioFocus(FOCUS_GAIN + 1);
                    stopSpeakingTracks();

                    contentType = newContentType;
                    audioUsage = newAudioUsage;

                    audioFocusHelper = new AudioFocusHelper(getStreamType(newAudioUsage));
                    for (int i = 0; i < speakers.length; i++) {
                        speakers[i].resetPlayer();
                    }
                }

            }
        } else if (topic.equals("player.enable_focus")) {
            JSONObject jsonObject = (JSONObject) params[0];
            Logger.logDebugObjects(TAG, topic, ", dataObj =", jsonObject.toString());
            // A missing "enable" reads as false; after that, both request and abandon return
            // without scheduling timers.
            enableFocus = jsonObject.optBoolean("enable");
        } else if (topic.equals("player.after.time")) {
            JSONObject jsonObject = (JSONObject) params[0];
            // A missing afterTime keeps the current value, so the change check below treats it as
            // unchanged.
            long timeAfter = jsonObject.optLong("afterTime", playAfterTime);
            Logger.logDebugObjects(TAG, "set play after time is ->", timeAfter);
            if (playAfterTime == timeAfter) {
                Logger.logInfoObjects(TAG, "play after time no changed, ignore");
            } else {
                playAfterTime = timeAfter;
            }

        } else if (TextUtils.equals(topic, "sys.tts.end") || TextUtils.equals(topic, "sys.tts.error")) {
            // These three topics are subscribed only while progress reporting is on; see
            // player.enable_process.
            ttsIdle = true;
        } else if (TextUtils.equals(topic, "sys.tts.begin")) {
            Logger.logDebugObjects(TAG, topic);
            ttsIdle = false;
            // A new utterance restarts the byte count that the progress value is based on.
            currentPcmSize = 0;
            if (TextUtils.equals("delay", dialogType)) {
                Logger.logDebugObjects(TAG, "qsg delay dialog ", dialogType);
                dialogType = "comm_wait_request_focus";
                Logger.logDebugObjects(TAG, "reset dialog type :: ", dialogType);
            }
        } else if (TextUtils.equals(topic, "player.enable_process")) {
            try {
                JSONObject jsonObject = (JSONObject) params[0];
                Logger.logDebugObjects(TAG, topic, ", jsonObject =", jsonObject.toString());
                processEnable = "true".equals(jsonObject.getString("enable"));
                if (bc != null) {
                    if (processEnable) {
                        bc.subscribe("sys.tts.end", "sys.tts.error", "sys.tts.begin");
                    } else {
                        bc.unsubscribe("sys.tts.end", "sys.tts.error", "sys.tts.begin");
                    }
                }
            } catch (NumberFormatException e) {
                Logger.logFatalObjects(TAG, "set process enable error");
            }
        } else if (topic.equals("player.setvolume")) {
            // 初始化和清除播放时调节音量，分为是否静音，如需其他比例，请修改speakerVolume的值
            Logger.logInfoObjects(TAG, "", topic, "  param: ", params[0]);
            if (speakers == null || speakers.length < 1) {
                return;
            }
            JSONObject jsonObject = (JSONObject) params[0];
            speakerMode = jsonObject.optString("player_mode");
            Logger.logInfoObjects(TAG, "speaker_mode  :", speakerMode, ",mSpeakers.length =", speakers.length);
            int size = speakers.length;
            // The loop stops at index 1, so speaker 0 keeps its volume. The flag makes tracks
            // created later, or playing their next chunk, pick up the mode.
            for (int i = size - 1; i > 0; i--) {
                speakers[i].setVolume(TextUtils.equals(speakerMode, MUTE_MODE) ? 0.0F : speakerVolume);
            }
            //标记音量变化了，下次play的时候，重新调整
            for (SpeakerTrack s : speakers) {
                s.modeChanged = true;
            }
        } else if (TextUtils.equals(topic, "audio.focus.callback")) {
            Logger.logDebugObjects(TAG, "topic : ", topic);
            // Once set, it stays true; playPcm abandons focus after a private utterance only when
            // this is set and external focus mode is on.
            isExternalFocus = true;
        } else if (TextUtils.equals(topic, "command://sys.tts.setspeaker")) {
            JSONObject speaker = (JSONObject) params[0];
            String ttsMode = LocalKeysStore.getInstance().getString("/local_keys/cloudtts/mode", "cloud");
            // The new speaker is persisted before the rate is applied, so onCreate uses it on the
            // next start. The mode used is the stored one.
            LocalKeysStore.getInstance().saveKey("/local_keys/cloudtts/speaker", speaker, true);
            if (speakers == null || speakers.length < 1) {
                return;
            }

            int sampleRate = 16000;
            if (ttsMode.equals("cloud")) {
                sampleRate = speaker.optInt("sampleRate", 16000);
            } else {
                sampleRate = speaker.optInt("localSampleRate", 16000);
            }
            Logger.logDebugObjects(TAG, "topic : ", topic, ", sampleRate =", sampleRate, ", ttsMode =", ttsMode);
            for (SpeakerTrack s : speakers) {
                s.setSampleRate(sampleRate);
            }
        } else if (TextUtils.equals(topic, "command://sys.tts.setmode")) {
            JSONObject ttsMode = (JSONObject) params[0];
            // The mode from this message chooses the rate key but is not persisted here.
            String mode = ttsMode.optString("value", "cloud");
            String speaker = LocalKeysStore.getInstance().getString("/local_keys/cloudtts/speaker", "");
            int sampleRate = 16000;
            if (!TextUtils.isEmpty(speaker)) {
                try {
                    JSONObject object = new JSONObject(speaker);
                    if (mode.equals("cloud")) {
                        sampleRate = object.optInt("sampleRate", 16000);
                    } else {
                        sampleRate = object.optInt("localSampleRate", 16000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.logDebugObjects(TAG, "topic : ", topic, " sampleRate ", sampleRate, " ttsMode ", mode);
            if (speakers == null || speakers.length < 1) {
                return;
            }

            // setSampleRate only records the rate. playPcm applies it to an existing track on its
            // next chunk through setPlaybackRate, and new tracks are built with it.
            for (int i = 0; i < speakers.length; i++) {
                speakers[i].setSampleRate(sampleRate);
            }
        }
    }

    @Override
    public synchronized boolean start() {
        // Always returns false, whether or not the node was started.
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    private void stopSpeakingTracks() {
        Logger.logDebugObjects(TAG, "checkTtsOnTrack...");
        // The key holds ids separated by single spaces with a trailing space, as in "12 34 ";
        // split gives "12" and "34", and each is ended through stopTtsTrack.
        String ttsIds = LocalKeysStore.getInstance().getString("/local_keys/speaking_ttsid");
        if (ttsIds.length() != 0) {
            String[] idArr = ttsIds.split(" ");
            for (String id : idArr) {
                stopTtsTrack(id);
            }
        }
    }

    private void initAudioManager() {
        Logger.logDebugObjects(TAG, "initAudioManager start... ");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final CountDownLatch latch = new CountDownLatch(1);
        // Only when the service was not returned on this thread: fetching it is posted to the main
        // looper, and this thread blocks on the latch, which is handed to the posted task.
        if (audioManager == null) {
            // 在主线程中获取AudioManager
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new AudioManagerInitTask(this, latch));
            try {
                latch.await();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }

        }
        Logger.logDebugObjects(TAG, "initAudioManager success... ");
    }

    private boolean isPartnerRouter() {
        // Partner routing turns the dialog start and end topics into no-ops.
        return "partner".equals(dmRouter);
    }

    private String getShutupTopic(DDSConfig ddsConfig) {
        String topic;
        if (TextUtils.equals(ddsConfig.getConfig("TTS_MODE"), "external")) {
            topic = "shutup";
        } else {
            topic = "shutup_tts";
        }
        Logger.logDebugObjects(TAG, "getShutupTopic -> ", topic);
        return topic;
    }

    private long getAfterTime(DDSConfig ddsConfig) {
        String value = ddsConfig.getConfig("TTS_PLAY_AFTER_TIME");
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return 0L;
    }

    private long getBeforeTime(DDSConfig ddsConfig) {
        String value = ddsConfig.getConfig("TTS_PLAY_BEFORE_TIME");
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return 0L;
    }

    private String getDmRouter(DDSConfig ddsConfig) {
        String value = ddsConfig.getConfig("DM_ROUTER");
        // Missing means "internal"; other values are lower-cased, so "Partner" also matches.
        if (TextUtils.isEmpty(value)) {
            return "internal";
        }
        return value.toLowerCase();
    }

    void adjustAudioFocusAndVolume(int ttsGainType) {
        Logger.logDebugObjects(TAG, "adjustAudioFocusAndVolume ttsGainType =", ttsGainType);
        boolean dialog = inDialog;
        boolean speaking = false;
        // 对话中或更高优先级的speaker在播放时，其余speaker静音
        for (int i = speakers.length - 1; i > 0; i--) {
            if (!dialog && !speaking) {
                speakers[i].setVolume(speakerVolume);
            } else {
                speakers[i].setVolume(0.0F);
            }
            if (speakers[i].isPlaying()) {
                speaking = true;
            }
        }
        // During a dialog, speaker 0 is set to full volume while speakers 1 and 2 are muted.
        if (dialog) {
            speakers[0].setVolume(speakerVolume);
        }

        // During a dialog the gain type is forced to transient exclusive on API 19 and up, or
        // transient below that. When a speaker is playing, the caller's type is kept. Otherwise
        // focusHelper stays null, the identity check below fails, and focus is abandoned with
        // delay 190.
        AudioFocusHelper focusHelper = null;
        if (dialog) {
            focusHelper = audioFocusHelper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ttsGainType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
            } else {
                ttsGainType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            }
        } else if (speaking) {
            focusHelper = audioFocusHelper;
        } else {
            ttsGainType = FOCUS_NONE;
        }
        Logger.logDebugObjects(TAG, "mAudioFocus == audioFocus", audioFocusHelper == focusHelper);
        AudioFocusHelper current = audioFocusHelper;
        if (current != null) {
            if (current == focusHelper) {
                current.tryRequestAudioFocus(ttsGainType);
            } else {
                current.tryAbandonAudioFocus(190);
            }
            Logger.logDebugObjects(TAG, "aios audio - speaking: ", speaking, ", incoming:", ", music: ",
                    audioFocusHelper.getGainType(), ", isInDialog: ", inDialog);
        }
    }

    /**
     * Whether the space-ended id list holds ttsId as a whole id, so "12" is not found in "112 ".
     */
    private static boolean isTracked(String ttsIds, String ttsId) {
        return (" " + ttsIds).contains(" " + ttsId + " ");
    }

    /**
     * Example: with the list "12 34 " and id "12", the id is found, "12 " is removed to leave "34
     * ", the key is persisted and speak-end is published. Ids "0" and "-1" are never tracked.
     */
    private void stopTtsTrack(String ttsId) {
        synchronized (trackLock) {
            Logger.logDebugObjects(TAG, "stopTtsTrack ttsid = ", ttsId);
            if (!ttsId.equals("0") && !ttsId.equals("-1")) {
                String ttsIds = LocalKeysStore.getInstance().getString("/local_keys/speaking_ttsid");
                Logger.logDebugObjects(TAG, "stopTtsTrack ttsIds = ", ttsIds);
                if (ttsIds.length() != 0 && isTracked(ttsIds, ttsId)) {
                    Logger.logInfoObjects(TAG, "[stopTtsTrack] ttsId:", ttsId, " un-track and notify");
                    String newTtsIds = (" " + ttsIds).replace(" " + ttsId + " ", " ").substring(1);
                    LocalKeysStore.getInstance().saveKey("/local_keys/speaking_ttsid", newTtsIds, false);
                    Logger.logInfoObjects(TAG, "stopTtsTrack ttsIds = ", newTtsIds);
                    if (bc != null) {
                        PlayerTopicUtil.publishSpeakEnd(bc, ttsId);
                    }
                    return;
                }
                Logger.logInfoObjects(TAG, "[stopTtsTrack] ttsId:", ttsId, "is not on track");
                return;
            }
            Logger.logDebugObjects(TAG, "[stopTtsTrack] ttsId:", ttsId, " invalid");
        }
    }

    /**
     * Locks the node rather than trackLock and leaves the list unchanged: it only publishes player
     * end with reason 1, and only outside a dialog.
     */
    synchronized void playerEndIfTracked(String ttsId) {
        Logger.logDebugObjects(TAG, "stopTtsTrack2 ttsid = ", ttsId);
        if (!ttsId.equals("0") && !ttsId.equals("-1")) {
            String ttsIds = LocalKeysStore.getInstance().getString("/local_keys/speaking_ttsid");
            Logger.logDebugObjects(TAG, "stopTtsTrack2 ttsIds = ", ttsIds);
            if (ttsIds.length() != 0 && isTracked(ttsIds, ttsId)) {
                if (!inDialog) {
                    playerEnd(ttsId, 1);
                }
            } else {
                Logger.logInfoObjects(TAG, "[stopTtsTrack2] ttsId:", ttsId, "is not on track");
            }
            return;
        }
        Logger.logDebugObjects(TAG, "[stopTtsTrack2] ttsId:", ttsId, " invalid");
    }

    /**
     * Appends "id " only when "id " is not already present, keeping the trailing-space format that
     * stopTtsTrack removes from. For example, "" with id 12 becomes "12 ".
     */
    private void startTtsTrack(String ttsId) {
        synchronized (trackLock) {
            Logger.logDebugObjects(TAG, "startTtsTrack ttsId = ", ttsId);
            if (!ttsId.equals("0") && !ttsId.equals("-1")) {
                String ttsIds = LocalKeysStore.getInstance().getString("/local_keys/speaking_ttsid");
                if (!isTracked(ttsIds, ttsId)) {
                    String newTtsIds = ttsIds + ttsId + " ";
                    LocalKeysStore.getInstance().saveKey("/local_keys/speaking_ttsid", newTtsIds, false);
                    Logger.logInfoObjects(TAG, "startTtsTrack ttsIds = ", newTtsIds);
                } else {
                    Logger.logInfoObjects(TAG, "[startTtsTrack] ttsId:", ttsId, "is already on track");
                }
                return;
            }
            Logger.logDebugObjects(TAG, "[startTtsTrack] ttsId:", ttsId, " invalid");
        }
    }

    /**
     * Both types set the state to busy first. "url" queues the address on speaker 0 under id "0",
     * and "pcm" changes which topic feeds speaker 0.
     */
    private void playerStart(String type, String arg) {
        Logger.logDebugObjects(TAG, "onPlayerStart type = ", type, ", arg = ", arg);
        updateState(BUSY_STATE);
        if ("url".equals(type)) {
            speakers[0].enqueueUrl(arg, null, null, 2);
        } else if ("pcm".equals(type)) {
            pcmTopic = arg;
        } else {
            Logger.logFatalObjects(TAG, "invalid type: ", type);
        }
    }

    private void playerStop(String ctrl) {
        Logger.logDebugObjects(TAG, "onPlayerStop ctrl = ", ctrl);
        // With pcmTopic null, default PCM messages match no onMessage branch until the next start.
        updateState(IDLE_STATE);
        if (pcmTopic != null) {
            pcmTopic = null;
        }
        speakers[0].clearQueue();
        if (TextUtils.equals(ctrl, "stop_whenspeaking")) {
            speakers[0].writeDefault(STOP_WHEN_SPEAKING_BYTES);
        } else if (TextUtils.equals(ctrl, "stop_then_start")) {
            speakers[0].writeDefault(STOP_THEN_START_BYTES);
        } else {
            speakers[0].writeDefault(STOP_BYTES);
        }
    }

    /**
     * With optimisation on, feeds a 1024-byte blank buffer under ttsId back through onMessage on
     * topicName. For a pcm start that is the new pcmTopic, so speaker 0 gets 1024 bytes, 32 ms at
     * 16 kHz 16-bit mono.
     */
    private void customFeed(String ttsId, String topicName) throws Exception {
        Logger.logDebugObjects(TAG, "customFeed ttsId = ", ttsId, ",topicName = ", topicName, ",mEnablePlayerOptimize =", enablePlayerOptimize);
        if (!enablePlayerOptimize) {
            return;
        }
        onMessage(topicName, new byte[1024], base.outline.common.util.StringUtils.of("ttsId", ttsId));
    }

    /**
     * Publishes player begin and records "receive" in the trace; it touches no player state.
     */
    void playerBegin(String ttsId) {
        Logger.logWarnObjects(TAG, "playerStart, id =", ttsId);
        PlayerTopicUtil.publishPlayerBegin(bc, ttsId);
        DdsEventDispatcher.notifyPair("receive", ttsId);
    }

    /**
     * Reason 0 comes from playPcm's normal end and reason 1 from playerEndIfTracked.
     */
    void playerEnd(String ttsId, int reason) {
        Logger.logWarnObjects(TAG, "playerEnd, id =", ttsId);
        CostTimeTracker.getInstance().ttsTracker.logPlayEnd(ttsId);
        PlayerTopicUtil.publishPlayerEnd(bc, ttsId, reason);
        DdsEventDispatcher.notifyPair("callback", ttsId);
    }

    /**
     * Publishes only on a real change, so busy followed by busy is skipped. extras[1] carries the
     * tts id, and an extras[0] equal to STOP_WHEN_SPEAKING_BYTES changes the state without
     * publishing it.
     */
    void updateState(String state, byte[]... extras) {
        if (state.equals(playerState)) {
            Logger.logInfoObjects(TAG, "state is already ", playerState);
            return;
        }
        Logger.logInfoObjects(TAG, "updateState ", playerState, "-> ", state);
        playerState = state;
        if (extras != null && extras.length != 0 && Arrays.equals(extras[0], STOP_WHEN_SPEAKING_BYTES)) {
            Logger.logFatalObjects(TAG, "\u6ca1\u6709\u53d1\u9001 update state =>> ", state);
        } else if (bc != null) {
            String ttsId;
            if (extras != null && extras.length > 1) {
                ttsId = new String(extras[1]);
            } else {
                ttsId = "";
            }
            Logger.logDebugObjects(TAG, "updateState mState = ", playerState, ", ttsId = ", ttsId);
            PlayerTopicUtil.publishPlayerState(bc, playerState, ttsId);
        }
    }

    /**
     * Maps an AudioAttributes usage to a legacy stream. Usages not listed keep the current
     * streamType and log an error; accessibility returns 9 as written.
     */
    public int getStreamType(int usage) {

        int ttsTrackStreamType = streamType;

        switch (usage) {
            case AudioAttributes.USAGE_MEDIA:
                ttsTrackStreamType = AudioManager.STREAM_MUSIC;
                break;
            case AudioAttributes.USAGE_VOICE_COMMUNICATION:
                ttsTrackStreamType = AudioManager.STREAM_VOICE_CALL;
                break;
            case AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING:
                ttsTrackStreamType = AudioManager.STREAM_DTMF;
                break;
            case AudioAttributes.USAGE_ALARM:
                ttsTrackStreamType = AudioManager.STREAM_ALARM;
                break;
            case AudioAttributes.USAGE_NOTIFICATION:
                ttsTrackStreamType = AudioManager.STREAM_NOTIFICATION;
                break;
            case AudioAttributes.USAGE_NOTIFICATION_RINGTONE:
                ttsTrackStreamType = AudioManager.STREAM_RING;
                break;
            case AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY:
                ttsTrackStreamType = 9;
                break;
            case AudioAttributes.USAGE_ASSISTANCE_SONIFICATION:
                ttsTrackStreamType = AudioManager.STREAM_SYSTEM;
                break;
            default:
                Logger.logFatalObjects(TAG, "Invalid usage ", usage, " for AudioAttributes");
                break;
        }
        Logger.logDebugObjects(TAG, "getStreamType = ", Integer.valueOf(ttsTrackStreamType));
        return ttsTrackStreamType;
    }

    /**
     * An empty value gives -1, meaning the minimum buffer size; a non-numeric value throws.
     */
    private int getAudioTrackBufferSize(DDSConfig ddsConfig) {
        String bufferSize = ddsConfig.getConfig("AUDIOTRACK_BUFFERSIZE");
        if (!TextUtils.isEmpty(bufferSize)) {
            return Integer.parseInt(bufferSize);
        }
        return -1;
    }

    /**
     * Empty or missing gives defValue; any other value must parse as an int.
     */
    private int getConfigInt(DDSConfig ddsConfig, String key, int defValue) {
        String config = ddsConfig.getConfig(key);
        if (!TextUtils.isEmpty(config)) {
            return Integer.parseInt(config);
        }
        return defValue;
    }

    private boolean isAudioAttributesSupported() {
        // Needs an API level above N_MR1, and both usage and content type set to something other
        // than -1.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && audioUsage != -1 && contentType != -1;
    }

    private boolean isExternalFocusMode(DDSConfig ddsConfig) {
        String value = ddsConfig.getConfig("AUDIO_FOCUS_MODE");
        // Only the exact value "external" turns on external focus mode.
        if (value == null) {
            return false;
        }
        return value.equals("external");
    }

    @Override
    public String getName() {
        return "local_player";
    }

    /**
     * Owns one priority queue of PcmChunks, an AudioTrack created on demand, and a list of pending
     * URLs. Bus callbacks and the speaker's own thread both touch it: lock guards the URL list,
     * and playing is volatile.
     */
    class SpeakerTrack {
        final PlayerNode playerNode = PlayerNode.this;
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_PRIVATE = 1;
        private static final int TYPE_WAIT = 2;
        PriorityBlockingQueue<PcmChunk> ttsQueue;
        private int sampleRate = 16000;
        PriorityBlockingQueue.QueueCallback<PcmChunk> queueListener = new PcmEnqueueCallback(this);
        String name;
        String tag;
        Thread playThread = null;
        boolean isPrivate = false;
        volatile boolean playing = false;
        /**
         * Set by player.setvolume; playPcm reapplies the volume on this speaker's next chunk and
         * clears the flag. This also covers tracks that did not exist yet when the mode changed.
         */
        volatile boolean modeChanged = false;
        AudioTrack audioTrack = null;
        int totalSize = 0;
        long syncStartTime = 0;
        String currentTtsId = "-1";
        PlayerProxy urlPlayer = null;
        ArrayList<String> urlQueue = new ArrayList<String>();
        private final Object lock = new Object();

        public SpeakerTrack(boolean isPrivate, String name) {
            this.isPrivate = isPrivate;
            this.name = name;
            this.tag = StringUtils.builder("PlayerNode-").append(this.name).toString();
        }

        /**
         * Example: at 16 kHz, totalSize 64000 is 2000 ms of audio; if 1500 ms have passed since
         * syncStartTime, it sleeps 500 ms, and a negative result becomes 0.
         */
        private void sleepForSync() throws InterruptedException {
            // 2 bytes per frame at sampleRate: 16bit, mono
            long sleepTime = totalSize * 1000L / (sampleRate * 2) - (System.currentTimeMillis() - syncStartTime);
            Logger.logFatalObjects(tag, "sleep ", sleepTime, " ms for sync with onComplete");
            Thread.sleep(sleepTime > 0 ? sleepTime : 0);
        }

        /**
         * Drops audio already written but not yet heard while leaving the track running; the
         * listener is cleared so position callbacks start again fresh.
         */
        void flushTrack() {
            Logger.logDebugObjects(tag, "mAudioTrack flush...");
            if (audioTrack != null) {
                //flush只在暂停状态下生效
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();
            }
            playbackPositionListener = null;
        }

        /**
         * Always plays the head of urlQueue. The head is removed in releaseMediaPlayer, not here,
         * so the list stays non-empty while a URL plays and enqueueUrl only appends.
         */
        void playUrl() {
            Logger.logDebugObjects(tag, "playURL start");
            String url;
            synchronized (lock) {
                if (urlQueue.isEmpty()) {
                    return;
                }
                url = urlQueue.get(0);
            }
            urlPlayer = new PlayerProxy(context);

            if (isAudioAttributesSupported()) {
                urlPlayer.setAudioAttributes(audioUsage, contentType);
            } else {
                urlPlayer.setStreamType(streamType);
            }

            urlPlayer.prepare(url, new PlayerStateListener(this));
        }

        void resetHeadPosition() {
            // Head position reset is skipped on API 17; everywhere else the head goes back to 0
            // before release.
            if (Build.VERSION.SDK_INT == 17) {
                return;
            }
            audioTrack.setPlaybackHeadPosition(0);
        }

        public void play() {
            Logger.logDebugObjects(tag, "play...");
            // Must run before any write: writePcm drops data while ttsQueue is null.
            ttsQueue = new PriorityBlockingQueue<PcmChunk>(queueListener);
            playThread = new Thread(new PlaybackLoop(this), "dds-player-AudioTrack");
            playThread.start();
            Logger.logDebugObjects(tag, "play start...");
        }

        public void release() {
            Logger.logDebugObjects(tag, "release...");
            try {
                // Waits up to 100 ms for the thread to end, then interrupts it and clears and
                // signals the queue; any failure is only logged.
                playThread.join(100);//wait for thread die
                playThread.interrupt();
                ttsQueue.clear();
                ttsQueue.signal();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        /**
         * Failures while stopping are ignored, but the track is always nulled, so the next playPcm
         * builds a new track with the stream, usage and rate then in effect.
         */
        public synchronized void resetPlayer() {
            Logger.logDebugObjects(tag, "resetPlayer...");
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    resetHeadPosition();
                    audioTrack.release();

                } catch (Exception e) {
                } finally {
                    audioTrack = null;
                }
            }

            if (urlPlayer != null) {
                urlPlayer.stop();
                urlPlayer.release();
                urlPlayer = null;
            }
            playbackPositionListener = null;
        }

        public boolean isPlaying() {
            return playing;
        }

        void releaseMediaPlayer(String state) {
            Logger.logInfoObjects(tag, "releaseMediaPlayer : ", state);
            // Under lock so enqueueUrl sees a consistent list. Example: with A playing and B
            // queued, this removes A, finds B and writes a URL marker so B starts; with only A,
            // the list becomes empty and the next enqueueUrl writes its own marker. Only the
            // private speaker publishes state, adding currentTtsId for wait.
            synchronized (lock) {
                if (urlPlayer != null) {
                    urlPlayer.release();
                    urlPlayer = null;
                }
                playing = false;
                if (isPrivate) {
                    if (TextUtils.equals(state, WAIT_STATE)) {
                        updateState(state, "".getBytes(), currentTtsId.getBytes());
                    } else {
                        updateState(state);
                    }
                }

                if (!urlQueue.isEmpty()) {
                    urlQueue.remove(0);
                }

                if (!urlQueue.isEmpty()) {
                    Logger.logDebugObjects(tag, "URL continue");
                    writeDefault(URL_BYTES);
                }
            }
        }

        /**
         * Mute mode overrides the argument; nothing happens while no track exists.
         */
        public void setVolume(float speakerVolume) {
            if (audioTrack != null) {
                if (TextUtils.equals(speakerMode, MUTE_MODE)) {
                    speakerVolume = 0;
                }
                Logger.logInfoObjects(tag, "setVolume:  ", speakerVolume, "  speaker_mode : ", speakerMode);
                int ret = audioTrack.setStereoVolume(speakerVolume, speakerVolume);
                Logger.logInfoObjects(tag, "setVolume ret ", ret);
            }
        }

        public void setSampleRate(int sampleRate) {
            // Stores the rate only; existing tracks change rate on their next chunk in playPcm.
            if (sampleRate != this.sampleRate) {
                Logger.logSampledDefault(Logger.getCallerTag(),tag, "setFREQUENCY =", sampleRate, ", mUseCustomTts =", useCustomTts);
                this.sampleRate = sampleRate;
            }
        }

        /**
         * Clears pending audio and URLs alike, including the URL being played, so
         * releaseMediaPlayer then finds an empty list and starts nothing further.
         */
        public void clearQueue() {
            Logger.logDebugObjects(tag, "queue clear...");
            if (ttsQueue != null) {
                ttsQueue.clear();
            }

            if (urlQueue != null) {
                synchronized (lock) {
                    urlQueue.clear();
                }
            }
        }

        synchronized void playPcm(PcmChunk ttsPcm) throws Exception {

            Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM...");
            // Created on the first chunk after construction or reset, using the sample rate,
            // stream or attributes, and buffer size in effect at that moment.
            if (audioTrack == null) {

                Logger.logSampledDefault(Logger.getCallerTag(),tag, name, " mAudioTrack is null...");

                int bufferSize = 0;

                if (audioTrackBufferSize == -1) {
                    bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                } else {
                    bufferSize = audioTrackBufferSize;
                }

                Logger.logDebugObjects(tag, "bufferSize: ", bufferSize);
                if (isAudioAttributesSupported()) {
                    Logger.logSampledDefault(Logger.getCallerTag(),tag, name, " playPCM create AudioTrack 1");
                    audioTrack = new AudioTrack(new AudioAttributes.Builder()
                            .setUsage(audioUsage)
                            .setContentType(contentType)
                            .build(),
                            new AudioFormat.Builder()
                                    .setSampleRate(sampleRate)
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                    .build(),
                            bufferSize,
                            AudioTrack.MODE_STREAM,
                            AudioManager.AUDIO_SESSION_ID_GENERATE);

                } else {
                    Logger.logSampledDefault(Logger.getCallerTag(),tag, name, " playPCM create AudioTrack 2");
                    //创建播放器
                    audioTrack = new AudioTrack(streamType,
                            sampleRate,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize,
                            AudioTrack.MODE_STREAM);
                }
                audioTrack.play();
                playbackPositionListener = null;
            }

            try {
                //检测音频时间戳分界处播放位置
                Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM isProcessEnable =", processEnable);
                // One position listener is installed per track lifetime, tagged with the id of the
                // first chunk that arrives while none is set.
                if (processEnable) {
                    String mPcmTtsId = ttsPcm.ttsId;
                    if (playbackPositionListener == null) {
                        Logger.logDebugObjects(tag, "new mOnPlaybackPositionUpdateListener");
                        playbackPositionListener = new PlaybackPositionListener(this, mPcmTtsId);
                        audioTrack.setPositionNotificationPeriod(processPeriod);
                        audioTrack.setPlaybackPositionUpdateListener(playbackPositionListener);
                    }
                }
            } catch (Exception e) {
                //不用处理
            }

            if (modeChanged) {
                Logger.logDebugObjects(tag, "speaker_mode_changed !!!");
                setVolume(speakerVolume);
                modeChanged = false;
            }


            // Checked on every chunk, so a rate set through setSampleRate also reaches a track
            // that already exists.
            if (audioTrack.getPlaybackRate() != sampleRate) {
                Logger.logFatalObjects(tag, "playback rate is not 16KHz, reset");
                audioTrack.setPlaybackRate(sampleRate);
            }

            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                Logger.logDebugObjects(tag, "playPCM start audioTrack play...");
                audioTrack.play();
            }

            //声音播放结束标记
            if (Arrays.equals(ttsPcm.data, EMPTY_BYTES)) {

                Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM SPEAKER_CTRL_EOF...");

                // End of utterance: mark the speaker idle, wait until the written audio should
                // have been heard, report progress, stop and flush, reset counters, optionally
                // wait playAfterTime, then publish player end with reason 0.
                playing = false;
                sleepForSync();

                if (processEnable) {
                    // getAudioFormat returns the encoding constant ENCODING_PCM_16BIT, which is 2,
                    // so with a period of 480 the divisor is 960: 96000 bytes gives 100. Both
                    // progress fields get the same value.
                    int result = (currentPcmSize / (processPeriod * audioTrack.getAudioFormat()));
                    PlayerTopicUtil.publishPlayerProcess(bc, ttsPcm.ttsId, result, result, ttsIdle);
                }

                audioTrack.stop();
                audioTrack.flush();


                playbackPositionListener = null;
                totalSize = 0;


                Logger.logDebugObjects(tag, "waitingAfterTime =", playAfterTime);
                if (playAfterTime > 0) {
                    Thread.sleep(playAfterTime);
                }

                playerEnd(ttsPcm.ttsId, 0);

                Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM isPrivate =", isPrivate, ", mId =", ttsPcm.ttsId);
                // The private speaker, except for "tips" ids, publishes wait with currentTtsId and
                // keeps the id tracked. Other speakers, and tips, end their tracked id and
                // rebalance focus and volume, passing the chunk priority as the gain type.
                if (isPrivate && !ttsPcm.ttsId.equals("tips")) {
                    Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM update -> wait mCurTtsId =", currentTtsId);
                    updateState(WAIT_STATE, "".getBytes(), currentTtsId.getBytes());

                    if (useExternalFocus) {
                        if (isExternalFocus && !inDialog && audioFocusHelper != null) {
                            Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM tryAbandonAudioFocus...");
                            audioFocusHelper.tryAbandonAudioFocus(200);
                        }
                    }
                } else {
                    Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM stopTtsTrack mId =", ttsPcm.ttsId);
                    stopTtsTrack(ttsPcm.ttsId);
                    adjustAudioFocusAndVolume(ttsPcm.priority);
                }
            } else {
                //写入音频流
                totalSize += ttsPcm.size();
                Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM write size =", ttsPcm.size(), ", totalDateSize =", totalSize);

                CostTimeTracker.getInstance().recorder.markPlayStart(ttsPcm.ttsId);

                // Example: a 3200-byte chunk with writeOnceSize 1000 is written as 1000, 1000,
                // 1000, then 200.
                if (writeOnceSize > 0 && (ttsPcm.size() > writeOnceSize)) {
                    int written = 0;
                    while (written < ttsPcm.size()) {

                        if (written + writeOnceSize < ttsPcm.size()) {
                            //写入数据有限制，分多次写入
                            audioTrack.write(ttsPcm.data, written, writeOnceSize);
                            written += writeOnceSize;
                            Logger.logSampledDefault(Logger.getCallerTag(),tag, StringUtils.concat("playPCM write pos: ", written));
                        } else {
                            audioTrack.write(ttsPcm.data, written, ttsPcm.size() - written);
                            written = ttsPcm.size();
                            Logger.logSampledDefault(Logger.getCallerTag(),tag, StringUtils.concat("playPCM write2 pos: ", written));
                        }
                    }
                } else {
                    audioTrack.write(ttsPcm.data, 0, ttsPcm.size());
                }

                Logger.logSampledDefault(Logger.getCallerTag(),tag, "playPCM write end...");
            }
        }

        public void shutup(String ttsId) {

            Logger.logFatalObjects(tag, "shutup, ttsId:", ttsId, ", mCurTtsId:", currentTtsId, ", ", ttsQueue.describe());
            // A speaker that is not playing ignores shutup, even for ids still waiting in its
            // queue.
            if (!playing) {
                Logger.logDebugObjects(tag, "not tts playing , ignore shutup.");
                return;
            }
            //清除掉所有未播放的
            if (ttsId.equals("0")) {
                // Id "0" ends the current id, removes queued end markers with a "-1" probe whose
                // equals matches on data alone, flushes the track, and publishes wait with the old
                // id.
                stopTtsTrack(currentTtsId);
                String tId = currentTtsId;
                ttsQueue.removeFromCurrentQueue(new PcmChunk(EMPTY_BYTES, "-1"));
                currentTtsId = "-1";
                flushTrack();
                playing = false;
                adjustAudioFocusAndVolume(audioFocusHelper.getGainType());
                updateState(WAIT_STATE, "".getBytes(), tId.getBytes());
            } else {
                // Any other id stops being tracked and its chunks are removed with a null-data
                // probe that matches on id alone; the track is flushed only when that id is the
                // one playing.
                stopTtsTrack(ttsId);
                ttsQueue.remove(new PcmChunk(null, ttsId));
                if (ttsId.equals(currentTtsId)) {

                    currentTtsId = "-1";
                    flushTrack();
                    playing = false;
                    adjustAudioFocusAndVolume(audioFocusHelper.getGainType());
                    //不发state
                }
            }
        }

        public void enqueueUrl(String url, byte[] ttsId, byte[] audioFocus, int priority) {
            // A missing id becomes "0" and a missing focus becomes "3". Only the first URL into an
            // empty list writes a URL marker; later ones wait and are started one at a time from
            // releaseMediaPlayer.
            if (ttsId == null) {
                ttsId = "0".getBytes();
            }

            if (audioFocus == null) {
                audioFocus = "3".getBytes();
            }

            synchronized (lock) {
                if (urlQueue.isEmpty()) {
                    Logger.logDebugObjects(tag, "new URL");
                    urlQueue.add(url);
                    //只写URL标记，由播放线程开始播放
                    writePcm(URL_BYTES, ttsId, audioFocus, priority);
                } else {
                    Logger.logDebugObjects(tag, "one more URL");
                    urlQueue.add(url);
                }
            }
        }

        public void writePcm(byte[] pcmData, byte[] ttsId, byte[] audioFocus, int priority) {
            Logger.logSampledDefault(Logger.getCallerTag(),tag, "write data =", pcmData.length, ", priority =", priority);
            if (ttsQueue != null) {
                PcmChunk p = null;
                // Splits large buffers into 100 ms slices of 3200 bytes at 16 kHz 16-bit mono:
                // 7000 bytes become 3200, 3200 and 600, all at the same queue priority.
                if (pcmData.length > (16000 * 2 * 100 / 1000)) {//cut off
                    for (int i = 0; i < pcmData.length; ) {
                        int l = i + (16000 * 2 * 100 / 1000);
                        byte[] data = Arrays.copyOfRange(pcmData, i, l < pcmData.length ? l : pcmData.length);

                        p = new PcmChunk(data, ttsId, audioFocus);
                        Logger.logSampledDefault(Logger.getCallerTag(),tag, "queue.offer1 ttsPcm =", p.size(), ", mId =", p.ttsId);
                        ttsQueue.offer(p, priority);
                        i = l;
                    }
                } else {
                    p = new PcmChunk(pcmData, ttsId, audioFocus);

                    Logger.logSampledDefault(Logger.getCallerTag(),tag, "queue.offer2 ttsPcm =", p.size(), ", mId =", p.ttsId);
                    ttsQueue.offer(p, priority);
                }

                // Zero-length data is queued as a single end marker, and only then is its
                // non-empty id added to the tracked list.
                if (p != null && !p.ttsId.equals("") && p.size() == 0) {
                    startTtsTrack(p.ttsId); //启动TtsTrack
                }
            }
        }

        public void writeDefault(byte[] data) {
            // Control and untagged data go in under id "0", which tracking ignores, with queue
            // priority 2 and chunk priority 3.
            byte[] id = "0".getBytes();
            byte[] priority = "3".getBytes();

            Logger.logSampledDefault(Logger.getCallerTag(),tag, "write 0");
            writePcm(data, id, priority, 2);
        }

        public void writeWithId(byte[] data, byte[] ttsId) {
            byte[] id = "0".getBytes();
            // Falls back to id "0" when ttsId is null or empty.
            if (ttsId != null && ttsId.length > 0) {
                id = ttsId;
            }
            byte[] priority = "3".getBytes();

            Logger.logSampledDefault(Logger.getCallerTag(),tag, "write 1");
            writePcm(data, id, priority, 2);
        }
    }

    /**
     * Schedules focus requests and abandons on bus timers for one stream type. Each schedule kills
     * both pending timers, so only the latest request or abandon stays pending, and with
     * enableFocus off both do nothing.
     */
    class AudioFocusHelper {
        final PlayerNode playerNode = PlayerNode.this;

        int streamType = DEFAULT_STREAM_TYPE;
        private long requestTimerId = -1;
        private long abandonTimerId = -1;
        /**
         * Starts as FOCUS_NONE; while it is FOCUS_NONE, abandoning is skipped.
         */
        int gainType = FOCUS_NONE;

        public AudioFocusHelper(int streamType) {
            this.streamType = streamType;
        }

        AudioManager.OnAudioFocusChangeListener focusListener = new FocusChangeListener(this);

        private boolean requestFocusDelayed(int focusType) {
            Logger.logFatalObjects(TAG, "<request><><>---", focusType);
            if (!enableFocus) {
                return false;
            }

            if (bc != null) {
                bc.killTimer(requestTimerId);
                bc.killTimer(abandonTimerId);

                Logger.logDebugObjects(TAG, "aios audio - set request timer ", focusType);
                // A request is scheduled with delay 0, so it still runs through the bus timer
                // rather than inline.
                requestTimerId = bc.setTimer(new FocusRequestTask(this, focusType), 0);
            }

            return true;
        }

        public int getGainType() {
            return gainType;
        }

        private boolean abandonFocusDelayed(int delay) {
            Logger.logDebugObjects(TAG, "<abandon> delay =", delay, ", curGainType =", gainType, ", mEnableFocus =", enableFocus);
            // With no focus held there is nothing to release: this returns true without touching
            // timers, so a pending request timer still fires.
            if (gainType == FOCUS_NONE) {
                return true;
            }

            if (!enableFocus) {
                return false;
            }

            if (bc != null) {

                bc.killTimer(requestTimerId);
                bc.killTimer(abandonTimerId);

                Logger.logDebugObjects(TAG, "aios audio - set abandon timer =", System.currentTimeMillis(), ", delay: ", delay);
                abandonTimerId = bc.setTimer(new FocusAbandonTask(this, delay), delay);
            }

            return true;
        }

        public void tryRequestAudioFocus(int focusType) {
            Logger.logDebugObjects(TAG, "tryRequestAudioFocus gainType =", focusType, ", mIsExternalFocus =", useExternalFocus);
            requestFocusDelayed(focusType);
        }

        public void tryAbandonAudioFocus(int delay) {
            Logger.logDebugObjects(TAG, "tryAbandonAudioFocus delay =", delay, ", mIsExternalFocus =", useExternalFocus);
            abandonFocusDelayed(delay);
        }
    }

    /**
     * One queue entry holding audio bytes or a marker, its tts id, and a priority that
     * adjustAudioFocusAndVolume later receives as a gain type.
     */
    class PcmChunk {
        String ttsId = "0";
        byte[] data;
        int priority = 3;

        PcmChunk(byte[] data) {
            this.data = data;
        }

        int size() {
            return data == null ? 0 : data.length;
        }

        /**
         * An empty id becomes "0"; an empty op becomes 3, and otherwise op is parsed as an
         * integer.
         */
        PcmChunk(byte[] data, byte[] id, byte[] op) {
            this.data = data;
            this.ttsId = id.length > 0 ? new String(id) : "0";
            this.priority = op.length > 0 ? Integer.parseInt(new String(op)) : 3;
        }

        /**
         * Used for the probes in shutup; priority stays 3.
         */
        PcmChunk(byte[] data, String id) {
            this.data = data;
            this.ttsId = id;
        }


        /**
         * The match depends on the receiver: null data matches any chunk with the same id, id "-1"
         * matches any chunk with equal data whatever its id, and otherwise both id and data must
         * be equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PcmChunk)) {
                Logger.logDebugObjects(TAG, "TtsPcm: Invalid parameter");
                return false;
            }
            PcmChunk ts = (PcmChunk) o;
            if (data == null && ttsId.equals(ts.ttsId)) {
                return true;
            } else if (ttsId.equals("-1") && Arrays.equals(data, ts.data)) {
                return true;
            } else if (ttsId.equals(ts.ttsId) && Arrays.equals(data, ts.data)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Example: priority 3, id "0" (hashCode 48) and null data give 3 + 48 + 73 = 124.
            int result = priority + (ttsId == null ? 0 : ttsId.hashCode() + 73);
            result = result + (data != null ? 17 + Arrays.hashCode(data) : 0);
            return result;
        }
    }

}
