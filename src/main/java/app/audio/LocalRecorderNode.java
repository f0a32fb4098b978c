/*
 * Captures microphone audio with Android AudioRecord on a dedicated urgent-priority HandlerThread
 * and publishes each read buffer, with an optional volume level, on the DDS bus. Callers register
 * by name through the "recorder.ctrl" topic or the /local_recorder RPCs. The first client posts
 * startTask and the last one to leave posts stopTask, both onto the scheduler's handler. The
 * recording loop does one read per pass and reposts itself. It builds the AudioRecord lazily from
 * a MicType picked by config or the global module type, then applies per-key config overrides. Any
 * release of the recorder makes the next pass rebuild it, so pickup switches and read errors
 * restart capture this way.
 */
package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.ReverseRecorderDataListener;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.costtime.NodeEnableChecker;
import app.util.GlobalConfigUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地录音DDSNode
 */
public class LocalRecorderNode extends BaseNode {

    public static final String TAG = "AIRecorder";
    public static final String IDLE = "idle";
    public static final String BUSY = "busy";

    public static final String STEREO = "stereo";
    public static final String MONO = "mono";

    public static final String HOME_TWO = "home-two";

    public static final String CAR_TWO = "car-two";
    public static final String FOUR = "four";
    public static final String SIX = "six";
    public static final String EIGHT = "eight";

    /**
     * When set, every frame of every MicType goes through its onChange before publishing, and a
     * non-null result replaces the frame.
     */
    public ReverseRecorderDataListener reverseListener;
    public static final String MAX_VOLUME_ON = "{\"maxVolumeState\": 1}";
    public static final String MAX_VOLUME_OFF = "{\"maxVolumeState\": 0}";

    /**
     * Subscribed in onJoin and unsubscribed in onExit; onMessage compares the topic against
     * exactly these strings.
     */
    public static final String[] RECORDER_TOPICS = new String[]{
            "pickup.switch",
            "recorder.ctrl",
            "recorder.enable.by.user",
            "recorder.enable_volume"
    };
    public Context context;

    /**
     * Created with the node, so the recorder thread runs from construction on; onExit sets it to
     * null, after which every post is skipped by the null checks.
     */
    public RecordScheduler scheduler = new RecordScheduler(); // 录音专用线程
    /**
     * Copied onto the chosen MicType in configureRecordModule; the AudioRecord.Builder path is
     * used only when this is true and the SDK is 23 or higher.
     */
    public boolean useHighApi = false; // 默认使用老的api创建
    /**
     * When true, mono and stereo frames with no listener have their 16-bit sample pairs swapped by
     * swapChannels. The reversedChannel control sets it and restarts capture.
     */
    public boolean reverseChannel = false; // normal channel

    // 用于创建Builder的参数
    public int audioSource = -1;
    /**
     * As with audioSource, -1 means keep the MicType default, because configureRecordModule
     * applies only values of zero or more.
     */
    public int channelConf = -1;
    public int sampleRate = -1;
    public int channelCount = -1;
    public int audioFormat = -1;
    /**
     * Overrides the MicType AudioRecord buffer size when zero or more; zero makes
     * createAudioRecord ask getMinBufferSize instead.
     */
    public int bufferSizeInBytes = -1;
    public int channelIndexMask = 0;           // 麦克风下标，如 0b101, 表示第一个麦克风和第三个麦克风

    /**
     * From AUDIO_BUFFER_SIZE. When nonzero it fixes the read size directly; otherwise
     * configureRecordModule derives a size covering 0.1 s of audio.
     */
    public int audioBufferSize = 0;
    public AudioRecord audioRecord = null;
    /**
     * Replaced on every recorder rebuild by configureRecordModule. It also decides the pcm type
     * label and the channel stride used for the volume.
     */
    public MicType recordType = MicType.MONO_MIC;

    public int readBufferSize = 0;
    /**
     * Reused for every read and reallocated only when readBufferSize changes; each read is copied
     * out of it before publishing.
     */
    public byte[] audioBuffer;
    /**
     * Scratch space for computeVolume, which stores one 16-bit sample per frame (the first
     * channel) here.
     */
    public short[] shortBuffer;

    /**
     * Set through requestStop. The next loop pass sees it, releases the recorder, publishes IDLE
     * and clears it, and returns without reposting, which ends the loop.
     */
    public boolean stopped = false;
    /**
     * Only read and written through the static accessors and printed by printVariables.
     */
    public boolean startCalled = false;
    /**
     * When false, onCall ignores every RPC and returns null; topic messages are still handled.
     */
    public boolean enabled = true;
    /**
     * Caller identifiers, each held at most once; capture is wanted while the list is non-empty.
     */
    public ArrayList<String> clients;

    /**
     * Changed only through setState, which also publishes it. pickup.switch checks it for BUSY to
     * decide whether to rebuild the recorder.
     */
    public String state = IDLE;

