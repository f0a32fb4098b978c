/*
 * Builds and owns a wakeup engine wrapper for one microphone setup. The constructor copies
 * settings into fields, buildConfig turns those fields plus PlayerConfig entries into a WakeupCfg,
 * and that config is used to create the WakeupEngineWrapper held in kernel. buildConfig takes one
 * of three paths: incremental mode, an SSPE path through configureSspe for multi-mic arrays when
 * USE_DMASP is off, or a per-micType switch; each path also sets driveMode and wakeupType as side
 * effects. Most public methods forward JSON commands, audio or word lists straight to kernel,
 * while start and stop also track the started flag. Changing the voiceprint or near-wakeup flag
 * releases the engine and rebuilds it from a fresh config, so any field buildConfig reads must be
 * current before that rebuild.
 */
package app.core.voice.wakeup.controller;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.bean.wakeup.KernelType;
import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.costtime.LocalKeysStore;
import app.wakeup.callback.WakeupCallback2;
import app.wakeup.controller.EngineStartCallback;
import app.wakeup.controller.WakeupSettings;
import app.wakeup.impl.WakeupEngineWrapper;

/**
 * 唤醒host wrapper
 */
public class WakeupController {

    /**
     * Log tag for every message from this controller, built by LogTags so it carries the shared
     * wakeup prefix.
     */
    public static final String TAG = LogTags.withWakeupTag("Proxy");
    public WakeupEngineWrapper kernel;
    /**
     * Declared volatile so a write on one thread is seen by reads on other threads without extra
     * locking.
     */
    public volatile boolean running = true;
    public BusClient busClient;
    /**
     * Chooses the branch in buildConfig and configureSspe. Values 0 and 1 give the single-channel
     * TYPE_WAKEUP engines, higher values are array layouts, and a value with no matching case
     * leaves the kernel type unset on the non-SSPE path.
     */
    public int micType;
    public volatile boolean paused = false;
    public Collection<WordBean> wakeupWords;
    /**
     * Passed unchanged to FespxConfig.setMaxVolume on every FESPX path; the single-channel cases 0
     * and 1 never use it.
     */
    public int maxVolume = 0;
    /**
     * Compared with "near" to pick near-field models, in case 0 and in the incremental VAD choice;
     * any other value selects the far-field model.
     */
    public String micPosition;
    /**
     * Both flags are read by buildConfig, so changing either through its setter forces a full
     * engine rebuild rather than a runtime command.
     */
    public boolean nearWakeup, renrilioEnabled;
    /**
     * Handed to every WakeupEngineWrapper this class creates; release sets it to null, so a
     * rebuild after release would pass null.
     */
    public WakeupCallback2 callback;
    /**
     * Starts at 1 but is overwritten by buildConfig through setMode with the channel count the
     * chosen path expects; getMode returns it.
     */
    public int driveMode = 1;
    // 增量唤醒模式
    public boolean incrementMode;
    /**
     * Gate for the SSPE path in buildConfig; the constructor sets it to true before the first
     * build.
     */
    public boolean sspeEnabled;
    /**
     * Only the micType 1 branch reads this, to add the noise-reduction model.
     */
    public boolean nrEnabled;
    /**
     * Label for the active path, such as "fespl" or "sspe_line_4", rewritten by every buildConfig
     * call.
     */
    public String wakeupType = "wakeup";
    /**
     * Most recently built config; replaced on each rebuild and cleared by release.
     */
    public WakeupCfg config;
    /**
     * Tracks only whether start was called more recently than stop; it is not updated when the
     * engine is rebuilt.
     */
    public boolean started = false;
    /**
     * Created once with this controller and reused for every wrapper built by setRenrilioEnabled and
     * setNearWakeup.
     */
    public final WakeupEngineWrapper.InitCallback listener = new EngineStartCallback(this);

