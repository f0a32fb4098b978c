/*
 * Holds process-wide debug switches that, when set to true, let callers skip feeding PCM audio to
 * individual engines, skip updating resource paths or contents, or skip publishing particular
 * audio streams and wakeup results. The flags are public static fields with no synchronization, so
 * any code can flip them at runtime and every reader sees the shared value; each accessor just
 * returns its field. All default to false, so nothing is disabled unless a caller opts in.
 */
package com.quavador.libcomm.business.config;

/**
 * 调试配置
 */
public class DebugConfig {

    /**
     * A feed flag does nothing on its own; it only takes effect where calling code checks the
     * matching disable...FeedPcm accessor.
     */
    public static boolean DEBUG_DISABLE_DMS_FEED_PCM = false;
    public static boolean DEBUG_DISABLE_VAD_FEED_PCM = false;
    public static boolean DEBUG_DISABLE_INCREMENT_FEED_PCM = false;
    public static boolean DEBUG_DISABLE_WAKEUP_FEED_PCM = false;

    public static boolean DEBUG_DISABLE_UPADTE_NET_BIN_PATH = false;
    public static boolean DEBUG_DISABLE_UPDATE_LDM_CONTENTS = false;

    public static boolean DEBUG_DISABLE_PUBLISH_VAD_PCM = false;
    public static boolean DEBUG_DISABLE_PUBLISH_BF_PCM = false;
    public static boolean DEBUG_DISABLE_PUBLISH_RENRILIO_PCM = false;
    public static boolean DEBUG_DISABLE_PUBLISH_RECORDER_PCM = false;
    public static boolean DEBUG_DISABLE_PUBLISH_WAKEUP_RESULT = false;

    public static boolean disableDmsFeedPcm() {
        return DEBUG_DISABLE_DMS_FEED_PCM;
    }

    public static boolean disableVadFeedPcm() {
        return DEBUG_DISABLE_VAD_FEED_PCM;
    }

    public static boolean disableIncrementFeedPcm() {
        return DEBUG_DISABLE_INCREMENT_FEED_PCM;
    }

    public static boolean disableWakeupFeedPcm() {
        return DEBUG_DISABLE_WAKEUP_FEED_PCM;
    }

    /**
     * Returns the field spelled DEBUG_DISABLE_UPADTE_NET_BIN_PATH, so the accessor name and the
     * field name differ when searching for uses.
     */
    public static boolean disableUpdateNetBinPath() {
        return DEBUG_DISABLE_UPADTE_NET_BIN_PATH;
    }

    public static boolean disableUpdateLdmContents() {
        return DEBUG_DISABLE_UPDATE_LDM_CONTENTS;
    }

    public static boolean disablePublishVadPcm() {
        return DEBUG_DISABLE_PUBLISH_VAD_PCM;
    }

    public static boolean disablePublishBfPcm() {
        return DEBUG_DISABLE_PUBLISH_BF_PCM;
    }

    public static boolean disablePublishRenrilioPcm() {
        return DEBUG_DISABLE_PUBLISH_RENRILIO_PCM;
    }

    public static boolean disablePublishRecorderPcm() {
        return DEBUG_DISABLE_PUBLISH_RECORDER_PCM;
    }

    public static boolean disablePublishWakeupResult() {
        return DEBUG_DISABLE_PUBLISH_WAKEUP_RESULT;
    }
}