    /**
     * Last value seen on pickup.switch; a different value arriving while BUSY releases the
     * recorder.
     */
    public String pickup = "";
    /**
     * -1 means the module type is read from global config every time the recorder is configured.
     */
    public int micType = -1;


    /**
     * Affects only the two-mic and array types, where each published frame carries isMax from
     * isMaxVolumeState.
     */
    public boolean highVolumeCheck = false;
    public Runnable startTask = new AudioFocusStartTask(this);
    public Runnable stopTask = new PendingStopTask(this);
    public boolean enableVolume = true;
    /**
     * Publish volume on every Nth frame. For example, with 3 the counter goes 1, 2, 3, publishes
     * at 3 and resets to 0; with 1 every frame publishes.
     */
    public int volumeFrequency = 1;
    public int volumeCounter = 0;

    /**
     * While false, addClient accepts nobody. recorder.enable.by.user turning it off also clears
     * the clients and queues stopTask.
     */
    public boolean enabledByUser = true;


    /**
     * Wraps a single HandlerThread, so all recorder work posted through postDelayed runs one task
     * at a time, in post order for equal delays.
     */
    private class RecordScheduler {
        public HandlerThread thread;
        public Handler handler;

        public RecordScheduler() {
            thread = new HandlerThread("dds-recorder", Process.THREAD_PRIORITY_URGENT_AUDIO);
            startThread();
        }

        /**
         * Clears the handler first, so postDelayed would then throw NullPointerException; onExit
         * therefore also sets the scheduler reference to null.
         */
        private void quitThread() {
            handler = null;
            if (thread != null) {
                thread.quit();
                thread = null;
            }
        }

