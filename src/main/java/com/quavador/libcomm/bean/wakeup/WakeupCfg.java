/*
 * Gathers every wakeup-related setting into one mutable object: a kernel type, hw and two flags at
 * the top level, plus seven nested groups. The groups cover the wakeup resource, the dynamic
 * dictionary, noise reduction, echo cancellation, the Fespx front end, near-field wakeup and
 * wakeup words. The constructor creates every group up front, so callers reach a setting by
 * chaining a getter to that group's setters. Setters only store values; no group checks or links
 * to another, and toString joins each group's own toString into one log line.
 */
package com.quavador.libcomm.bean.wakeup;

import java.util.Collection;

import org.json.JSONArray;

public class WakeupCfg {
    /**
     * Public key strings named after settings in the nested groups. Any matching code compares
     * their values, not the constant names, so change a value only together with whatever reads
     * it.
     */
    public static final String KEY_AEC_BIN_PTAH = "aecBinPath";
    public static final String KEY_WAKUP_BIN_PATH = "wakeupBinPath";
    public static final String KEY_BEAMFORMING_BIN_PATH = "beamformingBinPath";
    public static final String KEY_ROLLBACK = "rollBack";
    public static final String KEY_MAX_VOLUME = "maxVolume";
    public static final String KEY_CHANNELS = "channels";
    public static final String KEY_MIC_NUM = "micNum";
    public static final String KEY_ENV = "env";
    public static final String KEY_SAMPLE_FORMAT = "sampleFormat";
    public static final String KEY_RES_BIN_PATH = "resBinPath";
    public static final String KEY_USE_OUT_PUT_BOUNDARY = "useOutputBoundary";
    public static final String KEY_CONTINUS_WAKEUP_ENABLE = "continusWakeupEnable";

    public KernelType kernelType; // 内核类型
    /**
     * The constructor sets this to 0 again, so both places must change together if the default
     * ever moves.
     */
    public int hw = 0;
    public boolean useNearWakeup; // 是否使用近场唤醒
    public boolean sspe; // sspe标志位
    public WakeupConfig wakeupConfig; // 唤醒基本配置
    public WakeupIncrementConfig wakeupIncrementConfig; //动态词典配置
    public NRConfig nrConfig; // NR降噪配置
    public EchoConfig echoConfig; // AEC配置
    public FespxConfig fespxConfig;
    public NearWakeupConfig nearWakeupConfig; //近场本地唤醒配置
    public WakeupParam wakeupParam;

    /**
     * Sets the kernel type to TYPE_WAKEUP and creates every nested group, so the getters return
     * null only if a caller assigns null to the public fields directly. sspe and useNearWakeup
     * stay false.
     */
    public WakeupCfg() {
        kernelType = KernelType.TYPE_WAKEUP;
        hw = 0;
        wakeupConfig = new WakeupConfig();
        wakeupIncrementConfig = new WakeupIncrementConfig();
        nrConfig = new NRConfig();
        echoConfig = new EchoConfig();
        fespxConfig = new FespxConfig();
        nearWakeupConfig = new NearWakeupConfig();
        wakeupParam = new WakeupParam();
    }

    public EchoConfig getEchoConfig() {
        return echoConfig;
    }

    public FespxConfig getFespxConfig() {
        return fespxConfig;
    }

    public int getHw() {
        return hw;
    }

    public KernelType getKernelType() {
        return kernelType;
    }

    public NearWakeupConfig getNearWakeupConfig() {
        return nearWakeupConfig;
    }

    public NRConfig getNrConfig() {
        return nrConfig;
    }

    public WakeupConfig getWakeupConfig() {
        return wakeupConfig;
    }

    public WakeupIncrementConfig getWakeupIncrementConfig() {
        return wakeupIncrementConfig;
    }

    public WakeupParam getWakeupParam() {
        return wakeupParam;
    }

    public boolean isSspe() {
        return sspe;
    }