    /**
     * The settings getters do not map to fields by name: getMode fills micType, getStatus fills
     * maxVolume, getType fills micPosition, isMicEnabled fills nrEnabled, isRecording fills
     * renrilioEnabled, isRenrilioMode fills incrementMode and isSendingAudio fills nearWakeup.
     */
    public WakeupController(WakeupSettings wakeupSettings, WakeupCallback2 callback) {
        this.callback = callback;
        busClient = wakeupSettings.getBusClient();
        micType = wakeupSettings.getMode();
        wakeupWords = wakeupSettings.getWords();
        micPosition = wakeupSettings.getType();
        maxVolume = wakeupSettings.getStatus();

        nrEnabled = wakeupSettings.isMicEnabled();
        renrilioEnabled = wakeupSettings.isRecording();
        incrementMode = wakeupSettings.isRenrilioMode();

        nearWakeup = wakeupSettings.isSendingAudio();


        // Must be set before buildConfig runs, since buildConfig reads it to decide on the SSPE
        // path; left false, array setups would fall through to the micType switch.
        sspeEnabled = true;


        // Runs only after every field above is assigned, because buildConfig reads them and also
        // sets driveMode and wakeupType.
        config = buildConfig();

        kernel = new WakeupEngineWrapper(config, callback);
        // The first engine is brought up with create(), whereas the rebuilds in setRenrilioEnabled
        // and setNearWakeup use initWithCallback(listener).
        kernel.create();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor for the wrapper; it returns null after release.
     */
    public static WakeupEngineWrapper getKernel(WakeupController wakeupController) {
        return wakeupController.kernel;
    }

    // 场景名未参与路径，所有场景都使用同一个默认网络
    private String defaultNetPath(String name) {
        return PlayerConfig.getInstance().getDuicoreResPath("/hotword/default_net.bin");
    }

    /**
     * Returns a new WakeupCfg and, as a side effect, updates driveMode and wakeupType. Every
     * resource path follows one rule: a non-empty PlayerConfig value wins, otherwise a bundled
     * file under the duicore resource root is used.
     */
    private WakeupCfg buildConfig() {
        WakeupCfg wakeupCfg = new WakeupCfg();
        String aecBinPath;
        // Read once and reused below: its presence bumps the echo channel count to 2 and, on FESPX
        // paths, feeds the AEC settings; empty means no AEC model is configured.
        aecBinPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_AEC_CFG");

        wakeupCfg.setHw(micType);
        wakeupCfg.setUseNearWakeup(nearWakeup);
        Logger.logInfoObjects(TAG, "hw is -> " + micType);
        // Incremental mode returns early, so driveMode is always 1 here whatever micType is, and
        // neither the SSPE nor the FESPX setup is applied.
        if (incrementMode) {
            setMode(1);
            setWakeupType("wakeup_increment");

            wakeupCfg.getWakeupParam().setWords(wakeupWords);
            wakeupCfg.setKernelType(KernelType.TYPE_WAKEUP_INCREMENT);
            String gramBinPath = PlayerConfig.getInstance().getStringConfig("GRAM_BIN");
            if (TextUtils.isEmpty(gramBinPath)) {
                gramBinPath = PlayerConfig.getInstance().getDuicoreResPath("/gram/ebnfc.bin");
            }
            wakeupCfg.getWakeupIncrementConfig().setGramRes(gramBinPath);

            // A missing HOTWORD_ARBITRATION_TYPE key falls back to "gram_first" through the
            // two-argument getter.
            String hotwordArbitrationType = PlayerConfig.getInstance().getStringConfig("HOTWORD_ARBITRATION_TYPE", "gram_first");
            wakeupCfg.getWakeupIncrementConfig().setArbitrationType(hotwordArbitrationType);
            // Text in WAKEUP_HOT_WORD_SCENE that JSONArray cannot parse falls back to the default
            // scene; see buildSceneList.
            wakeupCfg.getWakeupIncrementConfig().setSceneList(buildSceneList());

            String commonSlot = PlayerConfig.getInstance().getStringConfig("HOTWORD_COMMON_SLOT");
            // The default "common_slot" matches the slot name buildSceneList puts in its default
            // scene, so the fallback scene and the common slot refer to the same name.
            if (TextUtils.isEmpty(commonSlot)) {
                commonSlot = "common_slot";
                wakeupCfg.getWakeupIncrementConfig().setCommonSlot(commonSlot);
            } else {
                wakeupCfg.getWakeupIncrementConfig().setCommonSlot(commonSlot);

            }

            String dynamicBinPath = PlayerConfig.getInstance().getStringConfig("DYNAMIC_WAKEUP_BIN");
            if (TextUtils.isEmpty(dynamicBinPath)) {
                dynamicBinPath = PlayerConfig.getInstance().getDuicoreResPath("hotword/dynamic.bin");
                wakeupCfg.getWakeupIncrementConfig().setDynamicRes(dynamicBinPath);
            } else {
                wakeupCfg.getWakeupIncrementConfig().setDynamicRes(dynamicBinPath);
            }

            String incrementBinPath = PlayerConfig.getInstance().getStringConfig("INCREMENT_WAKEUP_BIN");
            if (TextUtils.isEmpty(incrementBinPath)) {
                incrementBinPath = PlayerConfig.getInstance().getDuicoreResPath("incrementAsr/ebnfr_dymc.bin");
                wakeupCfg.getWakeupIncrementConfig().setAcousticRes(incrementBinPath);
            } else {
                wakeupCfg.getWakeupIncrementConfig().setAcousticRes(incrementBinPath);
            }


            String vadBinPath = PlayerConfig.getInstance().getStringConfig("VAD_BIN");
            if (TextUtils.isEmpty(vadBinPath)) {
                // Example: micType 7 with no VAD_BIN gets vad/vad.bin; micType 2 with micPosition
                // "far" gets vad/vad_far.bin.
                if (micType == 7 || micPosition.equals("near")) {
                    vadBinPath = PlayerConfig.getInstance().getDuicoreResPath("vad/vad.bin");
                } else {
                    vadBinPath = PlayerConfig.getInstance().getDuicoreResPath("vad/vad_far.bin");
                }
                wakeupCfg.getWakeupIncrementConfig().setVadRes(vadBinPath);
            } else {
                wakeupCfg.getWakeupIncrementConfig().setVadRes(vadBinPath);
            }
            return wakeupCfg;
        }

        // Read separately here; case 2 below reads the same key again to decide where its AEC
        // settings go.
        boolean useDMASP = PlayerConfig.getInstance().getBooleanConfig("USE_DMASP");
        Logger.logDebugObjects(TAG, "useNearWakeup " + nearWakeup + " USE_DMASP " + useDMASP);
        // 多麦阵列（车载除外）且未使用DMASP时走SSPE
        if (sspeEnabled && micType > 1 && micType != 4 && micType != 7 && !useDMASP) {
            wakeupCfg.setSspe(true);
            configureSspe(micType, wakeupCfg);
            return wakeupCfg;
        }

        // Number of echo reference channels added to the mic count. Example: MIC_ECHO_CHANNEL_NUM
        // 0 and MIC_ARRAY_AEC_CFG set gives count 2, so case 3 sets driveMode 6 + 2 = 8.
        // configureSspe reads the raw value and does not apply this bump.
        int count = PlayerConfig.getInstance().getIntConfig("MIC_ECHO_CHANNEL_NUM");
        if (count == 0 && !TextUtils.isEmpty(aecBinPath)) {
            count = 2;
        }
        switch (micType) {
            // Single-channel wakeup: driveMode 1. WAKEUP_BIN wins; otherwise the voiceprint model,
            // then the near or far model chosen by micPosition.
            case 0:
                setMode(1);
                setWakeupType("wakeup");
                String wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpFar)) {
                    if (renrilioEnabled) {
                        //声纹唤醒
                        wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                    } else {
                        if (micPosition.equals("near")) {
                            //近场
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup.bin");
                        } else { //远场
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                        }
                    }
                }

                wakeupCfg.getWakeupParam().setWords(wakeupWords);
                wakeupCfg.setKernelType(KernelType.TYPE_WAKEUP);
                wakeupCfg.getWakeupConfig().setResBinPath(wkpFar);

                break;
            // Single channel plus echo reference: driveMode 2 with echo cancellation always
            // enabled. micPosition is ignored here; the non-voiceprint default is always the near
            // model.
            case 1:
                setMode(2);
                setWakeupType("wakeup");

                //回声消除模型，未配置时使用aec.bin
                String echoCancle = PlayerConfig.getInstance().getStringConfig("AEC_BIN");
                if (TextUtils.isEmpty(echoCancle)) {
                    echoCancle = PlayerConfig.getInstance().getDuicoreResPath("aec/aec.bin");
                }

                String wkpNear = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpNear)) {
                    if (renrilioEnabled) {
                        //声纹唤醒
                        wkpNear = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                    } else {
                        wkpNear = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup.bin");
                    }
                }

                if (nrEnabled) {
                    // The noise-reduction model has no PlayerConfig override; it is always the
                    // bundled nr/nr.bin.
                    String nrBinPath = PlayerConfig.getInstance().getDuicoreResPath("nr/nr.bin");
                    wakeupCfg.getNrConfig().setResBinPath(nrBinPath);
                    wakeupCfg.getNrConfig().setEnable(true);
                }

                wakeupCfg.getWakeupParam().setWords(wakeupWords);
                wakeupCfg.setKernelType(KernelType.TYPE_WAKEUP);
                wakeupCfg.getEchoConfig().setEnable(true);
                wakeupCfg.getEchoConfig().setResBinPath(echoCancle);
                wakeupCfg.getWakeupConfig().setResBinPath(wkpNear);

                break;
            // Four-mic linear array: driveMode and near-wakeup channels both equal count + 4, e.g.
            // 6 when count is 2.
            case 2://4麦-线性阵列
                setWakeupType("fespl");
                setMode(count + 4);
                String fespConfigPath;

                if (nearWakeup) {
                    wakeupCfg.getNearWakeupConfig().setEnable(true);
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 4);
                    String serverName = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_SERVER_NAME", "");
                    wakeupCfg.getNearWakeupConfig().setServerName(serverName);
                    String nearWakeupWord = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WORD", "");
                    wakeupCfg.getNearWakeupConfig().setNearWakeupWord(nearWakeupWord);

                    // 启动MDS
                    String configMdsBinPath = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_MDS_BIN");
                    if (TextUtils.isEmpty(configMdsBinPath)) {
                        configMdsBinPath = PlayerConfig.getInstance().getDuicoreResPath("ula/mds_ula_4.bin");
                    }
                    wakeupCfg.getNearWakeupConfig().setMdsRes(configMdsBinPath);

                    String nearWakeupWkpWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WKP_WND");
                    // The digit-only check keeps signs, spaces and letters away from parseInt; a
                    // digit string too long for an int would still throw NumberFormatException.
                    if (!TextUtils.isEmpty(nearWakeupWkpWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupWkpWnd)) {
                        wakeupCfg.getNearWakeupConfig().setWkpWnd(Integer.parseInt(nearWakeupWkpWnd));
                    }
                    String nearWakeupDebounceWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_DEBOUNCE_WND");
                    if (!TextUtils.isEmpty(nearWakeupDebounceWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupDebounceWnd)) {
                        wakeupCfg.getNearWakeupConfig().setDebounceWnd(Integer.parseInt(nearWakeupDebounceWnd));
                    }

                    // Both near and plain branches pick the same wakeup and beamforming models;
                    // near wakeup only adds the NearWakeupConfig settings above.
                    wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                    if (TextUtils.isEmpty(wkpFar)) {
                        if (renrilioEnabled) {
                            //声纹唤醒
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                        } else {
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                        }
                    }

                    fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                    if (TextUtils.isEmpty(fespConfigPath)) {
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_4.bin");
                    }
                } else {
                    wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                    if (TextUtils.isEmpty(wkpFar)) {
                        if (renrilioEnabled) {
                            //声纹唤醒
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                        } else {
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                        }
                    }

                    fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                    if (TextUtils.isEmpty(fespConfigPath)) {
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_4.bin");
                    }
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);

                // With USE_DMASP, AEC goes into EchoConfig as 4 mics and AEC_CHANNEL channels
                // (default 8), and only when an AEC path exists; otherwise the path, even empty,
                // goes to FespxConfig. A non-numeric AEC_CHANNEL makes parseInt throw
                // NumberFormatException out of buildConfig.
                if (PlayerConfig.getInstance().getBooleanConfig("USE_DMASP")) {
                    if (!TextUtils.isEmpty(aecBinPath)) {
                        String aecChannel = PlayerConfig.getInstance().getStringConfig("AEC_CHANNEL");
                        if (TextUtils.isEmpty(aecChannel)) {
                            aecChannel = "8";
                        }
                        wakeupCfg.getEchoConfig().setChannels(Integer.parseInt(aecChannel));
                        wakeupCfg.getEchoConfig().setMicNum(4);
                        wakeupCfg.getEchoConfig().setResBinPath(aecBinPath);
                    }
                } else {
                    wakeupCfg.getFespxConfig().setAecBinPath(aecBinPath);
                }
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                // Every FESPX path in this class sets rollback to 0.
                wakeupCfg.getFespxConfig().setRollBack(0);
                break;
            // Six-mic circular array: driveMode count + 6, no voiceprint model choice, AEC passed
            // through FespxConfig.
            case 3://6麦
                setMode(count + 6);
                setWakeupType("fespa");
                wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpFar)) {
                    wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                }

                fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                if (TextUtils.isEmpty(fespConfigPath)) {
                    fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("uca/UCA_asr_6.bin");
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);
                wakeupCfg.getFespxConfig().setAecBinPath(aecBinPath);
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                wakeupCfg.getFespxConfig().setRollBack(0);
                break;
            // Four-mic circular array: same as case 3 but with count + 4 and the four-mic
            // beamforming model.
            case 6://4麦
                setMode(count + 4);
                setWakeupType("fespa");
                wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpFar)) {
                    wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                }

                fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                if (TextUtils.isEmpty(fespConfigPath)) {
                    fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("uca/UCA_asr_4.bin");
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);
                wakeupCfg.getFespxConfig().setAecBinPath(aecBinPath);
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                wakeupCfg.getFespxConfig().setRollBack(0);

                break;
            // Two-mic car setup: driveMode count + 2. AEC is set through EchoConfig as 2 mics and
            // AEC_CHANNEL channels (default 4), and only when an AEC path is configured;
            // FespxConfig gets no AEC path.
            case 4://2麦车载
            case 7://2麦车载
                setMode(count + 2);
                setWakeupType("fespcar");
                wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpFar)) {
                    if (renrilioEnabled) {
                        //声纹唤醒
                        wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                    } else {
                        wkpFar = PlayerConfig.getInstance().getDuicoreResPath("fespCar/wakeup_aicar_ssp.bin");
                    }
                }

                fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                if (TextUtils.isEmpty(fespConfigPath)) {
                    fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("fespCar/UDA_asr.bin");
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                wakeupCfg.getFespxConfig().setRollBack(0);
                if (!TextUtils.isEmpty(aecBinPath)) {
                    String aecChannel = PlayerConfig.getInstance().getStringConfig("AEC_CHANNEL");
                    if (TextUtils.isEmpty(aecChannel)) {
                        aecChannel = "4";
                    }
                    wakeupCfg.getEchoConfig().setChannels(Integer.parseInt(aecChannel));
                    wakeupCfg.getEchoConfig().setMicNum(2);
                    wakeupCfg.getEchoConfig().setResBinPath(aecBinPath);
                }
                break;
            // Two-mic linear array: mirrors case 2 with 2 mics, mds_ula_2 and ULA_asr_2, but sets
            // no AEC anywhere.
            case 5://2麦线性

                setMode(count + 2);
                setWakeupType("fespd");

                if (nearWakeup) {
                    wakeupCfg.getNearWakeupConfig().setEnable(true);
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 2);
                    String serverName = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_SERVER_NAME", "");
                    wakeupCfg.getNearWakeupConfig().setServerName(serverName);
                    String nearWakeupWord = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WORD", "");
                    wakeupCfg.getNearWakeupConfig().setNearWakeupWord(nearWakeupWord);

                    // 启动MDS
                    String configMdsBinPath = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_MDS_BIN");
                    if (TextUtils.isEmpty(configMdsBinPath)) {
                        configMdsBinPath = PlayerConfig.getInstance().getDuicoreResPath("ula/mds_ula_2.bin");
                    }
                    wakeupCfg.getNearWakeupConfig().setMdsRes(configMdsBinPath);

                    String nearWakeupWkpWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WKP_WND");
                    if (!TextUtils.isEmpty(nearWakeupWkpWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupWkpWnd)) {
                        wakeupCfg.getNearWakeupConfig().setWkpWnd(Integer.parseInt(nearWakeupWkpWnd));
                    }
                    String nearWakeupDebounceWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_DEBOUNCE_WND");
                    if (!TextUtils.isEmpty(nearWakeupDebounceWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupDebounceWnd)) {
                        wakeupCfg.getNearWakeupConfig().setDebounceWnd(Integer.parseInt(nearWakeupDebounceWnd));
                    }

                    wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                    if (TextUtils.isEmpty(wkpFar)) {
                        if (renrilioEnabled) {
                            //声纹唤醒
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                        } else {
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                        }
                    }

                    fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                    if (TextUtils.isEmpty(fespConfigPath)) {
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_2.bin");
                    }
                } else {
                    wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                    if (TextUtils.isEmpty(wkpFar)) {
                        if (renrilioEnabled) {
                            //声纹唤醒
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                        } else {
                            wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                        }
                    }

                    fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                    if (TextUtils.isEmpty(fespConfigPath)) {
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_2.bin");
                    }
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                wakeupCfg.getFespxConfig().setRollBack(0);

                break;
            // Six-mic linear array: renrilioEnabled selects both the wakeup model and the
            // beamforming model.
            case 8://6麦线性
                setMode(count + 6);
                setWakeupType("fespl");
                wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
                if (TextUtils.isEmpty(wkpFar)) {
                    if (renrilioEnabled) {
                        //声纹唤醒
                        wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                    } else {
                        wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                    }
                }

                fespConfigPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_BEAMFORMING_CFG");
                if (TextUtils.isEmpty(fespConfigPath)) {
                    if (renrilioEnabled) {
                        //声纹唤醒
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_renrilio_6.bin");
                    } else {
                        fespConfigPath = PlayerConfig.getInstance().getDuicoreResPath("ula/ULA_asr_6.bin");
                    }
                }

                wakeupCfg.setKernelType(KernelType.TYPE_FESPX);

                wakeupCfg.getFespxConfig().setMicType(micType);
                wakeupCfg.getFespxConfig().setWords(wakeupWords);
                wakeupCfg.getFespxConfig().setAecBinPath(aecBinPath);
                wakeupCfg.getFespxConfig().setBeamformingBinPath(fespConfigPath);
                wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
                wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
                wakeupCfg.getFespxConfig().setRollBack(0);
                break;
            // Unmatched micType returns a config with only hw and the near-wakeup flag set;
            // driveMode and wakeupType keep whatever they held before.
            default:
                break;
        }
        return wakeupCfg;
    }

    /**
     * Builds the scene list for incremental mode, either one default scene or the configured array
     * with empty paths filled in. Configured text that cannot be parsed as a JSON array also gets
     * the default scene.
     */
    private JSONArray buildSceneList() {
        JSONArray result = null;
        try {
            String hotwordScene = PlayerConfig.getInstance().getStringConfig("WAKEUP_HOT_WORD_SCENE");

            JSONArray configuredScenes = parseJsonArray(hotwordScene);
            if (configuredScenes == null) {
                //使用默认的场景
                result = new JSONArray();
                String sceneName = "default_scene";
                String defaultSceneFile = defaultNetPath("default");

                JSONObject sceneJson = new JSONObject();
                sceneJson.put("name", sceneName);// 场景名
                sceneJson.put("path", defaultSceneFile);
                JSONArray slotArray = new JSONArray();
                slotArray.put("common_slot");
                sceneJson.put("slotBinName", slotArray);
                sceneJson.put("default", true);

                result.put(sceneJson);
            } else {
                // Configured scenes are used as given, except that a scene with no "path" gets the
                // default network path.
                result = configuredScenes;
                int size = result.length();
                for (int i = 0; i < size; i++) {
                    JSONObject sceneJson = result.optJSONObject(i);
                    String sceneName = sceneJson.optString("name");
                    String path = sceneJson.optString("path");
                    JSONArray slotBins = sceneJson.optJSONArray("slotBinName");
                    if (slotBins != null) {
                        sceneJson.put("slotBinName", slotBins);
                    }
                    if (TextUtils.isEmpty(path)) {
                        sceneJson.put("path", defaultNetPath(sceneName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null when the text is empty or not a JSON array.
     */
    private static JSONArray parseJsonArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * started is cleared before the kernel call, and the optional config is applied before stop so
     * the engine sees it while stopping.
     */
    public void stop(JSONObject json) {
        started = false;
        if (json != null) {
            kernel.setKernelConfig(json.toString());
        }
        kernel.stop();
    }

    public String getWakeupType() {
        return wakeupType;
    }


    public String getNewConf() {
        return kernel.getNewConf();
    }

    public String getStartConf() {
        return kernel.getStartConf();
    }


    /**
     * Returns the wrapper's voiceprint info string.
     */
    public String getKernelInfo() {
        return kernel.getRenrilioInfo();
    }


    /**
     * Only asks the wrapper for a DOA query; no controller fields are reset.
     */
    public void reset() {
        kernel.queryDoa();
    }

    /**
     * References are dropped before the engine is released; a second call skips the kernel because
     * it is already null. Methods that use kernel without a null check must not be called
     * afterwards.
     */
    public void release() {
        callback = null;
        busClient = null;
        config = null;
        if (kernel != null) {
            kernel.release();
            kernel = null;
        }
    }

    /**
     * Delegates to resetDriverMode; the paused field is not changed.
     */
    public void pause() {
        kernel.resetDriverMode();
    }

    /**
     * Reports the flag kept by start and stop, not the engine's own state.
     */
    public static boolean isStarted(WakeupController wakeupController) {
        return wakeupController.started;
    }

    /**
     * Logs and returns both wrapper config strings between marker lines, separated by CRLF; the
     * leading space is part of the returned text.
     */
    public String dumpConfig() {
        final StringBuilder sb = new StringBuilder(" ");
        sb.append("\r\n");
        sb.append("++++++++++++++++++++++");
        sb.append("\r\n");
        sb.append("newCfg: ");
        sb.append(getNewConf());
        sb.append("\r\n");
        sb.append("startCfg: ");
        sb.append(getStartConf());
        sb.append("\r\n");
        sb.append("----------------------");
        Logger.logInfoObjects(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Sends {"wakeupSwitch": i} as a kernel config update.
     */
    public void setWakeupSwitch(int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wakeupSwitch", i);
            kernel.setKernelConfig(jsonObject.toString());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Runs only with near wakeup on, a non-empty payload and a live kernel; otherwise the call
     * does nothing.
     */
    public void onNetworkChange(String defaultWifiJson) {
        if (nearWakeup) {
            if (!TextUtils.isEmpty(defaultWifiJson) && kernel != null) {
                try {
                    String debugBinPath = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_DEBUG_PATH");

                    // The payload is copied into a new object with "event" set, so an existing
                    // "event" key is overwritten; serverName and debugPath are added only when
                    // configured.
                    JSONObject json = new JSONObject(defaultWifiJson);
                    json.put("event", "networkchange");
                    String serverName = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_SERVER_NAME", "");
                    if (!TextUtils.isEmpty(serverName)) {
                        json.put("serverName", serverName);
                    }
                    if (!TextUtils.isEmpty(debugBinPath)) {
                        json.put("debugPath", debugBinPath);
                    }
                    // Any failure, including invalid JSON in the payload, is caught and dropped
                    // without logging.
                    kernel.setKernelConfig(json.toString());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The string is passed to the wrapper's setVolume.
     */
    public void setConfigJson(String json) {
        kernel.setVolume(json);
    }

    public String getVersion() {
        return kernel.getVersion();
    }


    /**
     * Fills the SSPE variant of the config: picks wakeup and SSPE models, sets driveMode and
     * wakeupType by layout, and adds near-wakeup settings when enabled. Always sets TYPE_FESPX,
     * even for layouts the switch does not list.
     */
    private void configureSspe(int micType, WakeupCfg wakeupCfg) {
        int count = PlayerConfig.getInstance().getIntConfig("MIC_ECHO_CHANNEL_NUM");
        String wkpFar = PlayerConfig.getInstance().getStringConfig("WAKEUP_BIN");
        String sspeBinPath = PlayerConfig.getInstance().getStringConfig("MIC_ARRAY_SSPE_BIN");
        Logger.logDebugObjects(TAG, "MIC_ARRAY_SSPE_BIN " + sspeBinPath + " WAKEUP_BIN " + wkpFar);

        // micType 4 and 7 default to the car model; other layouts use the voiceprint or far model.
        if (TextUtils.isEmpty(wkpFar)) {
            if (micType == 4 || micType == 7) {
                wkpFar = PlayerConfig.getInstance().getDuicoreResPath("fespCar/wakeup_aicar_ssp.bin");
            } else {
                if (renrilioEnabled) {
                    //声纹唤醒
                    wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_renrilio.bin");
                } else {
                    wkpFar = PlayerConfig.getInstance().getDuicoreResPath("wakeup/wakeup_far.bin");
                }
            }
        }

        // driveMode is the raw MIC_ECHO_CHANNEL_NUM plus the mic count, e.g. 2 + 8 = 10 for
        // micType 10; an unlisted micType leaves driveMode, wakeupType and the SSPE path as they
        // were.
        switch (micType) {
            case 10://8麦-线性阵列
                setWakeupType("sspe_line_8");
                setMode(count + 8);
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_ula_8.bin");
                }

                break;
            case 2://4麦-线性阵列
                setWakeupType("sspe_line_4");
                setMode(count + 4);
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_ula_4.bin");
                }
                break;
            case 3://6麦-环形
                setMode(count + 6);
                setWakeupType("sspe_circle_6");
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_uca_6.bin");
                }
                break;
            case 5://2麦--线性阵列
                setMode(count + 2);
                setWakeupType("sspe_line_2");
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_uda_2.bin");
                }
                break;
            case 8://6麦-线性阵列
                setMode(count + 6);
                setWakeupType("sspe_line_6");
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_ula_6.bin");
                }
                break;
            case 6://4麦-环形
                setMode(count + 4);
                setWakeupType("sspe_circle_4");
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("sspe/sspe_uca_4.bin");
                }
                break;
            case 4://2麦车载
            case 7://2麦车载
                setMode(count + 2);
                setWakeupType("sspe_car");
                if (TextUtils.isEmpty(sspeBinPath)) {
                    sspeBinPath = PlayerConfig.getInstance().getDuicoreResPath("fespCar/sspe_car.bin");
                }
                // For the car layout the echo config gets the same channel count as driveMode and
                // 2 mics.
                wakeupCfg.getEchoConfig().setChannels(count + 2);
                wakeupCfg.getEchoConfig().setMicNum(2);
                break;
            default:
                break;
        }
        // Applied for every micType; in the default case the SSPE path is whatever
        // MIC_ARRAY_SSPE_BIN held, possibly empty.
        wakeupCfg.setKernelType(KernelType.TYPE_FESPX);
        wakeupCfg.getFespxConfig().setMicType(micType);

        wakeupCfg.getFespxConfig().setWords(wakeupWords);
        wakeupCfg.getFespxConfig().setSspeBin(sspeBinPath);

        wakeupCfg.getFespxConfig().setMaxVolume(maxVolume);
        wakeupCfg.getFespxConfig().setWakeupBinPath(wkpFar);
        wakeupCfg.getFespxConfig().setRollBack(0);

        // Near wakeup under SSPE: only micType 2, 6 and 5 supply a bundled MDS default; for other
        // layouts the MDS path stays as configured.
        if (nearWakeup) {
            String configMdsBinPath = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_MDS_BIN");
            String nearWakeupServerName = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_SERVER_NAME", "");
            wakeupCfg.getNearWakeupConfig().setServerName(nearWakeupServerName);
            String nearWakeupWord = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WORD", "");
            wakeupCfg.getNearWakeupConfig().setNearWakeupWord(nearWakeupWord);
            switch (micType) {
                case 2:
                case 6://4麦-环形
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 4);
                    if (TextUtils.isEmpty(configMdsBinPath)) {
                        configMdsBinPath = PlayerConfig.getInstance().getDuicoreResPath("ula/mds_ula_4.bin");
                    }

                    break;
                case 3://6麦-环形
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 6);
                    break;
                case 5://2麦--线性阵列
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 2);
                    if (TextUtils.isEmpty(configMdsBinPath)) {
                        configMdsBinPath = PlayerConfig.getInstance().getDuicoreResPath("ula/mds_ula_2.bin");
                    }
                    break;
                case 8://6麦-线性阵列
                    wakeupCfg.getNearWakeupConfig().setChannels(count + 6);
                    break;
                default:
                    break;
            }
            wakeupCfg.getNearWakeupConfig().setMdsRes(configMdsBinPath);
            wakeupCfg.getNearWakeupConfig().setEnable(true);
            String nearWakeupWkpWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_WKP_WND");
            if (!TextUtils.isEmpty(nearWakeupWkpWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupWkpWnd)) {
                wakeupCfg.getNearWakeupConfig().setWkpWnd(Integer.parseInt(nearWakeupWkpWnd));
            }
            String nearWakeupDebounceWnd = PlayerConfig.getInstance().getStringConfig("NEAR_WAKEUP_DEBOUNCE_WND");
            if (!TextUtils.isEmpty(nearWakeupDebounceWnd) && android.text.TextUtils.isDigitsOnly(nearWakeupDebounceWnd)) {
                wakeupCfg.getNearWakeupConfig().setDebounceWnd(Integer.parseInt(nearWakeupDebounceWnd));
            }
            // A missing key reads as the boolean getter's default and is passed on as is.
            boolean audioAdoptaec = PlayerConfig.getInstance().getBooleanConfig("NEAR_WAKEUP_AUDIO_ADOPT_AEC");
            wakeupCfg.getNearWakeupConfig().setAudioAdoptAEC(audioAdoptaec);
        }
    }

    /**
     * Sends the mode to the kernel only; the driveMode field and getMode are not updated.
     */
    public void setDriveMode(int mode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("driveMode", mode);
            kernel.setKernelConfig(jsonObject.toString());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Sends the raw JSON to the kernel without parsing it.
     */
    public void setNearConfig(String json) {
        //近场唤醒就直接发，不是就直接丢
        if (!this.nearWakeup) {
            return;
        }
        kernel.setKernelConfig(json);
    }

    public int getMode() {
        return driveMode;
    }


    /**
     * started is set before the kernel call, and the optional config is applied before start so
     * the engine begins with it.
     */
    public void start(JSONObject json) {
        started = true;
        if (json != null) {
            kernel.setKernelConfig(json.toString());
        }
        kernel.start();
    }

    /**
     * A non-numeric doa throws NumberFormatException, which this catch for JSONException does not
     * handle.
     */
    public void setDoa(String doa) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doa", Integer.parseInt(doa));
            kernel.setKernelConfig(jsonObject.toString());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Sends {"type":"driveDoaManually","doaManually":doa} to the kernel.
     */
    public void setDoaManually(int doa) {
        String json = JsonUtils.newBuilder().put("type", "driveDoaManually").put("doaManually", doa).build().toString();
        kernel.setKernelConfig(json);
    }

    /**
     * Runtime toggle only: sends a command to the current engine and changes neither renrilioEnabled
     * nor the config; does nothing when the kernel is gone.
     */
    public void setRenrilioEnable(boolean enable) {
        if (kernel != null) {
            String json = JsonUtils.newBuilder().put("type", "renrilioEnable").put("enable", enable).build().toString();
            kernel.setKernelConfig(json);
        }
    }

    public void setWakeupType(String type) {
        this.wakeupType = type;
    }

    /**
     * Same value returns at once, so the engine is not rebuilt needlessly. The flag is stored
     * before buildConfig because the rebuild reads it to pick voiceprint models, and the old
     * engine is released before the new one is created.
     */
    public void setRenrilioEnabled(boolean enabled) {
        if (this.renrilioEnabled == enabled) {
            return;
        }
        this.renrilioEnabled = enabled;

        if (kernel != null) {
            kernel.release();
        }
        config = buildConfig();

        kernel = new WakeupEngineWrapper(config, callback);
        this.kernel.initWithCallback(listener);
        // Saves the new choice under the local key store so it outlasts this controller.
        LocalKeysStore.getInstance().saveKey("/local_keys/renrilio_wakeup/enable", enabled, true);

    }


    /**
     * Any exception from the wrapper is caught and dropped.
     */
    public void sendRaw(String jsonStr) {
        try {
            kernel.setKernelConfig(jsonStr);
        } catch (Exception e) {
        }
    }

    /**
     * A null object is sent as an empty string rather than skipped.
     */
    public void sendJson(JSONObject jsonObject) {
        String s = jsonObject != null ? jsonObject.toString() : "";
        kernel.setKernelConfig(s);
    }


    /**
     * Only stores the value; nothing is sent to the kernel.
     */
    public void setMode(int mode) {
        this.driveMode = mode;
    }

    /**
     * Passes the buffer straight to the wrapper's feed.
     */
    public void feedAudio(byte[] data) {
        kernel.feed(data);
    }

    /**
     * The field is updated as well, so a later rebuild from setRenrilioEnabled or setNearWakeup
     * keeps these words.
     */
    public void setWakeupWords(Collection<WordBean> wakeupWords) {
        this.wakeupWords = wakeupWords;
        kernel.setWakeupWords(wakeupWords);
    }

    /**
     * Forwarded only; the words are not stored here, so a rebuilt engine does not get them from
     * this class.
     */
    public void setBlackWords(String[] words) {
        kernel.setBlackWords(words);
    }


    /**
     * Same rebuild order as setRenrilioEnabled: store the flag, release the old engine, rebuild the
     * config and wrapper, then save the choice under the near-wakeup key.
     */
    public void setNearWakeup(boolean nearWakeup) {
        //nothing to do....
        if (this.nearWakeup == nearWakeup) {
            return;
        }
        this.nearWakeup = nearWakeup;

        if (kernel != null) {
            kernel.release();
        }
        config = buildConfig();


        kernel = new WakeupEngineWrapper(config, callback);
        this.kernel.initWithCallback(listener);
        LocalKeysStore.getInstance().saveKey("/local_keys/near_wakeup/enable", nearWakeup, true);
    }


    /**
     * Sends a "setResBin" command carrying both model paths and the back-row flag to the live
     * engine; the stored config is not changed, and nothing is sent without a kernel.
     */
    public void setResBin(String sspeBinPath, String wkpFar, boolean backRowRestrainEnable) {
        if (kernel != null) {
            String json = JsonUtils.newBuilder()
                    .put("type", "setResBin")
                    .put("sspeBinPath", sspeBinPath)
                    .put("wakeupBinPath", wkpFar)
                    .put("backRowRestrainEnable", backRowRestrainEnable)
                    .build().toString();
            kernel.setKernelConfig(json);
        }
    }

}
