/*
 * Detects speech locally: audio frames enter through feed, are buffered for oneshot and
 * cloud-oneshot replay and for a signal check, and are passed to a LocalVadCore while a session is
 * busy. The core's listener callbacks turn speech begin and end into bus topics, start and cancel
 * bus timers, republish the core's speech buffers as PCM, and can feed a first-word ASR engine. A
 * nested configurator merges player config and stored local keys into VadConfig2 and rebuilds the
 * core. Calls to start and stopVad made before the core reports onInit are recorded and replayed
 * then. The duplexPending flag makes sure each published begin topic is followed by one end topic.
 */
package app.vad.local;

import android.text.TextUtils;

import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.AudioBridge;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.dm.local.DdsEventDispatcher;
import app.engine.EngineFactory;
import app.prefs.DuplexModes;
import app.prefs.LogTags;
import app.vad.core.LocalVadCore;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.bean.asr.LanveVelConfig;
import com.quavador.libcomm.bean.asr.LanveVelParams;
import com.quavador.libcomm.bean.vad.VadConfig;
import com.quavador.libcomm.business.config.DebugConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.VadTopicUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VadController extends AudioBridge {
  /**
   * Besides tagging logs, this constant string is the lock object for every synchronized block
   * that reads or writes duplexPending.
   */
  public static final String TAG = LogTags.withVadTag("Proxy");
  public static String lastVersion = "";

  public BusClient bus;
  /**
   * Built with a SignalFeeder, so any audio this cache later releases goes straight back into
   * feedDirect. It also counts the bytes published during a session, and endVad checks that count
   * in half duplex.
   */
  public VadCache signalErrorDetector;

  /**
   * Holds one of STATE_IDLE, STATE_BUSY or STATE_WAIT. feed forwards audio only when the state is
   * busy, and feedDirect drops audio when it is idle.
   */
  public String vadState = STATE_IDLE;
  public VadConfigurator configurator = new VadConfigurator();

  /**
   * The three long fields below hold timer ids returned by bus.setTimer, so that killTimer can
   * cancel them later. They are the deferred start retry, the maximum speech length cap and the
   * oneshot cache clearing task.
   */
  public long startVadTimer;
  public long vadEndTimer;
  public long oneshotTimer;

  /**
   * Set by killVadTimeout in full duplex. The next feedDirect call consumes it, once, by
   * cancelling the no-speech timer.
   */
  public volatile boolean killVadTimeout;
  /**
   * Set only on the immediate path of start and cleared by stopVad. While it is set and oneshot is
   * running, feedDuplex replays the oneshot cache instead of publishing the current frame.
   */
  public volatile boolean vadStartPending;
  public long vadTimeoutTimer;
  public int qsgVadTimeoutMaxCount;
  public ILanveVelEngine firstWordEngine;
  public ILanveVelEngine.OnAsrListener firstWordListener;

  public OneshotQueue secondRoundCache = new OneshotQueue();
  /**
   * Set after each speech begin in full duplex, so later begins in the same session skip the
   * oneshot replay. stopVad resets it.
   */
  public volatile boolean oneshotDisabled = false;
  /**
   * Set when handleVadBegin has replayed cached audio. onBuffer then drops the next core buffer
   * and clears the flag.
   */
  public volatile boolean oneshotRunning = false;
  public CloudOneshot firstCloudCache = new CloudOneshot();
  /**
   * 标记是否激活超时定时器
   */
  public volatile boolean enableVadTimeoutTimer = false;
  public LanveVelParams asrParams;
  /**
   * Tracks core initialization separately from vadState. A start or stop requested before
   * STATE_INITIALIZED is stored as one of the _THEN_ states and carried out in onInit.
   */
  public String vadActionState = STATE_IDLE;
  /**
   * True between a published begin topic and its matching end topic. It is guarded by the TAG lock
   * because the begin and end callbacks and beginVad all touch it.
   */
  public boolean duplexPending = false;
  public volatile boolean wakeupFlag = false;

  /**
   * True from a speech begin (when wakeupFlag is set) until firstWordCacheLimit bytes have been
   * fed to firstWordEngine.
   */
  public volatile boolean firstWordStarted = false;
  public boolean firstWordOptimizationEnabled = false;

  /**
   * Byte limit for first-word feeding, shared across instances because it is static. The default
   * 9600 is what a MAX_FIRST_WORD_CACHE_LENGTH of 300 produces (300 * 32).
   */
  public static int firstWordCacheLimit = 9600;

  public volatile int firstWordCacheLength = 0;
  public volatile int feedCount = 0;

  /**
   * bus is assigned first because updateState publishes through it. initConfigurator may create
   * the core, and the signal detector and first-word engine are set up after that.
   */
  public VadController(BusClient client) {
    bus = client;
    initConfigurator();
    updateState(STATE_IDLE);
    signalErrorDetector = new VadCache(new SignalFeeder());
    initFirstWordEngine();
  }

  /**
   * Does nothing beyond reading config unless ENABLE_FIRST_WORD_OPTIMIZATION is true. Any existing
   * engine is destroyed before a new one is created, so only one is ever held.
   */
  private void initFirstWordEngine() {
    firstWordOptimizationEnabled = PlayerConfig.getInstance()
        .getBooleanConfig("ENABLE_FIRST_WORD_OPTIMIZATION");
    String firstWordCacheLimitValue = PlayerConfig.getInstance()
        .getStringConfig("MAX_FIRST_WORD_CACHE_LENGTH");
    if (!TextUtils.isEmpty(firstWordCacheLimitValue)) {
      // For example, "300" gives 9600 bytes. A non-numeric value makes parseInt throw a
      // NumberFormatException out of the constructor.
      firstWordCacheLimit = Integer.parseInt(firstWordCacheLimitValue) * 32;
    }
    if (firstWordOptimizationEnabled) {
      if (firstWordEngine != null) {
        firstWordEngine.destroy();
        firstWordEngine = null;
        firstWordListener = null;
      }
      firstWordEngine = EngineFactory.createAltLanveVelEngine();
      LanveVelConfig asrConfig = new LanveVelConfig();
      String firstWordBin = PlayerConfig.getInstance().getStringConfig("FIRST_WORD_BIN");
      // A configured FIRST_WORD_BIN path wins; otherwise the bundled ngram resource path is used.
      asrConfig.setResBin(TextUtils.isEmpty(firstWordBin)
          ? PlayerConfig.getInstance().getDuicoreResPath("firstWord/ngram_first_word.bin")
          : firstWordBin);
      // This engine only receives onBuffer output, which the local VAD has already segmented, so
      // its own VAD stays off.
      asrConfig.setEnableVad(false);
      Logger.logDebugObjects(TAG, "createFirstWordCore", asrConfig);
      createFirstWordListener();
      firstWordEngine.init(asrConfig, firstWordListener);
    }
  }

  private void createFirstWordListener() {
    firstWordListener = new FirstWordListener(this);
  }

  /**
   * Drains the buffered primary audio and publishes it as a single PCM block, but only if it
   * exceeds the cache threshold. Either way, oneshot is then marked not running and the oneshot
   * cache is cleared, so the cache is replayed at most once. For example, ONESHOT_CACHE_TIME "50"
   * gives 1600 bytes, so 1000 cached bytes are discarded without being published.
   */
  private void feedOneshotCache() {
    Logger.logDebugObjects(TAG, "start to feed cache oneshot data  " +
            secondRoundCache.getPrimarySize());
    int vadCacheSize = 32 * 100;
    if (PlayerConfig.getInstance().getStringConfig("ONESHOT_CACHE_TIME") != null) {
      String time = PlayerConfig.getInstance().getStringConfig("ONESHOT_CACHE_TIME");
      vadCacheSize = 32 * Integer.parseInt(time);
    }

    Logger.logDebugObjects(TAG, "vad begin, oneshot cache time is : " + vadCacheSize + "bytes");
    // The comparison is strictly greater, so a cache exactly equal to the threshold is not
    // published.
    if (secondRoundCache.getPrimarySize() > vadCacheSize) {
      AudioBuffers.AudioPair wrapper = secondRoundCache.drainAudio();
      byte[] byteArray;
      // When the drained pair has second-channel data, that channel is published instead of the
      // first.
      if (wrapper.hasSecondData()) {
        byteArray = wrapper.second;
      } else {
        byteArray = wrapper.first;
      }
      publishPcm(byteArray);

      if (signalErrorDetector != null) {
        // Counting replayed bytes lets endVad's minimum-audio check include them.
        signalErrorDetector.incrementVadCacheLength(byteArray.length);
      }
      Logger.logDebugObjects(TAG, "publish wkpData " + byteArray.length);
    }
    getConfigurator().setOneshotRunning(false);
    secondRoundCache.clearOneshot(3);
  }


  /**
   * Overwrites the stored id. beginVad kills the previous timer before calling this.
   * VadTimeoutTask is scheduled to run after getTimeout() milliseconds.
   */
  private void startVadTimeoutTimer() {
    Logger.logDebugObjects(TAG, "startVadTimeoutTimer...");
    vadTimeoutTimer = bus.setTimer(new VadTimeoutTask(this), getConfigurator().getTimeout());
  }

  /**
   * Releases the core and destroys the first-word engine. It does not stop a running session or
   * cancel timers.
   */
  public void release() {

    if (vadCore != null) {
      vadCore.release();
    }
    if (firstWordEngine != null) {
      firstWordEngine.destroy();
      firstWordEngine = null;
    }
  }

  /**
   * Before initialization finishes, only the intent to start is recorded. After that, any pending
   * retry is cancelled. With hw 2 or 3 and oneshot both active and running, the start is postponed
   * by scheduling DeferredTask after 100 ms; otherwise the session begins now.
   */
  public void start() {
    Logger.logDebugObjects(TAG, "startVad...");
    if (!TextUtils.equals(vadActionState, STATE_INITIALIZED)) {
      Logger.logDebugObjects(TAG, "will start vad after vad initializied");
      updateActionState(STATE_INITIALIZED_THEN_START);
      return;
    }
    bus.killTimer(startVadTimer);

    if ((getConfigurator().getHw() == 2 || getConfigurator().getHw() == 3)
        && getConfigurator().isOneshotActive()
        && getConfigurator().isOneshotRunning()) {
      startVadTimer = bus.setTimer(new DeferredTask(this), 100L);
    } else {
      vadStartPending = true;
      beginVad();
    }
  }

  /**
   * This is the only place that hands audio to vadCore.feed. The pending kill flag is consumed
   * only when VAD is used in full duplex mode.
   */
  private void feedDirect(byte[] first, byte[] second) {
    if (killVadTimeout && getConfigurator().isUseVadInFullDuplexMode()) {
      bus.killTimer(vadTimeoutTimer);
      killVadTimeout = false;
    }

    if (vadState.equals(STATE_IDLE)) {
      Logger.logWarnObjects(TAG, "vad is already stopped, should not feed data");
      return;
    }
    vadCore.feed(first, second);
  }


  public static String getTag() {
    return TAG;
  }

  public static int getFirstWordCacheLimit() {
    return firstWordCacheLimit;
  }

  /**
   * Static accessors for the timer tasks and the first-word listener in this package. The retry
   * count is the number of no-speech timeouts in the session (beginVad resets it), and a retry
   * rearms the no-speech timer; a max-length timeout ends the speech as the core's end would.
   */
  public static BusClient getBus(VadController controller) {
    return controller.bus;
  }

  public static BusClient getBusClient(VadController controller) {
    return controller.bus;
  }

  public static OneshotQueue getOneshotQueue(VadController controller) {
    return controller.secondRoundCache;
  }

  public static void onMaxTimeout(VadController controller) {
    controller.endVad();
  }

  public static void runDeferredTask(VadController controller) {
    controller.start();
  }

  public static void onTimeout(VadController controller) {
    controller.feedCount++;
  }

  public static int getRetryCount(VadController controller) {
    return controller.feedCount;
  }

  public static int getMaxRetry(VadController controller) {
    return controller.qsgVadTimeoutMaxCount;
  }

  public static void retryVad(VadController controller) {
    controller.startVadTimeoutTimer();
  }

  public static void setCoreReady(VadController controller, boolean ready) {
    controller.wakeupFlag = ready;
  }

  public static void startFirstWordCore(VadController controller, LanveVelParams params) {
    controller.asrParams = params;
  }

  /**
   * Returns early when VAD is disabled. Second-round oneshot is read from the stored local key
   * (default false), and only when both oneshot mid and end times are -1. The method then resets
   * the signal cache, restarts the core, publishes busy and rearms the no-speech timer.
   */
  private void beginVad() {
    if (!getConfigurator().isVadEnable()) {
      Logger.logDebugObjects(TAG, "not support, ignore");
      return;
    }
    secondRoundCache.setWakeup(false);
    boolean secondRoundEnable = false;
    if (getConfigurator().getOneshotMidTime() == -1
        && getConfigurator().getOneshotEndTime() == -1) {
      secondRoundEnable = Boolean.parseBoolean(getVadConfigValue("/local_keys/asr/secondround", false));
    }
    Logger.logFatalObjects(TAG, "second round " + secondRoundEnable);
    secondRoundCache.setTriggered(secondRoundEnable);
    // When second round is on, old oneshot audio is cleared and the cache is armed, so feed
    // replays new oneshot audio once it arrives.
    if (secondRoundCache.isTriggered()) {
      secondRoundCache.clearOneshot(1);
      secondRoundCache.setOneshot(true);
    }
    if (signalErrorDetector != null) {
      signalErrorDetector.clearCache();
      signalErrorDetector.resetVadCacheLength();
    }
    // Restarting a busy session stops it with stopOneshot false, which keeps a pending oneshot
    // replay intact.
    if (vadState.equals(STATE_BUSY)) {
      Logger.logDebugObjects(TAG, "vad is already running, stop first");
      stopVad(false);
    }
    Logger.logDebugObjects(TAG, "onStart");
    synchronized (TAG) {
      // If the previous begin never got an end, a "simulation" end is published in full duplex, so
      // subscribers still see a complete begin/end pair.
      if (duplexPending) {
        duplexPending = false;
        if (DuplexModes.isFullDuplex(getConfigurator().getDuplexMode())) {
          SysTopicUtil.publishSysVadEnd(bus, "simulation");
        }
      }
    }

    // disableVad and onVadSignalConfig unsubscribe the same three topics.
    bus.subscribe(getConfigurator().getInput(), "local_recorder.oggpcm", "local_recorder.opuspcm");

    vadCore.start();
    updateState(STATE_BUSY);
    enableVadTimeoutTimer = true;
    killVadTimeout = false;
    bus.killTimer(vadTimeoutTimer);
    feedCount = 0;
    startVadTimeoutTimer();

    // Marking the cache active is one of the conditions handleVadBegin checks before replaying
    // cached audio.
    secondRoundCache.setActive(true);
    if (getConfigurator().isOneshotActive() &&
        getConfigurator().isOneshotRunning() &&
        secondRoundCache.getPrimarySize() > 0) {
      // Uses the oneshot mid time when it is positive, otherwise 500 ms. For example, a mid time
      // of -1 gives 500. handleVadBegin cancels this timer if speech begins first.
      long delay = getConfigurator().getOneshotMidTime() > 0 ? getConfigurator().getOneshotMidTime() :
              500L;
      oneshotTimer = bus.setTimer(new OneshotCacheClearTask(this), delay);
    }

    int cacheSize = 32 * 100;
    if (PlayerConfig.getInstance().getStringConfig("ONESHOT_CACHE_TIME") != null) {
      String time = PlayerConfig.getInstance().getStringConfig("ONESHOT_CACHE_TIME");
      cacheSize = 32 * Integer.parseInt(time);
    }
    Logger.logDebugObjects(TAG, "oneshot cache time is : " + cacheSize + "bytes");
  }

  /**
   * Runs from the core's onVadBegin. Cached audio is replayed only if oneshot is active, running
   * and cached, cloud oneshot is off, and no earlier begin in this full duplex session has already
   * used the replay.
   */
  private void handleVadBegin() {
    Logger.logErrorObjects(
        TAG,
        "vadBegin, isOneshotOrQuickStartEnalbe =",
        getConfigurator().isOneshotActive(),
        ", isOneshotRunning =",
        getConfigurator().isOneshotRunning());
    CostTimeTracker.getInstance().asrTracker.markVadBegin();
    DdsEventDispatcher.notifyStart();

    boolean enableOneshot = false;
    if (getConfigurator().isOneshotActive()
        && secondRoundCache.isActive()
        && getConfigurator().isOneshotRunning()
        && !LocalKeysConfig.CloudOneshotConfig.isCloudOneshotEnabled()
        && !oneshotDisabled) {
      enableOneshot = true;
    }
    Logger.logDebugObjects(TAG, "_vadBegin needOneshot = " + enableOneshot);
    synchronized (TAG) {
      // Arms the pairing, so that endVad, or the next beginVad, publishes exactly one end topic.
      duplexPending = true;
    }
    SysTopicUtil.publishSysVadBegin(bus, "", enableOneshot);

    bus.killTimer(vadEndTimer);
    // A max timeout of zero or less leaves the speech length uncapped.
    if (getConfigurator().getMaxTimeout() > 0) {
      vadEndTimer = bus.setTimer(
              new MaxTimerTask(this),
              getConfigurator().getMaxTimeout());
    }
    // Speech has begun, so the no-speech timeout and the oneshot cache clearing timer are no
    // longer needed.
    bus.killTimer(vadTimeoutTimer);
    bus.killTimer(oneshotTimer);
    if (enableOneshot) {
      feedOneshotCache();
      // Set after the replay, so onBuffer drops the core's next buffer.
      oneshotRunning = true;
    }

    oneshotDisabled = DuplexModes.isFullDuplex(getConfigurator().getDuplexMode());
    // From here on, killVadTimeout can no longer restart the no-speech timer in this session.
    enableVadTimeoutTimer = false;
  }

  /**
   * Runs from the core's onVadEnd. In half duplex each end stops the session with its oneshot
   * state. Full duplex keeps the core running for the next utterance.
   */
  private void endVad() {
    bus.killTimer(vadEndTimer);
    Logger.logErrorObjects(TAG, "vadEnd");
    CostTimeTracker.getInstance().asrTracker.markVadEnd();
    DdsEventDispatcher.notifyEnd();
    synchronized (TAG) {
      if (duplexPending) {
        duplexPending = false;
        SysTopicUtil.publishSysVadEnd(bus, "");
      }
    }
    if (DuplexModes.isHalfDuplex(getConfigurator().getDuplexMode())) {
      if (signalErrorDetector != null) {
        // Equals 64000 bytes. For example, 40000 published bytes with router not "partner" and
        // signal enabled turns on signal caching for the next session.
        long bytes = 2 * 32 * 1000;
        if (signalErrorDetector.getVadCacheLength() < bytes
                && !"partner".equals(PlayerConfig.getInstance().getStringConfig("DM_ROUTER"))
                && !getConfigurator().isDisableSignal()) {
          signalErrorDetector.setNeedCache(true);
        }
        signalErrorDetector.setNeedFeed(false);
        signalErrorDetector.resetVadCacheLength();
      }
      stopVad(true);
    }

    if (getConfigurator().getOneshotMidTime() == -1 && getConfigurator().getOneshotEndTime() == -1) {
      // In second-round mode, oneshot audio is collected after this end only if second round was
      // not triggered in this session.
      secondRoundCache.setWakeup(!secondRoundCache.isTriggered());
    }
  }

  /**
   * Drains the first-round cloud cache and feeds each chunk through feedDirect, together with the
   * second-channel chunk at the same index when there is one. Returns true if anything was fed;
   * the caller then returns without feeding the current frame itself.
   */
  private boolean feedFirstCloudOneshot() {
    AudioBuffers.AudioListPair wrapper = firstCloudCache.drainOneshot();
    List<byte[]> oneshot = null;
    if (wrapper != null) {
      oneshot = wrapper.first;
    }
    if (oneshot != null && oneshot.size() > 0) {
      for (int i = 0; i < oneshot.size(); i++) {
        byte[] firstChannel = oneshot.get(i);
        byte[] secondChannel = null;
        if (wrapper.hasSecondData()) {
          secondChannel = wrapper.second.get(i);
        }
        feedDirect(firstChannel, secondChannel);
        Logger.logSampledDefault(Logger.getCallerTag(), TAG,
            "feedFirstCloudOneshot =", firstChannel.length);
      }
      return true;
    }
    return false;
  }

  /**
   * Same as the first-round replay, but it drains the wakeup part of the cloud cache.
   */
  private boolean feedSecondCloudOneshot() {
    AudioBuffers.AudioListPair wrapper = firstCloudCache.drainWakeup();
    List<byte[]> wakeup = null;
    if (wrapper != null) {
      wakeup = wrapper.first;
    }
    if (wakeup != null && wakeup.size() > 0) {
      for (int i = 0; i < wakeup.size(); i++) {
        byte[] firstChannel = wakeup.get(i);
        byte[] secondChannel = null;
        if (wrapper.hasSecondData()) {
          secondChannel = wrapper.second.get(i);
        }
        feedDirect(firstChannel, secondChannel);
        Logger.logSampledDefault(Logger.getCallerTag(), TAG,
            "feedSecondCloudOneshot =", firstChannel.length);
      }
      return true;
    }
    return false;
  }


  /**
   * Touches no timer; it only clears secondRoundCache's oneshot data with code 2.
   */
  public void pauseVadTimeout() {
    secondRoundCache.clearOneshot(2);
  }

  /**
   * Touches no timer; it only resets every part of secondRoundCache.
   */
  public void resumeVadTimeout() {
    secondRoundCache.resetAll();
  }

  /**
   * Persists and publishes the disabled flag, then releases and nulls the core, so checkCoreReady
   * fails until enableVad rebuilds it. Timers are cancelled and the input topics unsubscribed.
   */
  public void disableVad() {
    if (!getConfigurator().isVadEnable()) {
      Logger.logDebugObjects(TAG, "already disable vad, ignore set enable");
      return;
    }
    LocalKeysStore.getInstance().saveKey("/local_keys/vad/enable", false);
    VadTopicUtil.publishLocalKeysVadEnable(bus, String.valueOf(false));
    getConfigurator().setVadEnable(false);
    if (vadCore != null) {
      vadCore.release();
      vadCore = null;
    }
    bus.killTimer(vadTimeoutTimer);
    bus.killTimer(oneshotTimer);
    updateState(STATE_IDLE);
    bus.unsubscribe(getConfigurator().getInput(),
        "local_recorder.oggpcm", "local_recorder.opuspcm");
  }

  /**
   * Refused in full duplex unless VAD is allowed there. The enable key is saved before
   * initConfigurator, so applyUserConfig reads true when it rebuilds the settings and core.
   */
  public void enableVad() {
    if (DuplexModes.isFullDuplex(getConfigurator().getDuplexMode())
        && !getConfigurator().isUseVadInFullDuplexMode()) {
      Logger.logWarnObjects(TAG, "full duplex disable vad, ignore when enable");
      return;
    }
    if (getConfigurator().isVadEnable()) {
      Logger.logDebugObjects(TAG, "already enable vad, ignore set enable");
      return;
    }
    LocalKeysStore.getInstance().saveKey("/local_keys/vad/enable", true);
    VadTopicUtil.publishLocalKeysVadEnable(bus, String.valueOf(true));
    getConfigurator().setVadEnable(true);
    updateState(STATE_WAIT);
    initConfigurator();
  }

  public int getPauseTime() {
    return getConfigurator().getPauseTime();
  }


  public int getTimeout() {
    return getConfigurator().getTimeout();
  }

  /**
   * Returns the shared VadConfig2 rather than the VadConfigurator wrapper.
   */
  public VadConfig2 getConfigurator() {
    return configurator.settings;
  }

  /**
   * The QSG count defaults to 1 when it is not configured. The core is rebuilt only when the
   * merged settings leave VAD enabled; the action state stays at initializing until onInit reports
   * back.
   */
  public void initConfigurator() {
    qsgVadTimeoutMaxCount = Integer
        .parseInt(PlayerConfig.getInstance()
            .getStringConfig("ENALBE_QSG_VAD_TIMEOUT_MAX_COUNT", "1"));
    configurator.applyDefaults();
    if (getConfigurator().isVadEnable()) {
      updateActionState(STATE_INITIALIZING);
      configurator.buildVadConfig();
    }
  }

  /**
   * Returns false and logs when the core is null, for example after disableVad or before the first
   * build.
   */
  private boolean checkCoreReady(String method) {
    if (vadCore != null) {
      return true;
    }
    Logger.logFatalObjects(TAG, "VadProxy.core is null when call " + method);
    return false;
  }

  /**
   * Publishes the second channel when there is one, bypassing vadCore. Every frame cancels the
   * no-speech timer.
   */
  private void feedDuplex(byte[] first, byte[] second) {
    if (vadState.equals(STATE_IDLE)) {
      Logger.logWarnObjects(TAG, "vad is already stopped, should not feed data");
      return;
    }

    byte[] pcm = first;
    if (second != null) {
      pcm = second;
    }
    bus.killTimer(vadTimeoutTimer);
    int pcmLength = pcm.length;
    Logger.logDebugObjects(TAG, "_feedDuplex: " + pcmLength);
    if (getConfigurator().isOneshotActive() &&
        getConfigurator().isOneshotRunning() &&
        vadStartPending) {
      feedOneshotCache();
    } else {
      publishPcm(pcm);
    }
  }

  private void feedInternal(byte[] first, byte[] second) {
    feedDirect(first, second);
  }

  public void setSignalState(int flag) {
    if (secondRoundCache != null) {
      secondRoundCache.setOffset(flag);
    }
  }


  /**
   * Main audio entry. A null first channel is ignored. The cloud cache always receives the frame;
   * oneshot buffering happens even when the session is not busy; the signal detector may hold the
   * frame; only a busy session continues. Pending cloud oneshot replays take priority over the
   * current frame.
   */
  public void feed(byte[] firstData, byte[] secondData) {
    if (firstData == null) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "null data, ignore");
      return;
    }
    if (!checkCoreReady("feed")) {
      if (vadCore != null && !vadCore.isRunning()) {
        Logger.logDebugObjects(TAG, "feed error " + "isRunning = false, return...");
        return;
      }
    }

    if (DebugConfig.DEBUG_DISABLE_VAD_FEED_PCM) {
      return;
    }
    firstCloudCache.feed(firstData, secondData);

    // Primary audio is buffered whenever the cache is ready, so speech from before start can later
    // be replayed by feedOneshotCache.
    if (getConfigurator().isOneshotActive()) {
      if (secondRoundCache.isReady()) {
        secondRoundCache.enqueueAudio(firstData, secondData);
      }

      if (getConfigurator().getOneshotMidTime() == -1 && getConfigurator().getOneshotEndTime() == -1) {
        // Oneshot audio is collected only while not busy, that is, in the gap after a wakeup and
        // before the next session starts.
        if (secondRoundCache.isWakeup() && !vadState.equals(STATE_BUSY)) {
          secondRoundCache.enqueueOneshotAudio(firstData, secondData);
        }

        // beginVad arms this replay with setOneshot(true). Replayed chunks pass through
        // feedDirect, which drops them if the session is idle, and the cache is fully reset
        // afterwards.
        if (secondRoundCache.isOneshot() &&
            secondRoundCache.getOneshotSize() > 0) {
          Logger.logDebugObjects(TAG, "feed secondRound cache size "
                  + secondRoundCache.getOneshotSize());
          AudioBuffers.AudioListPair wrapper = secondRoundCache.drainOneshot();
          List<byte[]> oneshotCache = wrapper.first;
          for (int i = 0, n = oneshotCache.size(); i < n; i++) {
            byte[] firstChannel = oneshotCache.get(i);
            byte[] secondChannel = null;
            if (wrapper.hasSecondData()) {
              secondChannel = wrapper.second.get(i);
            }
            feedDirect(firstChannel, secondChannel);
          }
          secondRoundCache.resetAll();
        }
      }
    }
    // A true result means the detector kept the frame. It reaches the core later through
    // SignalFeeder, or not at all.
    if (signalErrorDetector != null && signalErrorDetector.cacheAudio(firstData, secondData)) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed error " +
              "mVadSignalError, return...");
      return;
    }
    if (!vadState.equals(STATE_BUSY)) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed error " +
              "not busy, return...");
      return;
    }

    // 发送一次离线音频(云端oneshot，第一轮)，立刻返回
    if (feedFirstCloudOneshot()) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed error " +
          "feedFirstCloudOneshot, return...");
      return;
    }
    // 发送一次离线音频(云端oneshot，第二轮)，立刻返回
    if (feedSecondCloudOneshot()) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "feed error " +
          "feedSecondCloudOneshot, return...");
      return;
    }

    // Simulated oneshot applies only in full duplex; that path publishes PCM directly instead of
    // running the core.
    if (getConfigurator().isSimulateOneshot()
        && DuplexModes.isFullDuplex(getConfigurator().getDuplexMode())) {
      feedDuplex(firstData, secondData);
    } else {
      feedInternal(firstData, secondData);
    }
  }

  /**
   * Recorded for later while the core is not initialized. It is a no-op when VAD is disabled or
   * already idle. With stopOneshot false, oneshot running state and cached audio survive, which is
   * what beginVad relies on when it restarts a session.
   */
  public void stopVad(boolean stopOneshot) {
    Logger.logDebugObjects(TAG, "stopVad...", stopOneshot);
    if (!TextUtils.equals(vadActionState, STATE_INITIALIZED)) {
      Logger.logDebugObjects(TAG, "will stop vad after vad initializied");
      updateActionState(STATE_INITIALIZED_THEN_STOP);
      return;
    }
    bus.killTimer(startVadTimer);
    // 判断vad是否可用
    if (!getConfigurator().isVadEnable()) {
      Logger.logDebugObjects(TAG, "not support, ignore");
      return;
    }
    if (STATE_IDLE.equals(vadState)) {
      Logger.logDebugObjects(TAG, "vad is already stopped");
      return;
    }

    // The state becomes idle before the core stops, so feed and feedDirect stop forwarding frames
    // first.
    updateState(STATE_IDLE);
    if (stopOneshot) {
      Logger.logDebugObjects(TAG, "reset oneshot.running to false");
      getConfigurator().setOneshotRunning(false);
      secondRoundCache.clearOneshot(4);
    }
    vadCore.stop();
    vadStartPending = false;
    oneshotDisabled = false;
    bus.killTimer(vadTimeoutTimer);
    bus.killTimer(vadEndTimer);
    bus.killTimer(oneshotTimer);
  }


  /**
   * Acts only in full duplex. A missing "kill_status" reads as false. With kill true, the next
   * feedDirect cancels the timer. With false, the timer is restarted, but only while busy and
   * before the first speech begin of the session.
   */
  public void killVadTimeout(JSONObject params) {
    Logger.logDebugObjects(TAG, "killVadTimeout = " + params);
    boolean kill = params.optBoolean("kill_status");
    if (DuplexModes.isFullDuplex(getConfigurator().getDuplexMode())) {
      if (kill) {
        Logger.logDebugObjects(TAG, "killVadTimeout...");
        killVadTimeout = true;
      } else {
        Logger.logDebugObjects(TAG, "startVadTimeout, mState = " + vadState +
            ", mEnableStartVadTimeout = " + enableVadTimeoutTimer);
        if (vadState.equals(STATE_BUSY) && enableVadTimeoutTimer) {
          killVadTimeout = false;
          bus.killTimer(vadTimeoutTimer);
          startVadTimeoutTimer();
        }
      }
    }
  }

  /**
   * When oneshot is inactive, this unsubscribes the input and recorder topics, so the controller
   * stops receiving audio from them.
   */
  public void onVadSignalConfig(JSONObject params) {
    if (signalErrorDetector != null) {
      signalErrorDetector.onVadError(params);
    }
    if (!configurator.settings.isOneshotActive()) {
      bus.unsubscribe(getConfigurator().getInput(),
          "local_recorder.oggpcm", "local_recorder.opuspcm");
    }
  }

  private void publishPcm(byte[] pcm) {
    // Empty arrays are skipped, so draining an empty cache publishes nothing.
    if (pcm.length == 0) {
      return;
    }

    VadTopicUtil.publishLocalVadPcm(bus, pcm);
  }

  private void updateActionState(String newState) {
    Logger.logInfoObjects(TAG, "VadActionState update " + vadActionState + " -> " + newState);
    vadActionState = newState;
  }

  /**
   * The field is assigned before the JSON is built, so the local state changes even if publishing
   * fails. Failures are logged and never rethrown.
   */
  private void updateState(String newState) {
    try {
      Logger.logInfoObjects(TAG, "state update " + vadState + " -> " + newState);
      vadState = newState;
      JSONObject obj = new JSONObject();
      obj.put("state", newState);
      VadTopicUtil.publishLocalVadState(bus, obj.toString());
    } catch (Exception e) {
      Logger.logFatalObjects(TAG, "updateState crash error -> " + e.getMessage());
    }
  }

  /**
   * Requires a core and ignores an unchanged value. The new pause time goes to the settings, the
   * running core and the stored key, and then the state is republished as wait, or idle if VAD is
   * disabled.
   */
  public void setPauseTime(int pauseTime) {
    if (!checkCoreReady("setPauseTime")) {
      return;
    }
    int oldPauseTime = getConfigurator().getPauseTime();
    if (oldPauseTime == pauseTime) {
      Logger.logInfoObjects(TAG, "pauseTime is not changed, return...");
      return;
    }
    Logger.logDebugObjects(TAG, "setPauseTime " + oldPauseTime + " ->  " + pauseTime);
    getConfigurator().setPauseTime(pauseTime);
    vadCore.setPauseTime(pauseTime);
    setVadConfig("/local_keys/vad/pausetime", pauseTime);
    if (getConfigurator().isVadEnable()) {
      updateState(STATE_WAIT);
    } else {
      updateState(STATE_IDLE);
    }
  }

  /**
   * Updates only the settings and the stored key. A timer that is already running keeps its old
   * delay; the new value applies the next time startVadTimeoutTimer runs.
   */
  public void setTimeout(int timeout) {
    int oldTimeout = getConfigurator().getTimeout();
    if (oldTimeout == timeout) {
      return;
    }
    Logger.logDebugObjects(TAG, "setTimeout " + oldTimeout + " -> " + timeout);
    setVadConfig("/local_keys/vad/timeout", timeout);
    getConfigurator().setTimeout(timeout);
  }

  private void setVadConfig(String key, Object value) {
    LocalKeysStore.getInstance().saveKey(key, value);
  }

  /**
   * Empty stored values fall back to the default's string form. For example, an empty pause time
   * yields "-1", which applyUserConfig treats as "keep current".
   */
  private String getVadConfigValue(String configKey, Object defaultValue) {
    String result = LocalKeysStore.getInstance().getString(configKey,
        defaultValue.toString());
    Logger.logDebugObjects(TAG, configKey + " get value is " + result);
    if (TextUtils.isEmpty(result)) {
      result = defaultValue.toString();
    }
    return result;
  }

  /**
   * Returns "" when there is no core. It overlays three fixed fields on the core's config JSON; if
   * parsing fails, the unmodified core JSON is returned.
   */
  public String getVadInfo() {
    if (vadCore == null) {
      return "";
    }
    String result = vadCore.getConfigJson();
    try {
      JSONObject obj = new JSONObject(result);
      obj.put("libVersion", "v1.23.0");
      obj.put("resVadVersion", "vad_aicar_v0.14.bin");
      obj.put("resVadFarVersion", "vad_aihome_v0.10b.bin");
      result = obj.toString();
    } catch (JSONException e) {
      AIJavaException.printException(e);
    }
    return result;
  }

  /**
   * 封装vad配置参数，方便修改
   */
  private class VadConfigurator {
    /**
     * Created once in applyDefaults and reused afterwards, so a value that a later run does not
     * overwrite keeps its earlier setting.
     */
    public VadConfig2 settings;

    /**
     * Recomputes hw from the pickup mode and unsubscribes the old input before switching. A
     * nonzero hw selects the AEC topic and zero selects the raw recorder. Oneshot mid and end
     * times change only when they are configured.
     */
    private void configureMic() {
      if (!settings.isVadEnable()) {
        Logger.logDebugObjects(TAG, "VAD disabled");
        return;
      }

      PlayerConfig playerConfig = PlayerConfig.getInstance();
      settings.setHw(playerConfig.getMicTypeWithUserConfig(settings.getPickup()));
      Logger.logDebugObjects(TAG, "getMicTypeWithUserConfig " + settings.getHw());
      if (bus != null && !TextUtils.isEmpty(getConfigurator().getInput())) {
        bus.unsubscribe(getConfigurator().getInput());
      }

      if (settings.getHw() != 0) {
        // aec
        settings.setInput("local_aec.pcm");
      } else { // rec
        settings.setInput("local_recorder.pcm");
      }
      String midTime = playerConfig.getStringConfig("ONESHOT_MIDTIME");
      if (!TextUtils.isEmpty(midTime)) {
        settings.setOneshotMidTime(Integer.parseInt(midTime));
      }
      String endTime = playerConfig.getStringConfig("ONESHOT_ENDTIME");
      if (!TextUtils.isEmpty(endTime)) {
        settings.setOneshotEndTime(Integer.parseInt(endTime));
      }
      Logger.logDebugObjects(TAG, "input is : " + settings.getInput());
    }

    private void configureOneshot() {
      boolean oneshotEnable = LocalKeysConfig.isOneshotEnabled();
      settings.setOneshotEnable(oneshotEnable);
      Logger.logInfoObjects(TAG, "oneshot enable =", settings.isOneshotEnable());
      boolean wakeupQuickstart = LocalKeysConfig.hasWakeupQuickstart();
      settings.setOneshotForced(wakeupQuickstart);
      Logger.logInfoObjects(TAG, "quickWakeupEnable : " + settings.isOneshotForced());

      boolean simulateOneshot = PlayerConfig.getInstance()
          .getBooleanConfig("ASR_SIMULATE_ONESHOT");
      settings.setSimulateOneshot(simulateOneshot);
    }

    /**
     * Runs its lookup only while pickup is still empty, normally on the first build. Without a
     * global config, pickup defaults to "near" and hw to 0.
     */
    private void configureInput() {
      if (TextUtils.isEmpty(settings.getPickup())) {
        GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
        String pickupStr = "near";
        int hw = 0;
        if (globalConfig != null) {
          pickupStr = globalConfig.getPickupStr();
        }
        if (globalConfig != null) {
          hw = globalConfig.getMicType(pickupStr);
        }
        settings.setPickup(pickupStr);
        settings.setHw(hw);
      }
    }


    /**
     * Releases any existing core and replaces both the core and its listener. The setup result is
     * returned, and the listener's onInit reports when the core is ready.
     */
    private boolean buildVadConfig() {
      VadConfig vadConfig = new VadConfig.Builder().setPauseTime(
          settings.getPauseTime()).setResBinPath(
          settings.getResBinPath()).setUseFullMode(
          DuplexModes.isFullDuplex(settings.getDuplexMode())).setHw(
          settings.getHw()).create();

      if (vadCore != null) {
        vadCore.release();
        vadCore = null;
      }

      vadCore = new LocalVadCore();
      if (vadEngineListener != null) {
        vadEngineListener = null;
      }
      vadEngineListener = new VadEngineListener();
      return vadCore.setup(vadConfig, vadEngineListener);
    }

    /**
     * Stored local keys override player defaults. -1 means leave the value unchanged, enable
     * defaults to true, and a non-empty stored policy replaces the duplex mode.
     */
    private void applyUserConfig(){

      int pauseTime = Integer.parseInt(
          getVadConfigValue("/local_keys/vad/pausetime", -1));

      int timeout = Integer.parseInt(
          getVadConfigValue("/local_keys/vad/timeout", -1));
      
      boolean config = Boolean.parseBoolean(
          getVadConfigValue("/local_keys/vad/enable", true));

      String policy = getVadConfigValue("/local_keys/processor/policy", "");

      if (pauseTime != -1) {
        settings.setPauseTime(pauseTime);
      }
      if (timeout != -1) {
        settings.setTimeout(timeout);
      }
      Logger.logDebugObjects(TAG, "vadEnable " + config);
      settings.setVadEnable(config);

      if (!TextUtils.isEmpty(policy)) {
        settings.setDuplexMode(policy);
      }
    }

    /**
     * Applies player config, then resolves the duplex mode, with a stored policy taking priority
     * over DUPLEX_MODE, which defaults to HALF_DUPLEX. Full duplex without VAD disables VAD and
     * returns early, skipping user keys, input, mic, oneshot and resource setup.
     */
    private void applyDefaults() {
      if (settings == null) {
        settings = new VadConfig2();
      }
      PlayerConfig playerConfig = PlayerConfig.getInstance();

      String timeOutConfig = playerConfig.getStringConfig("VAD_TIMEOUT");
      if (!TextUtils.isEmpty(timeOutConfig)) {
        settings.setTimeout(Integer.parseInt(timeOutConfig));
      }

      String maxTimeoutConfig = playerConfig.getStringConfig("VAD_MAX_TIMEOUT");
      if (!TextUtils.isEmpty(maxTimeoutConfig)) {
        settings.setMaxTimeout(Integer.parseInt(maxTimeoutConfig));
      }

      String disableSignalConfig = playerConfig.getStringConfig("VAD_DISABLE_SIGNAL");
      if (!TextUtils.isEmpty(disableSignalConfig)) {
        settings.setDisableSignal(Boolean.parseBoolean(disableSignalConfig));
      }

      String useVadInFullduplex =
          playerConfig.getStringConfig("USE_VAD_IN_FULLDUPLEX");
      if (!TextUtils.isEmpty(useVadInFullduplex)) {
        settings.setUseVadInFullDuplexMode(Boolean.parseBoolean(useVadInFullduplex));
      }

      String duplexModeStr =
          playerConfig.getStringConfig("DUPLEX_MODE", "HALF_DUPLEX");

      String policy = getVadConfigValue("/local_keys/processor/policy", "");
      if(!TextUtils.isEmpty(policy)){
        duplexModeStr = policy;
      }

      settings.setDuplexMode(duplexModeStr);
      Logger.logDebugObjects(TAG, "duplex mode -> " + duplexModeStr);
      Logger.logDebugObjects(TAG, "useVadInFullDuplex -> " + useVadInFullduplex);
      if (DuplexModes.isFullDuplex(settings.getDuplexMode())
              && !settings.isUseVadInFullDuplexMode()) {
        settings.setVadEnable(false);
        Logger.logWarnObjects(TAG, "vad is disable in duplex mode");
        return;
      }

      applyUserConfig();
      configureInput();
      configureMic();
      configureOneshot();

      Logger.logDebugObjects(TAG, "vad is support: " + settings.isVadEnable());

      // "far" pickup selects the far-field resource; a configured VAD_BIN path overrides either
      // choice.
      String resBinName =
          "far".equals(settings.getPickup())
              ? "vad_far.bin"
              : "vad.bin";
      String vadBin = playerConfig.getStringConfig("VAD_BIN");
      settings.setResBinPath(TextUtils.isEmpty(vadBin)
              ? playerConfig.getDuicoreResPath("/vad/" + resBinName)
              : vadBin);
      Logger.logDebugObjects(TAG,
          "_init_config: " + settings.getResBinPath() + " " + settings.getPauseTime());
      Logger.logDebugObjects(TAG, "_vad_config: " + settings.toString());
    }
  }

  public VadEngineListener vadEngineListener;

  /**
   * The first four constants are action states for vadActionState; busy, idle and wait are session
   * states for vadState.
   */
  public static final String STATE_INITIALIZING = "initializing";
  public static final String STATE_INITIALIZED = "initializied";
  public static final String STATE_INITIALIZED_THEN_START = "initializied_then_start";
  public static final String STATE_INITIALIZED_THEN_STOP = "initializied_then_stop";
  public static final String STATE_BUSY = "busy";
  public static final String STATE_IDLE = "idle";
  public static final String STATE_WAIT = "wait";
  /**
   * Null after disableVad until buildVadConfig creates a new core.
   */
  public LocalVadCore vadCore;


  /**
   * Core callbacks. Exceptions from session handling are posted instead of being thrown back into
   * the engine.
   */
  private class VadEngineListener implements IVadEngine.VadListener {

    @Override
    public void onError(String error,  String type) {
      Logger.logDebugObjects(TAG, "onError", error, type);
    }

    @Override
    public void onVadBegin() {
      try {
        handleVadBegin();
        // When wakeupFlag is set, every speech begin restarts first-word recognition with a zeroed
        // byte count.
        if (wakeupFlag) {
          firstWordEngine.start(asrParams);
          firstWordStarted = true;
          firstWordCacheLength = 0;
        }
      } catch (Exception e) {
        AIJavaException.postException(e);
      }

    }

    @Override
    public void onVadEnd() {
      try {
        // The cloud cache is marked ready before endVad, which in half duplex stops the session.
        firstCloudCache.markReady();
        endVad();
      } catch (Exception e) {
        AIJavaException.postException(e);
      }
    }


    @Override
    public void onRms(float rms) {
      Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onRms =", rms);
      VadTopicUtil.publishLocalVadVolume(bus, rms);
    }

    /**
     * Each core buffer is copied and published, and counted for endVad's minimum check. First-word
     * feeding stops once the count reaches the limit; for example, with 3200-byte buffers and the
     * 9600 default, the third buffer stops the engine.
     */
    @Override
    public void onBuffer(final byte[] buffer) {
      try {
        // 取消音频输出
        if (oneshotRunning) {
          oneshotRunning = false;
          return;
        }
        if (firstWordStarted) {
          firstWordEngine.feed(buffer);
          firstWordCacheLength += buffer.length;
          Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onBuffer: isFirstWordStarted =",
              firstWordStarted, ", length =", buffer.length, ", firstWordCacheLength =",
              firstWordCacheLength);
          if (firstWordCacheLength >= firstWordCacheLimit) {
            firstWordEngine.stop();
            firstWordStarted = false;
          }
        }
        // The bus receives a copy rather than the engine's own array.
        byte[] dataCopy = new byte[buffer.length];
        System.arraycopy(buffer, 0, dataCopy, 0, buffer.length);
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "bin callback: data.length: ",
            dataCopy.length);

        publishPcm(dataCopy);

        if (signalErrorDetector != null) {
          signalErrorDetector.incrementVadCacheLength(buffer.length);
        }
      } catch (Exception e) {
        AIJavaException.postException(e);
      }
    }

    /**
     * The action state moves to initialized before a deferred start or stop is replayed, so those
     * calls pass their initialization guard instead of being recorded again.
     */
    @Override
    public void onInit(int status) {
      Logger.logDebugObjects(TAG, "onInit", status, "mVadActionState", vadActionState);
      if (TextUtils.equals(STATE_INITIALIZED_THEN_START, vadActionState)) {
        updateActionState(STATE_INITIALIZED);
        start();
      } else if (TextUtils.equals(STATE_INITIALIZED_THEN_STOP, vadActionState)) {
        updateActionState(STATE_INITIALIZED);
        stopVad(true);
      } else {
        updateActionState(STATE_INITIALIZED);
      }
    }
  }

  /**
   * Audio released by the signal cache goes directly to feedDirect, skipping feed's caching and
   * busy check, though feedDirect still drops it when idle.
   */
  private class SignalFeeder implements VadCache.CacheListener {

    @Override
    public void onCacheData(byte[] audio, byte[] extra) {
      feedDirect(audio, extra);
    }
  }

}