    public boolean isUseNearWakeup() {
        return useNearWakeup;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    /**
     * Unlike the other top-level setters, this one returns the object, so it can start a chain
     * right after construction.
     */
    public WakeupCfg setKernelType(KernelType kernelType) {
        this.kernelType = kernelType;
        return this;
    }

    public void setSspe(boolean sspe) {
        this.sspe = sspe;
    }

    public void setUseNearWakeup(boolean useNearWakeup) {
        this.useNearWakeup = useNearWakeup;
    }

    @Override
    public String toString() {
        // A null group prints as null, and each non-null group adds its own toString, so how much
        // detail appears depends on those methods.
        return "WakeupCfg{" +
                "kernelType=" + kernelType +
                ", hw=" + hw +
                ", useNearWakeup=" + useNearWakeup +
                ", sspe=" + sspe +
                ", wakeupConfig=" + wakeupConfig +
                ", wakeupIncrementConfig=" + wakeupIncrementConfig +
                ", nrConfig=" + nrConfig +
                ", echoConfig=" + echoConfig +
                ", fespxConfig=" + fespxConfig +
                ", nearWakeupConfig=" + nearWakeupConfig +
                ", wakeupParam=" + wakeupParam +
                '}';
    }

    /**
     * Echo-cancellation settings, disabled by default, with 2 channels, 1 mic and a sample format
     * of 16. Every setter returns this, so a whole setup fits in one chain, such as
     * cfg.getEchoConfig().setEnable(true).setResBinPath(path).
     */
    public static class EchoConfig {
        public String resBinPath;
        public int channels = 2;
        public int micNum = 1;
        public int sampleFormat = 16;
        public boolean enable = false;

        public int getChannels() {
            return channels;
        }

        public int getMicNum() {
            return micNum;
        }

        public String getResBinPath() {
            return resBinPath;
        }

        public int getSampleFormat() {
            return sampleFormat;
        }

        public boolean isEnable() {
            return enable;
        }

        public EchoConfig setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        /**
         * 是否使用aec功能
         */
        public EchoConfig setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public EchoConfig setMicNum(int micNum) {
            this.micNum = micNum;
            return this;
        }

        public EchoConfig setResBinPath(String resBinPath) {
            this.resBinPath = resBinPath;
            return this;
        }

        public EchoConfig setSampleFormat(int sampleFormat) {
            this.sampleFormat = sampleFormat;
            return this;
        }

        @Override
        public String toString() {
            return "EchoConfig{" +
                    "resBinPath='" + resBinPath + '\'' +
                    ", channels=" + channels +
                    ", micNum=" + micNum +
                    ", sampleFormat=" + sampleFormat +
                    ", enable=" + enable +
                    '}';
        }
    }

    /**
     * Front-end settings for the Fespx path. Only some setters return this: setChannels,
     * setMaxVolume and setSspeBin return void, so a chain must end at any of them. For example,
     * setAecBinPath(a).setChannels(4) compiles, while setChannels(4).setMicType(1) does not.
     */
    public static class FespxConfig {

        public String aecBinPath = null;
        /**
         * This path starts as an empty string while the other paths start as null, so a null check
         * alone cannot tell whether it was set.
         */
        public String wakeupBinPath = "";
        public String beamformingBinPath = null;
        public String sspeBin = null;
        public int rollBack = 0;
        /**
         * Null until setWords runs, which stores the caller's own collection, so later changes to
         * that collection show through here.
         */
        public Collection<WordBean> words;
        /**
         * Starts at -1 rather than 0; setMaxVolume stores any int without a range check.
         */
        public int maxVolume = -1;
        /**
         * micType 2 and channels 4 stay in effect until the matching setters run.
         */
        public int micType = 2;
        public int channels = 4;

        public String getAecBinPath() {
            return aecBinPath;
        }

        public String getBeamformingBinPath() {
            return beamformingBinPath;
        }

        public int getChannels() {
            return channels;
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        public int getMicType() {
            return micType;
        }

        public int getRollBack() {
            return rollBack;
        }

        public String getSspeBin() {
            return sspeBin;
        }

        public String getWakeupBinPath() {
            return wakeupBinPath;
        }

        public Collection<WordBean> getWords() {
            return words;
        }

        public FespxConfig setAecBinPath(String aecBinPath) {
            this.aecBinPath = aecBinPath;
            return this;
        }

        public FespxConfig setBeamformingBinPath(String beamformingBinPath) {
            this.beamformingBinPath = beamformingBinPath;
            return this;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setMaxVolume(int maxVolume) {
            this.maxVolume = maxVolume;
        }

        public FespxConfig setMicType(int micType) {
            this.micType = micType;
            return this;
        }

        public FespxConfig setRollBack(int rollBack) {
            this.rollBack = rollBack;
            return this;
        }

        public void setSspeBin(String sspeBin) {
            this.sspeBin = sspeBin;
        }

        public FespxConfig setWakeupBinPath(String wakeupBinPath) {
            this.wakeupBinPath = wakeupBinPath;
            return this;
        }

        /**
         * Keeps the reference, not a copy; passing null clears the words, and getWords then
         * returns null.
         */
        public FespxConfig setWords(Collection<WordBean> words) {
            this.words = words;
            return this;
        }

        @Override
        public String toString() {
            return "FespxConfig{" +
                    "aecBinPath='" + aecBinPath + '\'' +
                    ", wakeupBinPath='" + wakeupBinPath + '\'' +
                    ", beamformingBinPath='" + beamformingBinPath + '\'' +
                    ", sspeBin='" + sspeBin + '\'' +
                    ", rollBack=" + rollBack +
                    ", words=" + words +
                    ", maxVolume=" + maxVolume +
                    ", micType=" + micType +
                    ", channels=" + channels +
                    '}';
        }
    }

    /**
     * Noise-reduction settings. The constructor sets enable to false explicitly, which matches
     * Java's default, and resBinPath stays null until set. Both setters return this for chaining.
     */
    public static class NRConfig {
        public String resBinPath;
        public boolean enable;

        public NRConfig() {
            this.enable = false;
        }

        public String getResBinPath() {
            return resBinPath;
        }

        public boolean isEnable() {
            return enable;
        }

        public NRConfig setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public NRConfig setResBinPath(String resBinPath) {
            this.resBinPath = resBinPath;
            return this;
        }

        @Override
        public String toString() {
            return "NRConfig{" +
                    "resBinPath='" + resBinPath + '\'' +
                    ", enable=" + enable +
                    '}';
        }
    }

    /**
     * Near-field wakeup settings with no initialisers, so a new instance has enable false, every
     * int at 0 and every string null. All setters return void, so each must be a separate
     * statement on the object from getNearWakeupConfig.
     */
    public static class NearWakeupConfig {

        public boolean enable;
        public String mdsRes;
        public int channels;
        public int wkpWnd;
        public int debounceWnd;
        public boolean audioAdoptAEC;
        public String serverName;
        public String nearWakeupWord;

        public int getChannels() {
            return channels;
        }

        public int getDebounceWnd() {
            return debounceWnd;
        }

        public String getMdsRes() {
            return mdsRes;
        }

        public String getNearWakeupWord() {
            return nearWakeupWord;
        }

        public String getServerName() {
            return serverName;
        }

        public int getWkpWnd() {
            return wkpWnd;
        }

        public boolean isAudioAdoptAEC() {
            return audioAdoptAEC;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setAudioAdoptAEC(boolean audioAdoptAEC) {
            this.audioAdoptAEC = audioAdoptAEC;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setDebounceWnd(int debounceWnd) {
            this.debounceWnd = debounceWnd;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setMdsRes(String mdsRes) {
            this.mdsRes = mdsRes;
        }

        public void setNearWakeupWord(String nearWakeupWord) {
            this.nearWakeupWord = nearWakeupWord;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public void setWkpWnd(int wkpWnd) {
            this.wkpWnd = wkpWnd;
        }

        @Override
        public String toString() {
            // Prints every field except serverName.
            return "NearWakeupConfig{" +
                    "enable=" + enable +
                    ", mdsRes='" + mdsRes + '\'' +
                    ", channels=" + channels +
                    ", wkpWnd=" + wkpWnd +
                    ", debounceWnd=" + debounceWnd +
                    ", audioAdoptAEC=" + audioAdoptAEC +
                    ", nearWakeupWord=" + nearWakeupWord +
                    '}';
        }
    }

    /**
     * The core wakeup resource plus two int switches that start at 0. The setters return this for
     * chaining, such as setResBinPath(p).setContinuousWakeupEnable(1).
     */
    public static class WakeupConfig {

        public String resBinPath;
        /**
         * Both switches are ints, not booleans, so callers pass numbers, and any int is stored as
         * given.
         */
        public int useOutputBoundary = 0;
        public int continuousWakeupEnable = 0;

        public int getContinuousWakeupEnable() {
            return continuousWakeupEnable;
        }

        public String getResBinPath() {
            return resBinPath;
        }

        public int getUseOutputBoundary() {
            return useOutputBoundary;
        }

        public WakeupConfig setContinuousWakeupEnable(int continuousWakeupEnable) {
            this.continuousWakeupEnable = continuousWakeupEnable;
            return this;
        }

        public WakeupConfig setResBinPath(String resBinPath) {
            this.resBinPath = resBinPath;
            return this;
        }

        public WakeupConfig setUseOutputBoundary(int useOutputBoundary) {
            this.useOutputBoundary = useOutputBoundary;
            return this;
        }

        @Override
        public String toString() {
            return "WakeupConfig{" +
                    "resBinPath='" + resBinPath + '\'' +
                    ", useOutputBoundary=" + useOutputBoundary +
                    ", continuousWakeupEnable=" + continuousWakeupEnable +
                    '}';
        }
    }


    /**
     * Dynamic-dictionary settings: four resource paths, a scene list, a common slot and an
     * arbitration type. All are null until set through the void setters.
     */
    public static class WakeupIncrementConfig {

        public String acousticRes;
        public String vadRes;
        public String gramRes;
        public String dynamicRes;
        /**
         * Held as an org.json JSONArray; setSceneList stores the caller's instance, so edits to
         * that array after the call are visible here.
         */
        public JSONArray sceneList;
        public String commonSlot;
        public String arbitrationType;

        public String getAcousticRes() {
            return acousticRes;
        }

        public String getArbitrationType() {
            return arbitrationType;
        }

        public String getCommonSlot() {
            return commonSlot;
        }

        public String getDynamicRes() {
            return dynamicRes;
        }

        public String getGramRes() {
            return gramRes;
        }

        public JSONArray getSceneList() {
            return sceneList;
        }

        public String getVadRes() {
            return vadRes;
        }

        public void setAcousticRes(String acousticRes) {
            this.acousticRes = acousticRes;
        }

        public void setArbitrationType(String arbitrationType) {
            this.arbitrationType = arbitrationType;
        }

        public void setCommonSlot(String commonSlot) {
            this.commonSlot = commonSlot;
        }

        public void setDynamicRes(String dynamicRes) {
            this.dynamicRes = dynamicRes;
        }

        public void setGramRes(String gramRes) {
            this.gramRes = gramRes;
        }

        public void setSceneList(JSONArray sceneList) {
            this.sceneList = sceneList;
        }

        public void setVadRes(String vadRes) {
            this.vadRes = vadRes;
        }

        @Override
        public String toString() {
            // Prints only vadRes and acousticRes; the other five fields never appear in this
            // output.
            return "WakeupIncrementConfig{" +
                    "vadRes='" + vadRes + '\'' +
                    ", acousticRes='" + acousticRes + '\'' +
                    '}';
        }
    }

    /**
     * Word-level parameters: the wakeup words, a flag for continuous audio input that starts true,
     * and a blacklist array. setWords and setInputContinuousAudio can be chained;
     * setBlackWordsList cannot.
     */
    public static class WakeupParam {
        /**
         * Separate from FespxConfig.words; setting one leaves the other untouched, so code that
         * fills both must call both setters.
         */
        public Collection<WordBean> words;
        public boolean inputContinuousAudio = true;
        /**
         * The array is stored as passed, with no copy, and toString leaves it out.
         */
        public String[] blackWordsList;

        public String[] getBlackWordsList() {
            return blackWordsList;
        }

        public Collection<WordBean> getWords() {
            return words;
        }

        public boolean isInputContinuousAudio() {
            return inputContinuousAudio;
        }

        public void setBlackWordsList(String[] blackWordsList) {
            this.blackWordsList = blackWordsList;
        }

        public WakeupParam setInputContinuousAudio(boolean inputContinuousAudio) {
            this.inputContinuousAudio = inputContinuousAudio;
            return this;
        }

        public WakeupParam setWords(Collection<WordBean> words) {
            this.words = words;
            return this;
        }

        @Override
        public String toString() {
            return "WakeupParam{" +
                    "words=" + words +
                    ", inputContinuousAudio=" + inputContinuousAudio +
                    '}';
        }
    }
}
