/*
 * Decides whether a pipeline node is switched on. The node id is mapped to a config key, that
 * key's boolean is read from PlayerConfig, and for a few nodes a second setting can turn the node
 * back off. An id that matches no known name leads to no lookup and counts as enabled. Every call
 * logs the id with its result.
 */
package app.costtime;

import android.text.TextUtils;

import com.quavador.libcomm.business.config.PlayerConfig;

import app.bus2.Logger;

/**
 * 描述：判断哪个节点开启或关闭
 */
public class NodeEnableChecker {

    public static final String logTag = "AI-NodeEnable";



    /**
     * Synchronized on the class, so concurrent checks run one at a time.
     */
    public synchronized static boolean isNodeEnabled(String pipelineId) {
        // Starts as true: an id matching none of the names below leaves key empty, so the config
        // lookup is skipped and the node reports enabled.
        boolean isEnabled = true;
        String key = "";
        if (TextUtils.equals(pipelineId, LocalKeyNames.H5_KEY)) {
            key = "H5_NODE_ENABLE";
        }

        if (TextUtils.equals(pipelineId, LocalKeyNames.SOCKET_KEY)) {
            key = "SOCKET_NODE_ENABLE";
        }

        if (TextUtils.equals(pipelineId, LocalKeyNames.WAKEUP_KEY)) {
            key = "WAKEUP_NODE_ENABLE";
        }

        if (TextUtils.equals(pipelineId, LocalKeyNames.INCREMENT_WAKEUP_KEY)) {
            key = "SUPPORT_INCREMENT_WAKEUP";
        }

        if (TextUtils.equals(pipelineId, LocalKeyNames.VAD_KEY)) {
            key = "VAD_NODE_ENABLE";
        }
        if (TextUtils.equals(pipelineId, LocalKeyNames.RENRILIO_KEY)) {
            key = "RENRILIO_ENABLE";
        }
        if (TextUtils.equals(pipelineId, LocalKeyNames.GLOBAL_ASR_WAKEUP_KEY)) {
            key = "GLOBAL_ASR_WAKEUP_NODE_ENABLE";
        }
        if (TextUtils.equals(pipelineId, LocalKeyNames.NLU_KEY)) {
            key = "NLU_NODE_ENABLE";
        }
        // The ids compared here are distinct strings, so at most one branch in this whole sequence
        // matches whether it is an if or an else-if.
        if (TextUtils.equals(pipelineId, LocalKeyNames.TTS_KEY)) {
            key = "TTS_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.VOIP_KEY)) {
            key = "VOIP_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.DORTADOR_KEY)) {
            key = "DORTADOR_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.DMS_KEY)) {
            key = "DMS_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.ASR_KEY)) {
            key = "ASR_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.UPLOAD_KEY)) {
            key = "UPLOAD_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.PROCESSOR_KEY)) {
            key = "PROCESSOR_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.PLAYER_KEY)) {
            key = "PLAYER_NODE_ENABLE";
        } else if (TextUtils.equals(pipelineId, LocalKeyNames.RECORDER_KEY)) {
            key = "RECORDER_NODE_ENABLE";
        }

        if (!TextUtils.isEmpty(key)) {
            isEnabled =
                    PlayerConfig.getInstance().getBooleanConfig(key);
        }

        // The extra checks run only when the base flag is already true, so they can turn a node
        // off but never turn one on.
        if (isEnabled) {
            if ("DMS_NODE_ENABLE".equals(key)) {
                boolean disableDMS =
                        PlayerConfig.getInstance().getBooleanConfig("DISABLE_DMS_NODE");
                isEnabled = !disableDMS;
            } else if ("TTS_NODE_ENABLE".equals(key)) {
                // Example: TTS_MODE set to "external" turns the local TTS node off even when
                // TTS_NODE_ENABLE is true.
                boolean isExternalTTS =
                        TextUtils.equals(PlayerConfig.getInstance().getStringConfig("TTS_MODE"),
                                "external");
                isEnabled = !isExternalTTS;
            } else if ("VOIP_NODE_ENABLE".equals(key)) {
                // VOIP stays on only when a non-empty VOIP_TYPE string is configured.
                boolean isEmpty =
                        TextUtils.isEmpty(PlayerConfig.getInstance().getStringConfig("VOIP_TYPE"));
                isEnabled = !isEmpty;
            } else if ("UPLOAD_NODE_ENABLE".equals(key)) {
                // Upload therefore needs both UPLOAD_NODE_ENABLE and USE_UPLOAD to be true.
                isEnabled = PlayerConfig.getInstance().getBooleanConfig(
                        "USE_UPLOAD");
            }
        }
        Logger.logInfoObjects(logTag,pipelineId + " isEnable = " + isEnabled);
        return isEnabled;
    }
}
