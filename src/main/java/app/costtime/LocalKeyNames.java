/*
 * Node id strings; NodeEnableChecker compares a pipeline id against these to choose the config key
 * that switches that node.
 */
package app.costtime;

/**
 * 描述：本地服务节点名称
 */
public interface LocalKeyNames {

    String TTS_KEY = "local_tts";
    String LOCAL_EX_TTS_KEY = "local_ex_tts";
    String H5_KEY = "local_h5";
    String AUTH_KEY = "local_auth";
    String RENRILIO_KEY = "local_renrilio";
    String VOIP_KEY = "local_voip";
    String DORTADOR_KEY = "local_dortador";
    String VAD_KEY = "local_vad";
    /**
     * DMS and ASR carry no "local_" prefix, so callers must pass exactly these strings, not
     * prefixed forms.
     */
    String DMS_KEY = "dms";
    String ASR_KEY = "asr";
    String LOCAL_ASR_KEY = "local_asr";
    String NLU_KEY = "local_nlu";
    String GRAMMAR_KEY = "local_grammar";
    String GLOBAL_ASR_WAKEUP_KEY = "local_global_asr_wakeup";
    String WAKEUP_KEY = "local_wakeup";
    String INCREMENT_WAKEUP_KEY = "increment_wakeup";
    String UPLOAD_KEY = "local_upload";
    public static final String PROCESSOR_KEY = "co_processor";
    public static final String SOCKET_KEY = "socket";
    public static final String PLAYER_KEY = "local_player";

    public static final String RECORDER_KEY = "local_recorder";

}