        /**
         * getLooper waits for the looper to be prepared, so the thread must be started before the
         * Handler is built.
         */
        private void startThread() {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        private void postDelayed(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Reads all config once, so later config changes are not seen. Integer.parseInt throws
     * NumberFormatException on non-numeric values, which fails construction.
     */
    public LocalRecorderNode(Context context, DDSConfig config) {
        clients = new ArrayList<String>();
        this.context = context;
        String builderConfig = config.getConfig("AUDIO_RECORD_USE_HIGH_API");
        useHighApi = "true".equals(builderConfig);
        reverseChannel = isReverseChannelConfig(config);
        audioSource = loadAudioSource(config);
        audioBufferSize = loadBufferSize(config);
        micType = loadMicType(config);
        highVolumeCheck = isHighVolumeCheck(config);

        loadConfig(config);
    }

    /**
     * These static accessors give code outside this class access to the private loop, the stop
     * flag and startCalled.
     */
    public static boolean isStartCalled(LocalRecorderNode node) {
        return node.startCalled;
    }

    public static void startRecordLoop(LocalRecorderNode node) {
        node.runRecordLoop();
    }

    public static void requestStop(LocalRecorderNode node) {
        node.markStopped();
    }

    /**
     * Returns the value it just stored, not the previous one.
     */
    public static boolean setStartCalled(LocalRecorderNode node, boolean startCalled) {
        node.startCalled = startCalled;
        return startCalled;
    }

    @Override
    public String getName() {
        return "local_recorder";
    }

    /**
     * 支持直接读取配置文件中的参数
     */
    private void loadConfig(DDSConfig config) {
        // Each key left empty maps to -1, the unset marker that configureRecordModule tests before
        // applying an override.
        String conf = config.getConfig("AUDIO_CHANNEL_CONF");
        channelConf = !TextUtils.isEmpty(conf) ? Integer.parseInt(conf) : -1;

        String count = config.getConfig("AUDIO_CHANNEL_COUNT");
        channelCount = !TextUtils.isEmpty(count) ? Integer.parseInt(count) : -1;

        String format = config.getConfig("AUDIO_FORMAT");
        audioFormat = !TextUtils.isEmpty(format) ? Integer.parseInt(format) : -1;

        String rate = config.getConfig("AUDIO_SAMPLERATE");
        sampleRate = !TextUtils.isEmpty(rate) ? Integer.parseInt(rate) : -1;

        String bufferSize = config.getConfig("AUDIO_BUFFER_SIZE_IN_BYTE");
        bufferSizeInBytes = !TextUtils.isEmpty(bufferSize) ? Integer.parseInt(bufferSize) : -1;

        // The index mask is read only on SDK 23 or higher, matching the Builder path in
        // createAudioRecord; on older SDKs it stays 0 and is never applied.
        if (Build.VERSION.SDK_INT >= 23) {
            String mask = config.getConfig("AUDIO_CHANNEL_INDEX_MASK");
            channelIndexMask = !TextUtils.isEmpty(mask) ? Integer.parseInt(mask) : -1;
        }
    }


    /**
     * Only the exact text "true" enables reversal; null, empty or any other value gives false.
     */
    private boolean isReverseChannelConfig(DDSConfig ddsConfig) {
        String arg = ddsConfig.getConfig("IS_REVERSE_AUDIO_CHANNEL");

        return TextUtils.equals(arg, "true");
    }

    private boolean isHighVolumeCheck(DDSConfig ddsConfig) {
        String arg = ddsConfig.getConfig("HIGH_VOLUME_CHECK");

        if (TextUtils.isEmpty(arg)) {
            return false;
        }
        return arg.equals("true");
    }

    /**
     * Starts the base node only when NodeEnableChecker allows this node's name, and returns false
     * either way.
     */
    @Override
    public synchronized boolean start() {
        if (NodeEnableChecker.isNodeEnabled(getName())) {// here node enabled
            super.start();
        }
        return false;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(RECORDER_TOPICS);
        Logger.logInfoObjects(TAG, "onJoin");
        // Posts startTask only if clients are already registered, so joining with no callers does
        // not open the microphone.
        recoverRecord();
    }

    @Override
    public void onRetry(int count) {
        super.onRetry(count);
        // The reason and node puts each have their own try, so a failure there still lets
        // publishing happen. The retryCount put shares its try with publishing, so the error is
        // published only if that put succeeds.
        JSONObject msg = new JSONObject();
        try {
            msg.put("reason", "retry");
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        try {
            msg.put("node", this.getName());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        try {
            msg.put("retryCount", count);
            SysTopicUtil.publishSysConnectError(DDS.getInstance().getAgent().getBusClient(), msg);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }


    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        // Every handled topic casts args[0] to JSONObject; any other type throws
        // ClassCastException out to the caller.
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onMessage = ", topic);
        printVariables();
        if (topic.equals("pickup.switch")) {
            JSONObject jsonObject = (JSONObject) args[0];
            String cmd = jsonObject.optString("pickup");
            // Releasing here makes the next loop pass find audioRecord null and rebuild it through
            // configureRecordModule with the new setting. While IDLE the value is only stored.
            if (BUSY.equals(state) && !cmd.equals(pickup)) {
                Logger.logInfoObjects(TAG, "pickup switch, should renew Recorder");
                pickup = cmd;
                releaseRecorder();
            } else {
                pickup = cmd;
                Logger.logDebugObjects(TAG, topic, state, ":", pickup, ":", cmd);
            }
        } else if (topic.equals("recorder.ctrl")) {
            JSONObject jsonObject = (JSONObject) args[0];
            String cmd = jsonObject.optString("ctrl");
            Logger.logDebugObjects(TAG, topic, "\t", jsonObject.toString());
            if (cmd.equals("start")) {
                checkCallerArgs(args);
                String client = jsonObject.optString("client");
                // startTask is posted only for the first client. Example: with an empty list,
                // "wakeup" returns true and posts; a later "asr" returns false and posts nothing.
                boolean newClient = addClient(client);
                if (newClient) {
                    Logger.logInfoObjects(TAG, "recorder start:", client);
                    if (scheduler != null) {
                        scheduler.postDelayed(startTask, 0);
                    }
                }
                Logger.logDebugObjects(TAG, describeClients());
            } else if (cmd.equals("stop")) {
                checkCallerArgs(args);
                String client = jsonObject.optString("client");
                // stopTask is posted only when this removal empties the list; an unknown client
                // leaves capture running.
                boolean empty = removeClient(client);
                if (empty) {
                    Logger.logInfoObjects(TAG, "recorder stop:", client);
                    if (scheduler != null) {
                        scheduler.postDelayed(stopTask, 0);
                    }
                }
                Logger.logDebugObjects(TAG, describeClients());
            } else if (cmd.equals("stopall")) {
                // Unlike start and stop, this needs no caller argument and stops capture whatever
                // clients were registered.
                clearClients();
                if (scheduler != null) {
                    scheduler.postDelayed(stopTask, 0);
                }
            } else if (cmd.equals("reversedChannel")) {
                checkCallerArgs(args);
                reverseChannel = jsonObject.optBoolean("isReversedChannel");
                if (scheduler != null) {
                    // stopTask and startTask queue in that order on the one recorder thread, so
                    // capture stops and then restarts with the new flag.
                    scheduler.postDelayed(stopTask, 0);
                    scheduler.postDelayed(startTask, 0);
                }
            }
        } else if (topic.equals("recorder.enable_volume")) {
            JSONObject jsonObject = (JSONObject) args[0];
            // optBoolean gives false when "enable" is absent, while the frequency falls back to 1.
            enableVolume = jsonObject.optBoolean("enable");
            volumeFrequency = jsonObject.optInt("frequency", 1);
        } else if ("recorder.enable.by.user".equals(topic)) {
            // Passes true as the default, so a message without "enable" keeps the recorder
            // available.
            enabledByUser = CompatibleTool.getBoolean((JSONObject) args[0], "enable", true);
            if (!enabledByUser) {
                clearClients();
                if (null != scheduler) {
                    scheduler.postDelayed(stopTask, 0);
                }
            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        Logger.logInfoObjects(TAG, "onExit");

        if (scheduler != null) {
            if (stopTask != null) {
                scheduler.postDelayed(stopTask, 0);
            }
        }

        // Releases the recorder and publishes IDLE directly here, clears the clients and
        // unsubscribes. It then quits the thread and drops the scheduler, so later control
        // messages and loop reposts are skipped.
        releaseRecorder();
        setState(IDLE);
        clearClients();

        if (bc != null) {
            bc.unsubscribe(RECORDER_TOPICS);
        }
        if (scheduler != null) {
            scheduler.quitThread();
            scheduler = null;
        }
    }

    /**
     * Replaces any earlier listener. Passing null restores plain channel swapping, which
     * reverseChannel controls. Always returns true.
     */
    public boolean setReverseDataListener(ReverseRecorderDataListener listener) {
        this.reverseListener = listener;
        return true;
    }

    /**
     * 本地录音服务
     */
    @Override
    public BusClient.RPCResult onCall(String tag, Object... args) throws Exception {
        // Handles the same start, stop and stop-all logic as the recorder.ctrl topic, taking the
        // client from args[0].toString(). Returns null for every tag, including unsupported ones.
        if (!enabled) {
            Logger.logInfoObjects(TAG, "disabled, ignore [ ", tag, " ]");
            return null;
        }
        printVariables();
        if ("/local_recorder/start".equals(tag)) {
            checkCallerArgs(args);

            String client = args[0].toString();
            Logger.logDebugObjects(TAG, tag, "\t", client);
            boolean newClient = addClient(client);
            if (newClient) {
                Logger.logInfoObjects(TAG, "recoder start:", client);
                if (scheduler != null) {
                    scheduler.postDelayed(startTask, 0);
                }
            }
            Logger.logDebugObjects(TAG, describeClients());
        } else if ("/local_recorder/stop".equals(tag)) {
            checkCallerArgs(args);

            String client = args[0].toString();
            Logger.logDebugObjects(TAG, tag, "\t", client);
            boolean empty = removeClient(client);
            if (empty) {
                Logger.logInfoObjects(TAG, "recoder stop:", client);
                if (scheduler != null) {
                    scheduler.postDelayed(stopTask, 0);
                }
            }
            Logger.logDebugObjects(TAG, describeClients());
        } else if ("/local_recorder/stop_all".equals(tag)) {
            clearClients();
            if (scheduler != null) {
                scheduler.postDelayed(stopTask, 0);
            }
        } else {
            Logger.logWarnObjects(TAG, "Unsupported RPC: ", tag);
        }
        return null;
    }

    private void checkCallerArgs(Object... args) {
        // Throws IllegalArgumentException when no argument identifies the caller. A present but
        // null args[0] is not checked here.
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("/local_recorder/start " +
                    "or stop needs argument to identify caller." +
                    " For example: bc.call('/local_recorder/start', 'wakeup')");
        }
    }

    private boolean addClient(String client) {
        if (!enabledByUser) {
            return false;
        }
        // True only when the list was empty before this call, even if the client was already
        // present. When enabledByUser is false it returns false without adding anything.
        boolean isFirstClient = (clients.size() == 0);
        if (!clients.contains(client)) {
            clients.add(client);
        }
        return isFirstClient;
    }

    private boolean removeClient(String client) {
        // True only when the client was present and its removal left the list empty.
        boolean noClient = false;
        if (clients.contains(client)) {
            clients.remove(client);
            if (clients.size() == 0) {
                noClient = true;
            }
        }
        return noClient;
    }

    private void clearClients() {
        clients.clear();
    }

    private String describeClients() {
        // For example, with clients wakeup and asr this gives "====Clients list:
        // wakeup\tasr\t=====".
        StringBuilder sb = new StringBuilder("====Clients list: ");
        for (String client : clients) {
            sb.append(client).append("\t");
        }
        sb.append("=====");
        return sb.toString();
    }

    private void runRecordLoop() {
        // One pass does a single read and reposts itself, so posts such as stopTask queued
        // meanwhile run between passes. A stop request ends the loop here without reposting.
        if (stopped) {
            releaseRecorder();
            setState(IDLE);
            stopped = false;
            Logger.logDebugObjects(TAG, "isStopped, return...");
            return;
        }

        String errMsg = null;
        try {
            if (audioRecord == null) {
                // Configuration must come first: it picks recordType and allocates audioBuffer,
                // which the following logs and reads use.
                configureRecordModule();
                audioRecord = recordType.createAudioRecord();

                Logger.logDebugObjects(TAG, "IS_REVERSED_CHANNEL:\t", reverseChannel);
                Logger.logDebugObjects(TAG, "READ BUFFER SIZE IS:\t", audioBuffer.length);
                Logger.logDebugObjects(TAG, "Using AudioRecordModule:\t", recordType.toString());
                if (null != audioRecord) {
                    try {
                        Logger.logDebugObjects(TAG, "Recorder.startRecording...");
                        audioRecord.startRecording();
                        // startRecording can leave the recorder not recording without throwing;
                        // this check turns that into the error path with a one-second retry.
                        if (AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState()) {
                            throw new Exception("invalid record state: " + audioRecord.getRecordingState());
                        }
                        setState(BUSY);
                    } catch (Exception e) {
                        errMsg = "recorder start failed, exception: " + e.getMessage();
                    }
                }
            }

            // read data if startRecording success
            if (errMsg == null && audioRecord != null) {
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "Recorder.read length = ", audioBuffer.length);
                long startTime = System.currentTimeMillis();
                // A blocking read of up to audioBuffer.length bytes. Zero or a negative error code
                // from AudioRecord becomes an error and a rebuild.
                int size = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                long readCost = System.currentTimeMillis() - startTime;
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "Recorder.read success size = ", size, ", readCost = ", readCost);
                if (size > 0) {
                    // Copying detaches the published frame from the reused buffer, so an in-place
                    // channel swap or the next read cannot change it.
                    byte[] frame = Arrays.copyOfRange(audioBuffer, 0, size);
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "mAudioRecordModule = ", recordType.name());
                    if (bc != null) {
                        String type = MONO;
                        int isMax = 0;
                        if (recordType == MicType.MONO_MIC || recordType == MicType.STEREO_MIC) {
                            // For mono or stereo, a listener replaces the frame. Without one,
                            // reverseChannel swaps the copied frame in place and the null return
                            // keeps that swapped copy.
                            if (reverseChannel || reverseListener != null) {
                                byte[] filtered = applyReverseFilter(frame);
                                if (filtered != null) {
                                    frame = filtered;
                                }

                            }

                            if (recordType == MicType.STEREO_MIC) {
                                type = STEREO;
                            }

                        } else {
                            if (recordType == MicType.HOME_TWO_MIC) {
                                type = HOME_TWO;
                            } else if (recordType == MicType.CAR_TWO_MIC) {
                                type = CAR_TWO;
                            } else if (recordType == MicType.ARRAY_FOUR_MIC) {
                                // 四麦
                                type = FOUR;
                            } else if (recordType == MicType.ARRAY_SIX_MIC) {
                                type = SIX;
                            } else if (recordType == MicType.ARRAY_EIGHT_MIC) {
                                // 八麦
                                type = EIGHT;
                            }
                            // Multi-mic frames are filtered only when a listener is set;
                            // reverseChannel alone never swaps them.
                            if (reverseListener != null) {
                                byte[] filtered = applyReverseFilter(frame);
                                if (filtered != null) {
                                    frame = filtered;
                                }
                            }
                            // 是否处于最大音量
                            if (highVolumeCheck) {
                                boolean maxVolume = isMaxVolumeState();
                                if (maxVolume) {
                                    isMax = 1;
                                } else {
                                    isMax = 0;
                                }
                            }

                        }
                        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "publish pcm = ", frame.length);
                        // The pcm frame is published before any volume, and isMax stays 0 for mono
                        // and stereo.
                        PcmTopicUtil.publishLocalRecorderPcm(bc, frame, isMax, type);
                        if (enableVolume) {
                            volumeCounter += 1;
                            // With volumeFrequency 1 every frame publishes and the counter resets
                            // each time. Otherwise only multiples of the frequency publish.
                            if (volumeFrequency == 1 || volumeCounter % volumeFrequency == 0) {
                                volumeCounter = 0;
                                int volume = computeVolume(frame, recordType.getChannelCount());
                                RecorderTopicUtil.publishRecorderVolume(bc, volume);
                            }

                        }

                    }
                } else {
                    errMsg = "recorder read failed - size: " + size;
                }
            }
        } catch (Exception e) {
            // 异常写入 errMsg，走错误重试流程
            errMsg = "recorder exception: " + e.getMessage();
        }
        // Without a bus client nothing is reposted, so the loop stops until startTask is posted
        // again.
        if (bc == null) {
            Logger.logFatalObjects(TAG, "record failed due to null busclient");
            return;
        }
        // On error it publishes a recorder error and releases the recorder, then runs the next
        // pass after 1000 ms so configuration and creation start over.
        if (errMsg != null) {
            Logger.logFatalObjects(TAG, "recorder will restart in 1s, on error: ", errMsg);
            SysTopicUtil.publishSysRecorderError(bc);

            releaseRecorder();
            if (scheduler != null) {
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runRecordLoop();
                    }
                }, 1000);
            }
        } else {
            if (scheduler != null) {
                // On success the next pass is queued with no delay, behind any tasks already
                // waiting on the thread.
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runRecordLoop();
                    }
                }, 0);
            }
        }
    }

    private boolean isMaxVolumeState() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getParameters returns "key=value" text. For "max_volume_state=1" the key plus the '=' is
        // stripped, leaving "1", which counts as max.
        String state = audioManager.getParameters("max_volume_state");
        if (state.startsWith("max_volume_state")) {
            //  去掉 "max_volume_state=" 前缀
            state = state.substring("max_volume_state".length() + 1);
        }
        // 最大音量触发  max_volume_state=1
        boolean isMax = "max_volume_state=1".equals(state) || "1".equals(state);
        return isMax;
    }


    /**
     * configureRecordModule uses this as the read length in milliseconds, so 100 gives one read
     * per 0.1 s of audio.
     */
    public static final int DEFAULT_FREQUENCY = 100;

    private int loadMicType(DDSConfig config) {
        String prop = config.getConfig("MIC_TYPE");
        // An empty value maps to -1, meaning the module type is taken from global config when
        // recording starts.
        if (TextUtils.isEmpty(prop)) {
            prop = "-1";
        }
        return Integer.parseInt(prop);

    }

    private int loadBufferSize(DDSConfig config) {
        String prop = config.getConfig("AUDIO_BUFFER_SIZE");
        // An empty value gives 0, which makes configureRecordModule compute the read size itself.
        if (TextUtils.isEmpty(prop)) {
            prop = "0";
        }
        return Integer.parseInt(prop);
    }


    private int loadAudioSource(DDSConfig config) {
        String prop = config.getConfig("AUDIO_SOURCE");
        // An empty value gives -1, so the MicType default source is kept.
        if (!TextUtils.isEmpty(prop)) {
            return Integer.parseInt(prop);
        }
        return -1;
    }

    private void setReverseChannel(boolean reverseChannel) {
        this.reverseChannel = reverseChannel;
    }

    private void printVariables() {
        Logger.logInfoObjects(TAG, "=======printVariables======");
        Logger.logInfoObjects(TAG, "isStopped : ", stopped);
        Logger.logInfoObjects(TAG, "isStartCalled : ", startCalled);
        Logger.logInfoObjects(TAG, "clients size : ", clients.size());
        Logger.logInfoObjects(TAG, "=======printVariables======");
    }


    private void recoverRecord() {
        // Nothing is posted when no caller is registered.
        if (clients.size() == 0) {
            // no need to recover
            return;
        }
        Logger.logInfoObjects(TAG, "recoveryRecord");
        if (scheduler != null) {
            scheduler.postDelayed(startTask, 0);
        }
    }

    private byte[] applyReverseFilter(byte[] data) {
        // Reads the field once into a local, so the listener used for this frame cannot change
        // mid-call. A listener result is copied into a new array; a null result, or the swap path,
        // returns null and the caller keeps its own frame.
        ReverseRecorderDataListener listener = this.reverseListener;
        if (listener != null) {
            byte[] changed = listener.onChange(data);
            if (changed != null) {
                int length = changed.length;
                byte[] copy = new byte[length];
                System.arraycopy(changed, 0, copy, 0, length);
                return copy;
            }
        } else {
            swapChannels(data);
        }
        return null;
    }

    // 交换左右声道：每 4 字节中前 2 字节与后 2 字节互换
    private void swapChannels(byte[] data) {
        // Swaps the two 16-bit halves of each 4-byte frame, e.g. bytes L0 L1 R0 R1 become R0 R1 L0
        // L1. A trailing group of fewer than 4 bytes is left untouched.
        for (int i = 0; i + 3 < data.length; i += 4) {
            byte first = data[i];
            data[i] = data[i + 2];
            data[i + 2] = first;
            byte second = data[i + 1];
            data[i + 1] = data[i + 3];
            data[i + 3] = second;
        }
    }

    /**
     * Enum constants are single shared instances, so the values configureRecordModule sets on one
     * stay on that constant for later rebuilds and for any other node in the process.
     */
    private enum MicType {
        /**
         * 单麦
         */
        MONO_MIC(MediaRecorder.AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 192000, 1),
        STEREO_MIC(MediaRecorder.AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 2),
        CAR_TWO_MIC(MediaRecorder.AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 2),
        HOME_TWO_MIC(MediaRecorder.AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 2),
        /**
         * The array types declare CHANNEL_IN_STEREO with higher rates. Their channelCount (4, 6,
         * 8) sets the read size and volume stride apart from channelConf.
         */
        ARRAY_FOUR_MIC(MediaRecorder.AudioSource.VOICE_RECOGNITION, 32000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 4),
        ARRAY_SIX_MIC(MediaRecorder.AudioSource.VOICE_RECOGNITION, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 6),
        ARRAY_EIGHT_MIC(MediaRecorder.AudioSource.VOICE_RECOGNITION, 64000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 192000, 8);

        public int audioSource;
        public int sampleRate;
        public int channelConf;
        public int audioFormat;
        public int bufferSize;
        public int channelIndexMask;
        public int channelCount;
        public boolean useBuilderApi;

        MicType(int audioSource, int sampleRate, int channelConf, int audioFormat, int bufferSize, int channelCount) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConf = channelConf;
            this.audioFormat = audioFormat;
            this.bufferSize = bufferSize;
            // A zero size asks the platform for the minimum. Every declared constant passes
            // 192000, so this branch is not taken for them.
            if (bufferSize == 0) {
                this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConf, audioFormat);
            }
            this.channelCount = channelCount;
        }

        public void setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
        }

        public void setAudioSource(int audioSource) {
            this.audioSource = audioSource;
        }

        public void setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
        }

        public void setChannelConf(int channelConf) {
            this.channelConf = channelConf;
        }

        public void setChannelCount(int channelCount) {
            this.channelCount = channelCount;
        }

        public void setChannelIndexMask(int channelIndexMask) {
            this.channelIndexMask = channelIndexMask;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public String toString() {
            return new StringBuilder(name()).append(":\n")
                    .append("audioSource:\t").append(audioSource).append("\n")
                    .append("sampleRateInHz:\t").append(sampleRate).append("\n")
                    .append("channelConf:\t").append(channelConf).append("\n")
                    .append("channelCount:\t").append(channelCount).append("\n")
                    .append("bufferSizeInByte:\t").append(bufferSize).append("\n")
                    .append("audioFormat:\t").append(audioFormat).append("\n")
                    .append("channelIndexMask:\t").append(channelIndexMask).append("\n")
                    .toString();
        }

        public void setUseBuilderApi(boolean useBuilderApi) {
            this.useBuilderApi = useBuilderApi;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getChannelIndexMask() {
            return channelIndexMask;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public boolean isUseBuilderApi() {
            return useBuilderApi;
        }

        public AudioRecord createAudioRecord() {
            Logger.logDebugObjects(TAG, "createAudioRecord = ", this.toString());
            // The Builder path needs both useBuilderApi and SDK 23 or higher; otherwise the legacy
            // constructor is used. A bufferSize of 0 on either path is replaced by a
            // getMinBufferSize result and saved on the constant.
            if (useBuilderApi && Build.VERSION.SDK_INT >= 23) {
                AudioFormat.Builder builder = new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setEncoding(audioFormat);


                if (channelIndexMask > 0) {
                    // set channel index (using mic index)
                    builder.setChannelIndexMask(channelIndexMask);

                    // calculate the channel count
                    int count = 0;
                    int temp = 1;
                    // Counts the set bits in the low 16 bits of the mask, e.g. 0b101 gives 2 for
                    // microphones one and three.
                    for (int i = 0; i < 16; i++) {
                        if ((channelIndexMask & temp) > 0) {
                            count++;
                        }
                        temp <<= 1;
                    }
                    Logger.logDebugObjects(TAG, "channelCount: ", count);

                    // With an index mask the minimum size is the mono minimum times the number of
                    // selected channels.
                    bufferSize = bufferSize == 0
                            ? AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat) * count
                            : bufferSize;
                } else {
                    builder.setChannelMask(channelConf);
                    bufferSize = bufferSize == 0
                            ? AudioRecord.getMinBufferSize(sampleRate, channelConf, audioFormat)
                            : bufferSize;
                }

                return new AudioRecord.Builder()
                        .setAudioSource(audioSource)
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioFormat(builder.build())
                        .build();

            } else {
                bufferSize = bufferSize == 0
                        ? AudioRecord.getMinBufferSize(sampleRate, channelConf, audioFormat)
                        : bufferSize;
                // The legacy constructor reports bad parameters through its state rather than
                // throwing. The failure then appears at startRecording, which runRecordLoop
                // handles as an error with a retry.
                return new AudioRecord(audioSource, sampleRate, channelConf, audioFormat, bufferSize);
            }
        }
    }

    private void setState(String state) {
        // With no bus client the state is left unchanged and nothing is published.
        if (null == bc) {
            return;
        }
        this.state = state;

        // The state topic is published first, then a recorder begin event for BUSY or an end event
        // for any other state.
        RecorderTopicUtil.publishRecorderState(bc, state);

        if (BUSY.equals(this.state)) {
            Logger.logDebugObjects(TAG, "[STAMP]\tRECORDER.BEGIN");
            SysTopicUtil.publishSysRecorderBegin(bc);
        } else {
            Logger.logDebugObjects(TAG, "[STAMP]\tRECORDER.END");
            SysTopicUtil.publishSysRecorderEnd(bc);
        }
    }

    private void releaseRecorder() {
        // Locks the same monitor as the synchronized start(). Setting the field to null is what
        // makes the next loop pass build a fresh recorder.
        synchronized (this) {
            if (audioRecord != null) {
                Logger.logDebugObjects(TAG, "release Recorder ==============");
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        // Writes the channel reversal flag and the current client list to the dump output.
        writer.println("isReverseChannel: " + reverseChannel);
        writer.println("clients: " + describeClients());
    }

    private MicType toRecordType(int type) {
        MicType recorderType;
        // Maps module type numbers to MicType. Several numbers share a type, e.g. 2, 6 and 11 all
        // give ARRAY_FOUR_MIC, and 3 and 8 give ARRAY_SIX_MIC. Unknown values fall back to
        // MONO_MIC with a fatal log.
        switch (type) {
            case 0:
                recorderType = MicType.MONO_MIC;
                break;
            case 1:
                recorderType = MicType.STEREO_MIC;
                break;
            case 2:
            case 6:
            case 11:
                recorderType = MicType.ARRAY_FOUR_MIC;
                break;
            case 3:
                recorderType = MicType.ARRAY_SIX_MIC;
                break;
            case 5:
                recorderType = MicType.HOME_TWO_MIC;
                break;
            case 4:
            case 7:
            case 9:
                recorderType = MicType.CAR_TWO_MIC;
                break;
            case 8:
                recorderType = MicType.ARRAY_SIX_MIC;
                break;
            case 10:
                // 8麦
                recorderType = MicType.ARRAY_EIGHT_MIC;
                break;
            default:
                recorderType = MicType.MONO_MIC;
                Logger.logFatalObjects(TAG, "recordType [", type, "] out of the boundary!!!!!!!",
                        "\nuse AudioRecordModule.MONO_MIC as default.");
        }
        return recorderType;

    }


    private void configureRecordModule() {
        int type = micType;
        // An explicit MIC_TYPE wins; otherwise the module type comes from GlobalConfigUtil on each
        // rebuild.
        if (type == -1) {
            type = GlobalConfigUtil.getModuleType(bc);
        }
        Logger.logDebugObjects(TAG, "load global config, module type : ", type);

        recordType = toRecordType(type);

        recordType.setUseBuilderApi(useHighApi);

        // Each config value overrides the enum default only when set; the -1 or 0 markers leave
        // the constant's current value.
        if (audioSource >= 0) {
            recordType.setAudioSource(audioSource);
        }
        if (channelConf >= 0) {
            recordType.setChannelConf(channelConf);
        }
        if (channelCount >= 0) {
            recordType.setChannelCount(channelCount);
        }
        if (sampleRate >= 0) {
            recordType.setSampleRate(sampleRate);
        }
        if (audioFormat >= 0) {
            recordType.setAudioFormat(audioFormat);
        }
        if (channelIndexMask > 0) {
            recordType.setChannelIndexMask(channelIndexMask);
        }

        // An explicit byte size wins. Otherwise an index mask resets the size to 0 so
        // createAudioRecord derives it from the mask's channel count.
        if (bufferSizeInBytes >= 0) {
            recordType.setBufferSize(bufferSizeInBytes);
        } else if (recordType.getChannelIndexMask() > 0) {
            recordType.setBufferSize(0);
        }

        if (audioBufferSize != 0) {
            readBufferSize = audioBufferSize;
        } else {
            // 每帧 0.1s，按 16000 采样率和 channel count 计算
            int frame = recordType.getChannelCount() * 16000;
            // audioFormat 的值作为每个采样的字节数
            readBufferSize = recordType.getAudioFormat() * frame * DEFAULT_FREQUENCY / 1000;
        }

        // shortBuffer gets readBufferSize / channelCount entries, e.g. 12800 / 4 = 3200.
        if (audioBuffer == null || audioBuffer.length != readBufferSize) {
            audioBuffer = new byte[readBufferSize];
            shortBuffer = new short[readBufferSize / recordType.getChannelCount()];
        }
    }

    /**
     * Only sets the flag; the recorder is released by the loop on its own thread at the next pass.
     */
    private void markStopped() {
        stopped = true;
    }


    private int computeVolume(byte[] abData, int channelCount) {
        for (int i = 0; i < abData.length; ) {

            // Builds a little-endian 16-bit sample from the first channel of each frame, e.g.
            // bytes 0x34, 0x12 give 0x1234. The index advances by one whole frame of 2 *
            // channelCount bytes.
            shortBuffer[i / (2 * channelCount)] = (short) ((abData[i + 1] << 8) | (abData[i + 0] & 0xFF));
            i += 2 * channelCount;
        }
        // 获取音量大小
        Arrays.sort(shortBuffer);
        // After sorting, the first entry (the most negative sample) is squared. ref is 2 << 29,
        // i.e. 2^30, so -32768 squared equals ref, giving 0 dB plus 80.
        int max = shortBuffer[0] * shortBuffer[0];
        double ref = 2 << 29;
        double db = 20 * Math.log10(max / ref) + 80;

        // Scales 80 dB to round(80 * 120 / 90) = 107. An all-zero buffer gives log10(0) =
        // -Infinity, whose rounded long casts to int 0, so the result is clamped to 0.
        int v = (int) Math.round((db * 120) / 90);
        return v > 0 ? v : 0;
    }

}
