/*
 * Declares, as compile-time string constants only, the topic names of a publish/subscribe scheme
 * and, for each topic, the key names of its payload and a payloadKind marker describing that
 * payload. Nothing here runs or holds mutable state: interface fields are implicitly public static
 * final and nested interfaces implicitly public static, so any class can write
 * Topic.Tts.Speak.TOPIC_NAME or Topic.Sys.PlayerEnd.TTS_ID directly. Topics are grouped by
 * subsystem into nested interfaces, and one nested interface per topic gathers TOPIC_NAME, its
 * keys and its kind. A payloadKind holds either one of the four type tags declared first or the
 * value of one of its own member's key constants. Numbered payloadKind0, payloadKind1 and so on
 * list several entries for one topic.
 */
package com.quavador.libcomm.business.topic;

/**
 * 接口类
 * 规范 Topic 的命名及订阅、发布时数据的结构。
 */
public interface Topic {
    /**
     * The four type tags that a payloadKind may hold instead of a key name. They are the only
     * upper-case values ever assigned to a payloadKind, so a kind equal to "STRING", "BYTE",
     * "JSONArray" or "JSON" is a type tag and anything else is one of the member's own keys.
     * "JSON" is a prefix of "JSONArray", so only a whole-string comparison tells those two tags
     * apart. The explicit static final changes nothing, because interface fields are always static
     * and final.
     */
    static final String STRING_DATA = "STRING";
    static final String BYTE_DATA = "BYTE";
    static final String JSON_ARRAY_DATA = "JSONArray";
    static final String JSON_DATA = "JSON";

    /**
     * System-wide events. The bare MSG_ strings at the top name topics that come with no key
     * constants and no payloadKind; the nested interfaces below pair a topic name with the layout
     * of its payload.
     */
    public interface Sys {
        String MSG_SYS_KERNEL_READY = "sys.kernel.ready";
        String MSG_SYS_WAKEUP_ONESHOT = "sys.wakeup.oneshot";
        String MSG_SYS_NATIVE_INSPIRE = "sys.native.inspire";
        String MSG_SYS_DM_INSPIRE = "sys.dm.inspire";
        String MSG_SYS_HYBRID_MISSING = "sys.hybrid.missing";
        String MSG_SYS_RECORDER_BEGIN = "sys.recorder.begin";
        String MSG_SYS_RECORDER_END = "sys.recorder.end";
        String MSG_SYS_RECORDER_ERROR = "sys.recorder.error";
        String MSG_NATIVE_CMD_RESULT = "sys.nativeCommand.result";
        String MSG_SYS_RESOURCE_UPDATED = "sys.resource.updated";
        String MSG_SYS_SHADOW_TIMEOUT = "sys.shadow.timeout";
        String MSG_SYS_PLAYER_ERROR = "sys.player.error";
        String MSG_DIALOG_CONTINUE = "sys.dialog.continue";
        String MSG_DDS_ERROR = "sys.dds.error";


        /**
         * Here payloadKind is the key name "state" rather than a type tag, because it is assigned
         * the STATE constant; the same pattern recurs wherever payloadKind equals a sibling
         * constant.
         */
        interface SysCallState {
            String TOPIC_NAME = "sys.call.state";
            String STATE = "state";
            String payloadKind = STATE;
        }

        /**
         * Marked JSON_DATA; ENABLE and ONESHOT_WAKEUPCFG give the key strings "enable" and
         * "oneshotWakeupCfg" for that JSON object.
         */
        interface SysSecondRound {
            String TOPIC_NAME = "sys.cloud_oneshot.second_round";
            String ENABLE = "enable";
            String ONESHOT_WAKEUPCFG = "oneshotWakeupCfg";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The field named data holds the key "data"; its lower-case name is unlike the other
         * constants but it is read the same way, as SysDialogStart.data.
         */
        interface SysDialogStart {
            String TOPIC_NAME = "sys.dialog.start";
            String CUSTOM = "custom";
            String REASON = "reason";
            String data = "data";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * CUSTOM and REASON use the same key strings as SysDialogStart, so "custom" and "reason"
         * read identically on the start and end topics, while the end adds task, error and skill
         * identifiers.
         */
        interface SysDialogEnd {
            String TOPIC_NAME = "sys.dialog.end";
            String CUSTOM = "custom";
            String REASON = "reason";
            String TASK_ID = "taskId";
            String ERR_ID = "errId";
            String ERR_MSG = "errMsg";
            String SKILL_ID = "skillId";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * A JSON payload with the keys "voiceId", "speed" and "volume".
         */
        interface TtsReady {
            String TOPIC_NAME = "sys.tts.ready";
            String VOICE_ID = "voiceId";
            String SPEED = "speed";
            String VOLUME = "volume";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * PHONE_RETURN is the same key string "ttsPhoneReturn" as
         * Tts.TtsSetPhoneReturn.PHONE_RETURN, but the two topics differ: "sys.tts.phonereturn"
         * here against "phone_set_return_tts" there.
         */
        interface TtsPhoneReturn {
            String TOPIC_NAME = "sys.tts.phonereturn";
            String PHONE_RETURN = "ttsPhoneReturn";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TtsMode {
            String TOPIC_NAME = "sys.tts.mode";
            String MODE = "mode";
            String payloadKind = MODE;
        }

        /**
         * A JSON payload with the keys "currentFrame", "totalFrame", "ttsId" and "isDataEnd".
         */
        interface PlayerProcess {
            String TOPIC_NAME = "sys.player.process";
            String CURRENT_FRAME = "currentFrame";
            String TOTAL_FRAME = "totalFrame";
            String TTS_ID = "ttsId";
            String IS_DATA_END = "isDataEnd";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * TTS_ID is the string "ttsId" here and in PlayerBegin, PlayerProcess, TtsBegin, TtsEnd,
         * TtsError, Tts.Speak, Tts.Shutup and Player.PlayerState, so a handler reads the id with
         * the same key on any of these topics.
         */
        interface PlayerEnd {
            String TOPIC_NAME = "sys.player.end";
            String TTS_ID = "ttsId";
            String STATUS = "status";
            String payloadKind = Topic.JSON_DATA;
        }

        interface PlayerBegin {
            String TOPIC_NAME = "sys.player.begin";
            String TTS_ID = "ttsId";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The detail key is spelled "errDetial", which is a different string from
         * Dms.CdmError.ERR_DETAIL ("errDetail"); each topic must be read with its own constant.
         */
        interface TtsError {
            String TOPIC_NAME = "sys.tts.error";
            String TTS_ID = "ttsId";
            String ERR_ID = "errId";
            String ERR_MSG = "errMsg";
            String ERR_DETIAL = "errDetial";
            String TEXT = "text";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Unlike TtsBegin, this JSON carries a "status" key as well as "ttsId" and "text".
         */
        interface TtsEnd {
            String TOPIC_NAME = "sys.tts.end";
            String TTS_ID = "ttsId";
            String STATUS = "status";
            String TEXT = "text";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TtsBegin {
            String TOPIC_NAME = "sys.tts.begin";
            String TTS_ID = "ttsId";
            String TEXT = "text";
            String payloadKind = Topic.JSON_DATA;
        }

        interface CurrentDmsMode {
            String TOPIC_NAME = "sys.dms.currentMode";
            String MODE = "mode";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Name only: no keys and no payloadKind are declared, as with SysAsrEnd, SysVadTimeout and
         * SysTokenInvalid below.
         */
        interface SysAsrBegin {
            String TOPIC_NAME = "sys.asr.begin";
        }

        /**
         * payloadKind is the key "policy"; Dms.UpdateDmsPolicy uses the same "policy" key but
         * marks its payload JSON_DATA instead.
         */
        interface SysProcessorSetPolicy {
            String TOPIC_NAME = "sys.processor.setPolicy";
            String POLICY = "policy";
            String payloadKind = POLICY;
        }

        interface SysNetworkType {
            String TOPIC_NAME = "sys.network.type";
            String TYPE = "type";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SysAsrEnd {
            String TOPIC_NAME = "sys.asr.end";
        }

        interface SysVadTimeout {
            String TOPIC_NAME = "sys.vad.timeout";
        }

        /**
         * SysVadBegin marks its payload JSON_DATA with the keys "needOneshot" and "offset",
         * whereas SysVadEnd sets payloadKind to the "offset" key itself.
         */
        interface SysVadBegin {
            String TOPIC_NAME = "sys.vad.begin";
            String NEED_ONESHOT = "needOneshot";
            String OFFSET = "offset";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SysVadEnd {
            String TOPIC_NAME = "sys.vad.end";
            String OFFSET = "offset";
            String payloadKind = OFFSET;
        }

        /**
         * Marked JSON_DATA but declares no keys of its own.
         */
        interface SysConnectError {
            String TOPIC_NAME = "sys.bc_connect.error";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The unnumbered payloadKind holds the "error" key and payloadKind1 the "input" key.
         */
        interface SysDialogError {
            String TOPIC_NAME = "sys.dialog.error";
            String ERROR = "error";
            String INPUT = "input";
            String payloadKind = ERROR;
            String payloadKind1 = INPUT;
        }

        /**
         * DUPLEX_MODE is the key "duplexMode", the same string as
         * Processor.CallSetDuplexMode.DUPLEX_MODE.
         */
        interface SysDuplexMode {
            String TOPIC_NAME = "sys.duplex.mode";
            String DUPLEX_MODE = "duplexMode";
            String payloadKind = DUPLEX_MODE;
        }

        /**
         * Marked STRING_DATA, with the "state" key declared alongside.
         */
        interface SysDialogState {
            String TOPIC_NAME = "sys.dialog.state";
            String STATE = "state";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * Placed under Sys, though its topic begins with "local." rather than "sys."; payloadKind0
         * names the "state" key and payloadKind1 is the JSON_DATA tag.
         */
        interface LocalDialogState {
            String TOPIC_NAME = "local.dialog.state";
            String TYPE = "type";
            String STATE = "state";
            String VOLUME = "volume";
            String payloadKind0 = STATE;
            String payloadKind1 = Topic.JSON_DATA;
        }

        /**
         * "errId" and "errMsg" are the same key strings used by SysDialogEnd, TtsError,
         * Dms.CdmError and Auth.TokenRefreshFail.
         */
        interface SysDmError {
            String TOPIC_NAME = "sys.dm.error";
            String ERR_ID = "errId";
            String ERR_MSG = "errMsg";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SysVadSignalError {
            String TOPIC_NAME = "sys.vad_signal_error";
            String ERROR = "error";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SysUploadResult {
            String TOPIC_NAME = "sys.upload.result";
            String payloadKind = Topic.STRING_DATA;
        }

        interface SysDialogPrepareEndSkillDm {
            String TOPIC_NAME = "sys.dialog.prepareEndSkillDm";
            String END_SKILL = "endSkill";

        }

        /**
         * payloadKind names the "endSkill" key; TYPE adds a "type" key. The start counterpart
         * below marks its payload JSON_DATA with a "startSkill" key.
         */
        interface SysDialogEndSkillDm {
            String TOPIC_NAME = "sys.dialog.endSkillDm";
            String END_SKILL = "endSkill";
            String TYPE = "type";
            String payloadKind = END_SKILL;
        }

        interface SysDialogStartSkillDm {
            String TOPIC_NAME = "sys.dialog.startSkillDm";
            String START_SKILL = "startSkill";
            String payloadKind = Topic.JSON_DATA;

        }

        /**
         * "sys.wakeup.result" is a different topic from Wakeup.LocalWakeupResult
         * ("local_wakeup.result"), though both are marked STRING_DATA.
         */
        interface WakeupResult {
            String TOPIC_NAME = "sys.wakeup.result";
            String payloadKind = Topic.STRING_DATA;
        }

        interface SysDmResult {
            String TOPIC_NAME = "sys.dm.result";
            String payloadKind = Topic.STRING_DATA;
        }

        interface SysFullduplexCommand {
            String TOPIC_NAME = "sys.fullduplex.command";
            String payloadKind = Topic.STRING_DATA;
        }
        /**
         * The topic segment is "nearwakeup" here but "near_wakeup" in SysNearWakeupResult; each
         * string has to be copied exactly as written.
         */
        interface SysNearWakeupUserInfo {
            String TOPIC_NAME = "sys.nearwakeup.userinfo";
            String payloadKind = Topic.STRING_DATA;
        }
        interface SysNearWakeupResult {
            String TOPIC_NAME = "sys.near_wakeup.result";
            String payloadKind = Topic.STRING_DATA;
        }
        /**
         * Sits under Sys, but its topic is "dds.debug", with no "sys." prefix.
         */
        interface SysDebug {
            String TOPIC_NAME = "dds.debug";
            String payloadKind = Topic.STRING_DATA;
        }

        interface SysTokenInvalid {
            String TOPIC_NAME = "sys.token.invalid";
        }
    }

    /**
     * Dialog-management topics. The bare strings name topics without key constants;
     * RECORDER_STREAM_CANCEL shares the "recorder.stream." prefix with Pcm.StreamData.
     */
    public interface Dms {
        String ASR_SPEECH_LDM_RESULT = "asr.speech.ldm_result";
        String DMMIX_LDM_FEED_FINISH = "dmmix.ldm_feed.finish";
        String DMMIX_LDM_TEXT_ERR = "dmmix.ldm_text.error";
        String RECORDER_STREAM_CANCEL = "recorder.stream.cancel";

        /**
         * "custom.context.sync" marked JSON_DATA; not to be confused with DmContextSync, whose
         * topic is "dm.context.sync" and whose payloadKind is the "data" key.
         */
        interface CustomContextSync {
            String TOPIC_NAME = "custom.context.sync";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Two numbered kinds: payloadKind0 is the "action" key and payloadKind1 the "data" key.
         */
        interface DmsCtrl {
            String TOPIC_NAME = "dms.ctrl";
            String ACTION = "action";
            String DATA = "data";

            String payloadKind0 = ACTION;
            String payloadKind1 = DATA;

        }

        interface DmsState {
            String TOPIC_NAME = "dms.state";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }

        interface DmContextSync {
            String TOPIC_NAME = "dm.context.sync";
            String DATA = "data";
            String payloadKind = DATA;
        }

        interface GramGenerateError {
            String TOPIC_NAME = "gram.generate.error";
        }

        interface GramGenerateFinish {
            String TOPIC_NAME = "gram.generate.finish";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Its topic uses the "local_update." prefix shared with Auth.MSG_UPDATE_START and the
         * Update group, although it is declared here.
         */
        interface UpdateGram {
            String TOPIC_NAME = "local_update.gram";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * payloadKind names only the "ctrl" key; the number-convert, censor, punctuation, VAD,
         * volume, resource and silence-timeout keys are declared alongside for the same topic.
         */
        interface AsrCtrl {
            String TOPIC_NAME = "asr.ctrl";
            String CTRL = "ctrl";
            String ENABLE_NUMBER_CONVERT = "enableNumberConvert";
            String ENABLE_CENSOR = "enableCensor";
            String TIME_OUT = "noSpeechTimeOut"; //静音超时时间
            String ENABLE_PUNCTUATION = "enablePunctuation";
            String ENABLE_VAD = "enableVad";
            String ENABLE_VOLUME = "enableVolume";
            String RESOURCE = "resource";
            String payloadKind = CTRL;
        }

        interface AsrVolume {
            String TOPIC_NAME = "asr.volume";
            String VOLUME = "volume";
            String payloadKind = VOLUME;
        }

        interface AsrResourceSet {
            String TOPIC_NAME = "command://dui.asr.resource.set";
            String payloadKind = Topic.JSON_DATA;
        }

        interface AsrResourceSet2 {
            String TOPIC_NAME = "command://DUI.Core.ASR.SetResource";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * payloadKind is the "model" key.
         */
        interface UpdateAsrModel {
            String TOPIC_NAME = "dms.asrModel.update";
            String MODEL = "model";
            String payloadKind = MODEL;
        }

        /**
         * payloadKind is the "data" key.
         */
        interface UploadPhrasehints {
            String TOPIC_NAME = "upload.phrasehints";
            String DATA = "data";
            String payloadKind = DATA;
        }

        interface UpdateDmsPolicy {
            String TOPIC_NAME = "update.dms.policy";
            String POLICY = "policy";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Three numbered kinds naming the "errId", "errMsg" and "errDetail" keys, in that order.
         */
        interface CdmError {
            String TOPIC_NAME = "cdm.error";
            String ERR_ID = "errId";
            String ERR_MSG = "errMsg";
            String ERR_DETAIL = "errDetail";
            String payloadKind0 = ERR_ID;
            String payloadKind1 = ERR_MSG;
            String payloadKind2 = ERR_DETAIL;
        }

        /**
         * Declared under Dms, but its topic string is "sys.ldm.error".
         */
        interface LdmError {
            String TOPIC_NAME = "sys.ldm.error";
            String payloadKind = Topic.JSON_DATA;

        }

        interface LdmAsrOriginal {
            String TOPIC_NAME = "asr.speech.text.original";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UpdateLdmWkupWords {
            String TOPIC_NAME = "update.ldm.wkup_words";
            String PARAMS = "params";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * JSON keys "abLmId", "cLmId", "enableAlignment" and "enableNluRec", with the mixed case
         * kept exactly.
         */
        interface UpdateAsrParams {
            String TOPIC_NAME = "dms.set.asr_params";
            String ABLMID = "abLmId";
            String CLMID = "cLmId";
            String ENABLEALIGNMENT = "enableAlignment";
            String ENABLENLUREC = "enableNluRec";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Each of these three carries a JSON payload whose key is "enable"; the explicit public is
         * what every nested interface here has anyway.
         */
        public interface UpdateNativeState {
            String payloadKind = Topic.JSON_DATA;
            String TOPIC_NAME = "dms.set.drop_audio_when_asr";
            String ENABLE = "enable";
        }

        public interface UpdateAsrEnablePunctuation {
            String TOPIC_NAME = "asr.enablePunctuation.update";
            String payloadKind = Topic.JSON_DATA;
            String ENABLE = "enable";
        }

        public interface UpdateAsrEnableCensor {
            String TOPIC_NAME = "asr.UpdateAsrEnableCensor.update";
            String payloadKind = Topic.JSON_DATA;
            String ENABLE = "enable";
        }

        interface SkillSettingsResult {
            String TOPIC_NAME = "skill.settings.result";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Four kinds in order: "context", "reqId", "skillId", "option". SystemSettings has no
         * skillId, so there "option" sits at payloadKind2 rather than payloadKind3.
         */
        interface SkillSettings {
            String TOPIC_NAME = "skill.settings";
            String CONTEXT = "context";
            String OPTION = "option";
            String REQ_ID = "reqId";
            String SKILL_ID = "skillId";
            String payloadKind0 = CONTEXT;
            String payloadKind1 = REQ_ID;
            String payloadKind2 = SKILL_ID;
            String payloadKind3 = OPTION;
        }

        interface SystemSettingsResult {
            String TOPIC_NAME = "system.settings.result";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * TtsStreamCancel and ConnectionReload declare the same "recordId" and "sessionId" keys
         * and differ only in their topic.
         */
        interface TtsStreamCancel {
            String TOPIC_NAME = "tts.stream.cancel";
            String RECORD_ID = "recordId";
            String SESSION_ID = "sessionId";
            String payloadKind = Topic.JSON_DATA;
        }

        interface ConnectionReload {
            String TOPIC_NAME = "connection.reload";
            String RECORD_ID = "recordId";
            String SESSION_ID = "sessionId";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SystemSettings {
            String TOPIC_NAME = "system.settings";
            String CONTEXT = "context";
            String OPTION = "option";
            String REQ_ID = "reqId";
            String payloadKind0 = CONTEXT;
            String payloadKind1 = REQ_ID;
            String payloadKind2 = OPTION;
        }
    }

    /**
     * Grammar-generation topics, each with a JSON payload.
     */
    interface Grammar {
        interface GrammarVocabChanged {
            String TOPIC_NAME = "grammar.vocabChanged";
            String VOCAB_CHANGED = "vocabChanged";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * RESET_GENERATE_COUNT is "reset_generate_count" with underscores, unlike the camel-case
         * keys beside it.
         */
        interface GrammarGenerateStart {
            String TOPIC_NAME = "grammar.generateStart";
            String VOCABS_PATH = "vocabsPath";
            String WAKEUPS = "wakeups";
            String RESET_GENERATE_COUNT = "reset_generate_count";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Local speech-recognition topics: results, upload info, vocabulary updates, audio and
     * control.
     */
    interface LanveVel {
        interface LanveVelResult {
            String TOPIC_NAME = "local_asr.result";
            String ASR_ERROR = "asrError";
            String ASR_RESULT = "asrResult";
            String FROM = "from";
            String SPEECH_TEXT_RESULT = "speechTextResult";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * payloadKind0 is the byte tag and payloadKind1 the JSON tag, with "output" declared as a
         * key.
         */
        interface LanveVelUploadInfo {
            String TOPIC_NAME = "local_asr.uploadInfo";
            String OUTPUT = "output";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = Topic.JSON_DATA;
        }

        interface LanveVelUpdateVocab {
            String TOPIC_NAME = "local_asr.updateVocab";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Raw bytes first, then JSON carrying a "from" key, the same key string as in
         * LanveVelResult and LanveVelCtrl.
         */
        interface LanveVelPcm {
            String TOPIC_NAME = "local_asr.pcm";
            String FROM = "from";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = Topic.JSON_DATA;
        }

        interface LanveVelCtrl {
            String TOPIC_NAME = "local_asr.ctrl";
            String CTRL = "ctrl";
            String FROM = "from";
            String USE_FRAME_SPLIT = "useFrameSplit";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Natural-language-understanding topics.
     */
    interface Nlu {

        interface Input {
            String TOPIC_NAME = "nlu.input";
            String REC = "rec";
            String PINYIN = "pinyin";
            String SKILL_ID = "skillId";
            String INPUT_DATA = "inputData";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * "nlu.output" is the same string as Processor.NLU_OUTPUT. Its keys "nluret" and
         * "nluinput" are all lower case, unlike "skillObj" and "errObj".
         */
        interface Output {
            String TOPIC_NAME = "nlu.output";
            String NLU_RET = "nluret";
            String SKILL_OBJ = "skillObj";
            String ERR_OBJ = "errObj";
            String NLU_INPUT = "nluinput";
            String payloadKind = Topic.JSON_DATA;
        }


        interface NluCtrl {
            String TOPIC_NAME = "nlu.ctrl";
            String CTRL = "ctrl";
            String FROM = "from";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * VOCABS_PATH is "vocabsPath", equal to Grammar.GrammarGenerateStart.VOCABS_PATH but not
         * to GlobalAsrWakeup.UpdateLdmParams.VOCABS_PATH, which is "VocabsPath" with a capital V.
         */
        interface LocalNluVocabsUpdate {
            String TOPIC_NAME = "local_nlu.vocabs.update";
            String VOCABS_PATH = "vocabsPath";
            String payloadKind = Topic.JSON_DATA;
        }

    }

    /**
     * Upload topics. Names beginning with "/" follow a path form, as do the CALL_ and RPC_ names
     * in other groups, while the rest use dotted form.
     */
    interface Upload {

        interface CALL_UPLOAD_CRASH {
            String TOPIC_NAME = "/local_upload/crash";
        }

        /**
         * UploadTtsCost and UploadTtsExecption have the same keys in the same kind order, "name",
         * "extra", "cost", and differ only in topic.
         */
        interface UploadTtsCost {
            String TOPIC_NAME = "upload.tts.cost";
            String NAME = "name";
            String EXTRA = "extra";
            String COST = "cost";
            String payloadKind0 = NAME;
            String payloadKind1 = EXTRA;
            String payloadKind2 = COST;
        }

        interface UploadTtsExecption {
            String TOPIC_NAME = "upload.tts.exception";
            String NAME = "name";
            String EXTRA = "extra";
            String COST = "cost";
            String payloadKind0 = NAME;
            String payloadKind1 = EXTRA;
            String payloadKind2 = COST;
        }

        /**
         * "upload.vocab" takes the "reqId" key as its payloadKind, while UploadVocabs
         * ("upload.vocabs") is marked JSON_DATA; UpdateVocab below is "update.vocab", so these
         * three names differ by a single word or letter.
         */
        interface UploadVocab {
            String TOPIC_NAME = "upload.vocab";
            String REQ_ID = "reqId";
            String payloadKind = REQ_ID;
        }

        interface UploadVocabs {
            String TOPIC_NAME = "upload.vocabs";
            String REQ_ID = "reqId";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UpdateVocab {
            String TOPIC_NAME = "update.vocab";
        }

        /**
         * UploadWakeup lists JSON before bytes, while UploadAsr lists bytes before JSON, so the
         * two cannot be assumed to share an entry order.
         */
        interface UploadWakeup {
            String TOPIC_NAME = "upload.wakeup";
            String SESSION_ID = "sessionId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind0 = Topic.JSON_DATA;
            String payloadKind1 = Topic.BYTE_DATA;
        }

        interface UploadAsr {
            String TOPIC_NAME = "upload.asr";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = Topic.JSON_DATA;
        }

        interface UploadNlu {
            String TOPIC_NAME = "upload.nlu";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UploadDm {
            String TOPIC_NAME = "upload.dm";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * JSON keys "dmCost", "data" and "cost"; its topic is the same string as
         * MSG_UPLOAD_DM_COST below.
         */
        interface UploadDmCost {
            String TOPIC_NAME = "upload.dm.cost";
            String DM_COST = "dmCost";
            String DATA = "data";
            String COST = "cost";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Marked STRING_DATA even though it declares the same reqId, input and output keys that
         * UploadNlu and UploadDm use with JSON.
         */
        interface UploadHardwareInfo {
            String TOPIC_NAME = "upload.hardware.info";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * Two kinds naming the "input" and "output" keys.
         */
        interface UploadEvent {
            String TOPIC_NAME = "upload.event";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind0 = INPUT;
            String payloadKind1 = OUTPUT;
        }

        /**
         * payloadKind0 is the JSON tag and payloadKind1 the "reqId" key.
         */
        interface UploadDevice {
            String TOPIC_NAME = "upload.device";
            String REQ_ID = "reqId";
            String INPUT = "input";
            String OUTPUT = "output";
            String payloadKind0 = Topic.JSON_DATA;
            String payloadKind1 = REQ_ID;
        }

        interface UploadTtsConfig {
            String TOPIC_NAME = "upload.tts.cfg";
        }

        interface UploadContacts {
            String TOPIC_NAME = "upload.contacts";
            String REQ_ID = "reqId";
            String CONTACTS = "contacts";
        }

        interface UploadLocation {
            String TOPIC_NAME = "upload.location";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Each of these equals a nested TOPIC_NAME above (UploadDmCost, UploadDm, UploadNlu,
         * UploadHardwareInfo, UploadAsr, UploadEvent), except MSG_UPLOAD_INTENT; changing one
         * string without its twin would leave them naming different topics.
         */
        String MSG_UPLOAD_DM_COST = "upload.dm.cost";
        String MSG_UPLOAD_DM = "upload.dm";
        String MSG_UPLOAD_NLU = "upload.nlu";
        String MSG_UPLOAD_INTENT = "upload.intent";
        String MSG_UPLOAD_HARDWARE_INFO = "upload.hardware.info";
        String MSG_UPLOAD_ASR = "upload.asr";
        String MSG_UPLOAD_EVENT = "upload.event";
    }

    /**
     * Text-to-speech topics; the bare strings name the timeout and the stream data, error and end
     * topics.
     */
    interface Tts {
        String TTS_TIMEOUT = "local_tts.timeout";
        String WSS_TTS_STREAM_DATA = "tts.stream.data";
        String WSS_TTS_ERROR = "tts.error";
        String WSS_TTS_STREAM_END = "tts.stream.end";

        /**
         * Five kinds in order: payloadKind0 "text", 1 "priority", 2 "ttsId", 3 "audiofocus", 4
         * "type". Pcm.LocalTtsSpeakPcm uses the same priority, ttsId and audiofocus key strings,
         * with bytes in place of text.
         */
        interface Speak {
            String TOPIC_NAME = "speak";
            String TEXT = "text";
            String PRIORITY = "priority";
            String TTS_ID = "ttsId";
            String TYPE = "type";
            String AUDIO_FOCUS = "audiofocus";
            String SSML = "ssml";

            String payloadKind0 = TEXT;
            String payloadKind1 = PRIORITY;
            String payloadKind2 = TTS_ID;
            String payloadKind3 = AUDIO_FOCUS;
            String payloadKind4 = TYPE;
        }

        /**
         * payloadKind is the "ttsId" key; ShutupFormTts ("shutup_tts") carries the same key inside
         * a JSON payload instead.
         */
        interface Shutup {
            String TOPIC_NAME = "shutup";
            String TTS_ID = "ttsId";
            String payloadKind = TTS_ID;
        }

        /**
         * payloadKind0 is the "ctrl" key and payloadKind1 the JSON tag; the other constants give
         * further key names.
         */
        interface TtsCtrl {
            String TOPIC_NAME = "tts.ctrl";
            String CTRL = "ctrl";
            String TYPE = "type";
            String TEXT = "text";
            String SSML = "ssml";
            String TTS_ID = "ttsId";
            String CDM_TTS_STREAM_DATA_PARAMS = "cdmTtsStreamDataParams";
            String SPEAK_URL = "speakUrl";

            String payloadKind0 = CTRL;
            String payloadKind1 = Topic.JSON_DATA;
        }

        /**
         * The speaker command's JSON keys are "userId", "resPath", "sampleRate", "localSampleRate"
         * and "value".
         */
        interface SetSpeaker {
            String TOPIC_NAME = "command://sys.tts.setspeaker";
            String USER_ID = "userId";
            String RES_PATH = "resPath";
            String SAMPLE_RATE = "sampleRate";
            String LOCAL_SAMPLE_RATE = "localSampleRate";

            String VALUE = "value";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * SetSpeed and SetVolume use the same "type" and "value" keys; SetMode below uses only
         * "value".
         */
        interface SetSpeed {
            String TOPIC_NAME = "command://sys.tts.setspeed";
            String TYPE = "type";
            String VALUE = "value";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetMode {
            String TOPIC_NAME = "command://sys.tts.setmode";
            String VALUE = "value";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetVolume {
            String TOPIC_NAME = "command://sys.tts.setvolume";
            String TYPE = "type";
            String VALUE = "value";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetStyle {
            String TOPIC_NAME = "command://sys.tts.setstyle";
            String STYLE = "style";
            String ACTION = "action";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The only Tts member marked JSON_ARRAY_DATA rather than JSON_DATA.
         */
        interface SetCustomAudio {
            String TOPIC_NAME = "command://sys.tts.setCustomAudio";
            String VALUE = "value";
            String payloadKind = Topic.JSON_ARRAY_DATA;
        }

        /**
         * TTS_SERVER is "tts_server", with an underscore.
         */
        interface SetServer {
            String TOPIC_NAME = "command://sys.tts.setserver";
            String TTS_SERVER = "tts_server";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SyncCloudtts {
            String TOPIC_NAME = "command://sys.tts.sync_cloudtts";
        }

        /**
         * payloadKind is the "streamType" key.
         */
        interface SetStream {
            String TOPIC_NAME = "command://sys.tts.setstream";
            String STREAM_TYPE = "streamType";
            String payloadKind = STREAM_TYPE;
        }

        interface SetUsage {
            String TOPIC_NAME = "command://sys.tts.setusage";
            String CONTENT_TYPE = "contentType";
            String USAGE = "usage";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Declared under Tts, with the "local_tts." prefix shared by TTS_TIMEOUT and
         * Player.PlaySpeakUrl.
         */
        interface TtsState {
            String TOPIC_NAME = "local_tts.state";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }

        interface ShutupFormTts {
            String TOPIC_NAME = "shutup_tts";
            String TTS_ID = "ttsId";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TtsSetPhoneReturn {
            String TOPIC_NAME = "phone_set_return_tts";
            String PHONE_RETURN = "ttsPhoneReturn";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Audio-player topics. The RPC_ names use the "/local_player/" path form; the others are
     * dotted.
     */
    interface Player {
        String PLAYER_AUDIO_TIMEOUT = "local_player.audio.timeout";
        String PLAYER_QSG_STOP = "local_player.qsg_stop";
        String TOPIC_PLAYER_AUDIOFOCUS_CALLBACK = "audio.focus.callback";
        String RPC_PLAYER_STOP = "/local_player/stop";
        String RPC_PLAYER_START = "/local_player/start";
        String RPC_PLAYER_STOP_THEN_START = "/local_player/stop_then_start";
        String RPC_PLAYER_STOP_WHENSPEAKING = "/local_player/stop_whenspeaking";


        /**
         * A command topic whose payloadKind is the "mode" key; SetPlayerVolume below uses the key
         * "player_mode" inside JSON instead.
         */
        interface SetPlayerMode {
            String TOPIC_NAME = "command://player.mode";
            String MODE = "mode";
            String payloadKind = MODE;
        }

        interface SetPlayerVolume {
            String TOPIC_NAME = "player.setvolume";
            String PLAYER_MODE = "player_mode";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * SetPlayerEnableFocus and SetPlayerEnableProcess both take the "enable" key as
         * payloadKind and differ only in topic.
         */
        interface SetPlayerEnableFocus {
            String TOPIC_NAME = "player.enable_focus";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        interface SetPlayerAfterTime {
            String TOPIC_NAME = "player.after.time";
            String AFTER_TIME = "afterTime";
            String payloadKind = AFTER_TIME;
        }

        interface SetPlayerEnableProcess {
            String TOPIC_NAME = "player.enable_process";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        /**
         * Two kinds: "audioUrl" then "ttsId"; PRIORITY declares a "priority" key as well. Its
         * topic has the "local_tts." prefix though it sits in Player.
         */
        interface PlaySpeakUrl {
            String TOPIC_NAME = "local_tts.speak.url";
            String AUDIO_URL = "audioUrl";
            String TTS_ID = "ttsId";
            String PRIORITY = "priority";
            String payloadKind0 = AUDIO_URL;
            String payloadKind1 = TTS_ID;
        }

        interface PlayerCtrl {
            String CTRL = "ctrl";
            String TOPIC_NAME = "player.ctrl";
            String TTS_ID = "ttsId";
            String NAME = "name";
            String TYPE = "type";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * CURRENT_TTS_ID is "curTtsId", a different key from TTS_ID ("ttsId").
         */
        interface PlayerState {
            String TOPIC_NAME = "local_player.state";
            String STATE = "state";
            String TTS_ID = "ttsId";
            String CURRENT_TTS_ID = "curTtsId";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SpeakEnd {
            String TOPIC_NAME = "speak.end";
            String TTS_ID = "ttsId";
            String payloadKind = TTS_ID;
        }

        /**
         * Mute and unmute use topic strings in dotted package style and are both marked
         * STRING_DATA.
         */
        interface DdsMute {
            String TOPIC_NAME = "com.quavador.dds.mute";
            String payloadKind = Topic.STRING_DATA;
        }

        interface UnDdsMute {
            String TOPIC_NAME = "com.quavador.dds.unmute";
            String payloadKind = Topic.STRING_DATA;
        }

    }

    /**
     * Audio-data topics; every one lists BYTE_DATA, and some add key names after it.
     */
    interface Pcm {

        /**
         * "recorder.stream.data" has no "local_" prefix, unlike the recorder topics that follow.
         */
        interface StreamData {
            String TOPIC_NAME = "recorder.stream.data";
            String payloadKind = Topic.BYTE_DATA;
        }

        /**
         * Three kinds: bytes, then the "maxVolumeState" key, then the "type" key.
         */
        interface LocalRecorderPcm {
            String TOPIC_NAME = "local_recorder.pcm";
            String MAX_VOLUME_STATE = "maxVolumeState";
            String TYPE = "type";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = MAX_VOLUME_STATE;
            String payloadKind2 = TYPE;
        }

        /**
         * The same strings as Wakeup.MSG_LOCAL_RECORDER_OGGPCM and, for LocalRecorderOpusPcm,
         * Wakeup.MSG_LOCAL_RECORDER_OPUSPCM.
         */
        interface LocalRecorderOggPcm {
            String TOPIC_NAME = "local_recorder.oggpcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalRecorderOpusPcm {
            String TOPIC_NAME = "local_recorder.opuspcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalRecorderOpus {
            String TOPIC_NAME = "local_recorder.opus";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalRecorderSbc {
            String TOPIC_NAME = "local_recorder.sbc";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalVadPcm {
            String TOPIC_NAME = "local_vad.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalAecPcm {
            String TOPIC_NAME = "local_aec.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalGlobalPcm {
            String TOPIC_NAME = "local_global.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalDmaspPcm {
            String TOPIC_NAME = "local_dmasp.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalVoipPcm {
            String TOPIC_NAME = "local_voip.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }


        /**
         * Bytes first, then the "ttsId" key; LocalTipsPcm below has the same layout under
         * "local.tips.pcm".
         */
        interface LocalTtsPcm {
            String TOPIC_NAME = "local_tts.pcm";
            String TTS_ID = "ttsId";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = TTS_ID;
        }


        /**
         * Four kinds: bytes, "priority", "ttsId", "audiofocus". The order differs from Tts.Speak,
         * where ttsId comes before audiofocus but priority is index 1 and ttsId index 2, which is
         * also the case here.
         */
        interface LocalTtsSpeakPcm {
            String TOPIC_NAME = "local_tts.speak.pcm";
            String TTS_ID = "ttsId";
            String PRIORITY = "priority";
            String AUDIO_FOCUS = "audiofocus";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = PRIORITY;
            String payloadKind2 = TTS_ID;
            String payloadKind3 = AUDIO_FOCUS;
        }
        interface LocalTipsPcm{
            String TOPIC_NAME = "local.tips.pcm";
            String TTS_ID = "ttsId";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = TTS_ID;
        }
    }

    /**
     * Authorization topics. MSG_UPDATE_START carries the "local_update." prefix of the Update
     * group, though it is declared here.
     */
    interface Auth {
        String MSG_AUTH_START = "local_auth.start";
        String MSG_AUTH_CHANGE_TYPE = "change.auth.type";
        String MSG_UPDATE_START = "local_update.start";

        /**
         * The constant is named ERRID rather than ERR_ID, but its value is the same "errId" key
         * used elsewhere. "state", "error" and "errId" also appear in Update.UpdateFinish.
         */
        interface AuthFinish {
            String TOPIC_NAME = "local_auth.finish";
            String ERRID = "errId";
            String ERROR = "error";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * payloadKind is the "token" key.
         */
        interface AuthAccessToken {
            String TOPIC_NAME = "local_keys.auth.access_token";
            String TOKEN = "token";
            String payloadKind = TOKEN;
        }

        interface TokenRefreshFinish {
            String TOPIC_NAME = "token_refresh.finish";
        }

        /**
         * JSON with "errId" and "errMsg"; TokenRefreshFinish above is name only.
         */
        interface TokenRefreshFail {
            String TOPIC_NAME = "token_refresh.fail";
            String ERR_ID = "errId";
            String ERR_MSG = "errMsg";
            String payloadKind = Topic.JSON_DATA;
        }
    }


    /**
     * Update-progress topics with the "local_update." prefix.
     */
    interface Update {
        interface UpdateFound {

            String TOPIC_NAME = "local_update.found";
            String CHANGE_LOGS = "changeLogs";
            String payloadKind = Topic.JSON_DATA;

        }

        interface UpdatePercentage {
            String TOPIC_NAME = "local_update.percentage";
            String PROGRESS = "progress";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Beyond the state and error keys shared with Auth.AuthFinish, this adds "updateType".
         */
        interface UpdateFinish {
            String TOPIC_NAME = "local_update.finish";
            String STATE = "state";
            String ERROR = "error";
            String ERR_ID = "errId";
            String UPDATE_TYPE = "updateType";
            String payloadKind = Topic.JSON_DATA;
        }

    }

    interface Push {
        interface PushState {
            String TOPIC_NAME = "local_push.state";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }
    }


    /**
     * Voice-activity-detection topics.
     */
    interface Vad {
        /**
         * LocalVadSetTimeOut and LocalVadTimeout use the same "timeout" key but different topics:
         * "local_vad.settimeout" against "local_vad.timeout".
         */
        interface LocalVadSetTimeOut {
            String TOPIC_NAME = "local_vad.settimeout";
            String TIME_OUT = "timeout";
            String payloadKind = TIME_OUT;
        }

        interface LocalVadDisable {
            String TOPIC_NAME = "local_vad.disable";
        }

        interface LocalVadEnable {
            String TOPIC_NAME = "local_vad.enable";
        }

        /**
         * The key here is "pausetime", while LocalVadPauseTime below uses "pause_time"; the two
         * are different strings.
         */
        interface LocalVadSetPauseTime {
            String TOPIC_NAME = "local_vad.setpausetime";
            String PAUSE_TIME = "pausetime";
            String payloadKind = PAUSE_TIME;
        }

        interface LocalVadState {
            String TOPIC_NAME = "local_vad.state";
            String STATE = "state";
            String payloadKind = STATE;
        }

        interface LocalVadEnd {
            String TOPIC_NAME = "local_vad.end";
        }

        interface LocalVadStart {
            String TOPIC_NAME = "local_vad.start";
        }

        interface LocalVadStop {
            String TOPIC_NAME = "local_vad.stop";
        }

        interface LocalVadTimeout {
            String TOPIC_NAME = "local_vad.timeout";
            String TIMEOUT = "timeout";
            String payloadKind = TIMEOUT;
        }

        /**
         * payloadKind is the "max_timeout" key, written with an underscore.
         */
        interface LocalVadMaxTimeout {
            String TOPIC_NAME = "local_vad.max_timeout";
            String MAX_TIMEOUT = "max_timeout";
            String payloadKind = MAX_TIMEOUT;
        }

        interface LocalVadPauseTime {
            String TOPIC_NAME = "local_vad.pause_time";
            String PAUSE_TIME = "pause_time";
            String payloadKind = PAUSE_TIME;
        }

        interface KillVadTimeout {
            String TOPIC_NAME = "command.kill.vadtimeout";
            String KILL_STATUS = "kill_status";
            String payloadKind = KILL_STATUS;
        }

        /**
         * Volume arrives as JSON here, whereas Recorder.RecorderVolume takes the "volume" key
         * itself as payloadKind.
         */
        interface LocalVadVolume {
            String TOPIC_NAME = "local_vad.volume";
            String VOLUME = "volume";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Uses the "local_keys." prefix shared with Auth.AuthAccessToken and the Wakeup wake-word
         * strings.
         */
        interface LocalKeysVadEnable {
            String TOPIC_NAME = "local_keys.vad.enable";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }
    }

    /**
     * payloadKind is the "enableStatus" key.
     */
    interface Oneshot {
        interface OneshotCtrl {
            String TOPIC_NAME = "oneshot.ctrl";
            String ENABLE_STATUS = "enableStatus";
            String payloadKind = ENABLE_STATUS;
        }
    }


    /**
     * Agent topics; the last one uses the "/Agent/..." path form with "action" as its payloadKind.
     */
    interface Agent {
        interface AgentSettings {
            String TOPIC_NAME = "agent.settings";
            String MODULE = "module";
            String ENABLE = "enable";
            String CONFIG = "config";
            String payloadKind = Topic.JSON_DATA;
        }

        interface AgentEvent {
            String TOPIC_NAME = "agent.event";
            String EVENT = "event";
            String payloadKind = Topic.JSON_DATA;
        }

        interface CALL_PLAYER_AUDIO_FOCUS_NOTIFY {
            String TOPIC_NAME = "/Agent/audio_focus/notify";
            String ACTION = "action";
            String payloadKind = ACTION;
        }
    }

    /**
     * UpdateLdmParams keys begin with capitals ("NetBinName", "VocabsPath") and its topic is
     * "global.updateState", unlike the lower-case "global.asr.ctrl" of GlobalCtrl.
     */
    interface GlobalAsrWakeup {
        interface GlobalCtrl {
            String TOPIC_NAME = "global.asr.ctrl";
            String CTRL = "ctrl";
            String ENABLE = "enable";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UpdateLdmParams {
            String TOPIC_NAME = "global.updateState";
            String NET_BIN_NAME = "NetBinName";
            String VOCABS_PATH = "VocabsPath";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    interface Dla {
        interface SetAuthCode {
            String TOPIC_NAME = "auth.code.set";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Bus-level names: two dotted event topics and one path, "/bus/topic/info".
     */
    interface Bus {
        String BUS_EVENT = "bus.event";
        String ACTION_EVENT = "action.event";
        String BUS_TOPIC_INFO = "/bus/topic/info";
    }

    /**
     * Wake-up topics. The recorder strings duplicate Pcm.LocalRecorderOggPcm and
     * Pcm.LocalRecorderOpusPcm, and the CALL_ names use the "/local_wakeup/" path form.
     */
    interface Wakeup {
        String MSG_LOCAL_KEYS_WAKEUP_MINORWORD = "local_keys.wakeup_minorword";
        String MSG_LOCAL_KEYS_WAKEUP_MAINWORD = "local_keys.wakeup_mainword";

        String MSG_LOCAL_RECORDER_OGGPCM = "local_recorder.oggpcm";
        String MSG_LOCAL_RECORDER_OPUSPCM = "local_recorder.opuspcm";

        String MSG_SETSHADOWWORDS = "command://sys.action.setShadowWords";
        String MSG_SYS_ACTION_FIXWORDS = "sys.action.fixwords";

        String MSG_SET_MINORWORD = "command://DUI.Core.Wakeup.SetMinorWord";

        String CALL_WAKEUP_VERSION = "/local_wakeup/getVersion";
        String CALL_WAKEUP_RENRILIO_INFO = "/local_wakeup/getRenrilioInfo";
        String CALL_WAKEUP_WAKEUP_WORD = "/local_wakeup/getWakeupWords";

        interface AsrWakeupCtrl {
            String TOPIC_NAME = "asr.wakeup.ctrl";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        /**
         * The field isCatchWkrt is named in lower camel case and holds the same text as its key.
         */
        interface WhetherCatchWakeupResult {
            String TOPIC_NAME = "catch.wakeup_result";
            String isCatchWkrt = "isCatchWkrt";
            String payloadKind = Topic.JSON_DATA;
        }

        interface LocalWakeupResult {
            String TOPIC_NAME = "local_wakeup.result";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * WakeupDoa and UploadWakeupDoa declare the same "doa", "wakeupWord" and "wakeupType" keys
         * and differ only in topic.
         */
        interface WakeupDoa {
            String TOPIC_NAME = "sys.wakeup.doa";
            String DOA = "doa";
            String WAKEUP_WORD = "wakeupWord";
            String WAKEUP_TYPE = "wakeupType";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UploadWakeupDoa {
            String TOPIC_NAME = "sys.wakeup.upload.doa";
            String DOA = "doa";
            String WAKEUP_WORD = "wakeupWord";
            String WAKEUP_TYPE = "wakeupType";
            String payloadKind = Topic.JSON_DATA;
        }

        interface QueryDoa {
            String TOPIC_NAME = "sys.query.doa";
            String DOA = "doa";
            String TYPE = "type";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * A path-form topic marked STRING_DATA.
         */
        interface CallCustomGreeting {
            String TOPIC_NAME = "/WakeupEngine/getCustomGreeting";
            String payloadKind = Topic.STRING_DATA;
        }

        interface PickupSwitch {
            String TOPIC_NAME = "pickup.switch";
            String PICKUP = "pickup";
            String payloadKind = PICKUP;
        }

        interface LocalWakeupState {
            String TOPIC_NAME = "local_wakeup.state";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }

        interface LocalWakeupStart {
            String TOPIC_NAME = "local_wakeup.start";
        }

        interface LocalWakeupStop {
            String TOPIC_NAME = "local_wakeup.stop";
        }

        /**
         * The topic is path form, "/increment_wakeup/start". USER_SET holds "USER_SET" in
         * capitals, unlike the lower-case keys beside it, and the code does not say which key it
         * belongs under.
         */
        interface IncrementWakeupCtrl {
            String TOPIC_NAME = "/increment_wakeup/start";
            String CTRL = "ctrl";
            String TYPE = "type";
            String USER_SET = "USER_SET";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The priority value key is "priority_value" and the state key "priority_state";
         * DISENABLE_PRIORITY holds its own name in capitals, like USER_SET above.
         */
        interface IncrementWakeupEnablePriority {
            String TOPIC_NAME = "increment_wakeup.priority.enable";
            String ENABLE_PRIORITY = "enable_priority";
            String PRIORITY = "priority_value";
            String DISENABLE_PRIORITY = "DISENABLE_PRIORITY";
            String STATE = "priority_state";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetWakeupSwitch {
            String TOPIC_NAME = "command://setWakeupSwitch";
            String MODE = "mode";
            String payloadKind = Topic.JSON_DATA;
        }

        interface NearWakeupSetEnable {
            String TOPIC_NAME = "command://setEnableNearWakeup";
            String ENABLE = "enable";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * UpdateWakeupword and RenameMinorWord both take the "wakeupWordData" key as payloadKind
         * and differ only in topic.
         */
        interface UpdateWakeupword {
            String TOPIC_NAME = "command://sys.action.update_wakeupword";
            String WAKEUP_WORD_DATA = "wakeupWordData";

            String payloadKind = WAKEUP_WORD_DATA;
        }

        interface UpdateHotWords {
            String TOPIC_NAME = "command://sys.action.update_hotwords";
            String payloadKind = Topic.JSON_DATA;
        }

        interface RenameMinorWord {
            String TOPIC_NAME = "command://sys.action.rename";

            String WAKEUP_WORD_DATA = "wakeupWordData";
            String payloadKind = WAKEUP_WORD_DATA;
        }

        /**
         * UpdateMainword, UpdateCmdword, UpdateFixword and UpdateQuickstart share one layout:
         * payloadKind0 is "wakeupWordData" and payloadKind1 is "type"; only the command topic
         * changes.
         */
        interface UpdateMainword {
            String TOPIC_NAME = "command://sys.action.update_mainword";

            String WAKEUP_WORD_DATA = "wakeupWordData";
            String TYPE = "type";

            String payloadKind0 = WAKEUP_WORD_DATA;
            String payloadKind1 = TYPE;
        }

        interface UpdateCmdword {
            String TOPIC_NAME = "command://sys.action.update_cmdword";

            String WAKEUP_WORD_DATA = "wakeupWordData";
            String TYPE = "type";

            String payloadKind0 = WAKEUP_WORD_DATA;
            String payloadKind1 = TYPE;
        }

        interface UpdateFixword {
            String TOPIC_NAME = "command://sys.action.update_fixword";

            String WAKEUP_WORD_DATA = "wakeupWordData";
            String TYPE = "type";

            String payloadKind0 = WAKEUP_WORD_DATA;
            String payloadKind1 = TYPE;
        }

        interface UpdateQuickstart {
            String TOPIC_NAME = "command://sys.action.update_quickstart";

            String WAKEUP_WORD_DATA = "wakeupWordData";
            String TYPE = "type";

            String payloadKind0 = WAKEUP_WORD_DATA;
            String payloadKind1 = TYPE;
        }

        interface ClearIncrementWakeup {
            String TOPIC_NAME = "command://sys.action.clear_word_increment_wakeup";
            String TYPE = "type";
            String payloadKind = TYPE;
        }

        interface UpdateIncrementBlackWakeupWord {
            String TOPIC_NAME = "command://sys.action.update_black_word_increment_wakeup";
            String WORD = "blackWords";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Shares its simple name with Tts.SetMode, so it must be qualified as Wakeup.SetMode to
         * refer to this command.
         */
        interface SetMode {
            String TOPIC_NAME = "command://sys.action.fdm.setMode";
            String MODE = "mode";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetDriveDoaManually {
            String TOPIC_NAME = "command://sys.action.setDriveDoaManually";
            String DOA_MANUALLY = "doaManually";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * JSON keys "sspeBinPath", "wakeupBinPath" and "backRowRestrainEnable".
         */
        interface SetResBin {
            String TOPIC_NAME = "command://sys.action.setResBin";
            String SSPE_RES_BIN = "sspeBinPath";
            String WAKEUP_RES_BIN = "wakeupBinPath";
            String BR_RESTRAIN_ENABLE = "backRowRestrainEnable";
            String payloadKind = Topic.JSON_DATA;
        }

        interface WakeupChannelMask {
            String TOPIC_NAME = "command://sys.action.setWakeupChannelMask";
            String WAKEUP_CHANNEL_MASK = "wakeupChannelMask";
            String payloadKind = Topic.JSON_DATA;
        }

        interface SetDoa {
            String TOPIC_NAME = "command://sys.action.uca.setDoa";
            String TYPE = "type";
            String VALUE = "value";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Two kinds: "wakeupWordType" then "status".
         */
        interface SetWakeupWordStatus {
            String TOPIC_NAME = "command://sys.action.setWakeupWordStatus";
            String WAKEUP_WORD_TYPE = "wakeupWordType";
            String STATUS = "status";
            String payloadKind0 = WAKEUP_WORD_TYPE;
            String payloadKind1 = STATUS;
        }

        /**
         * Extending the parent and redeclaring TOPIC_NAME hides the inherited name:
         * SetWakeupWordStatusIncrementWakeup.TOPIC_NAME gives the increment command, while its
         * keys and payloadKind0/payloadKind1 are inherited unchanged. The two interfaces below do
         * the same for UpdateCmdword and UpdateFixword.
         */
        interface SetWakeupWordStatusIncrementWakeup extends SetWakeupWordStatus {
            String TOPIC_NAME = "command://sys.action.setWakeupWordStatus_increment_wakeup";
        }

        interface UpdateCmdwordIncrementWakeup extends UpdateCmdword {
            String TOPIC_NAME = "command://sys.action.update_cmdword_increment_wakeup";
        }

        interface UpdateFixwordIncrementWakeup extends UpdateFixword {
            String TOPIC_NAME = "command://sys.action.update_fixword_increment_wakeup";
        }

        interface NearWakeupSetParams {
            String TOPIC_NAME = "command://setNearWakeupParams";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * The field is named type in lower case and holds the "type" key; the payload is JSON.
         */
        interface UpdateWakeupRouter {
            String TOPIC_NAME = "update.wakeup.router";
            String type = "type";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The key "use_renrilio_in_wakeup" also appears, dotted with a "sys." prefix, in the topic
         * name.
         */
        interface UseRenrilioInWakeUp {
            String TOPIC_NAME = "sys.use_renrilio_in_wakeup";
            String USE_RENRILIO_INWAKEUP = "use_renrilio_in_wakeup";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Voiceprint topics.
     */
    interface Renrilio {
        interface LocalRenrilioPcm {
            String TOPIC_NAME = "local_renrilio.pcm";
            String payloadKind = Topic.BYTE_DATA;
        }

        interface LocalWakeupRenrilioResult {
            String TOPIC_NAME = "local_wakeup.renrilio_result";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * A command topic whose payload is marked STRING_DATA; RenrilioStop is name only.
         */
        interface RenrilioStart {
            String TOPIC_NAME = "command://renrilio.start_intent";
            String payloadKind = Topic.STRING_DATA;
        }

        interface RenrilioStop {
            String TOPIC_NAME = "command://renrilio.stop";
        }

        interface RenrilioResult {
            String TOPIC_NAME = "sys.renrilio.result";
            String payloadKind = Topic.STRING_DATA;
        }

        interface RenrilioState {
            String TOPIC_NAME = "sys.renrilio.state";
            String STATE = "state";
            String payloadKind = STATE;
        }

        /**
         * JSON keys "errMsg", "code" and "option".
         */
        interface RenrilioError {
            String TOPIC_NAME = "sys.renrilio.error";
            String ERR_MSG = "errMsg";
            String CODE = "code";
            String OPTION = "option";
            String payloadKind = Topic.JSON_DATA;
        }

        interface RenrilioEnable {
            String TOPIC_NAME = "sys.renrilio.enable";
            String ENABLE = "enable";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * The explicit public static final has the same effect as the implicit modifiers on every
         * other field here; the value is a path-form name.
         */
        public static final String CALL_RENRILIO_MODE = "/local_renrilio/getMode";
    }

    interface Voip {

        interface LocalVoipEnable {
            String TOPIC_NAME = "local_voip.enable";
            String ENABLE = "enable";
            String payloadKind = Topic.JSON_DATA;
        }


    }

    /**
     * Post-processing topics. TOPIC_HEAD ends with a dot, unlike every other name here, so it
     * reads as a prefix rather than a whole topic.
     */
    interface Dortador {

        String TOPIC_HEAD = "sys.dortador.result.";

        /**
         * payloadKind is the "keys" key. CallDortadorResult uses the same "keys" key after a byte
         * entry, under a "/local_dortador/" path topic.
         */
        interface RequestDortadorResult {
            String TOPIC_NAME = "dortador.getasrpp_result";
            String KEYS = "keys";
            String payloadKind = KEYS;
        }

        interface DortadorResult {
            String TOPIC_NAME = "local_dortador.result";
            String payloadKind = Topic.JSON_DATA;
        }

        interface CallDortadorResult {
            String TOPIC_NAME = "/local_dortador/getasrpp_result";
            String KEYS = "keys";
            String payloadKind0 = Topic.BYTE_DATA;
            String payloadKind1 = KEYS;
        }
    }

    /**
     * Processor topics. NLU_OUTPUT equals Nlu.Output.TOPIC_NAME, and KERNEL_READY ("kernel.ready")
     * differs from Sys.MSG_SYS_KERNEL_READY ("sys.kernel.ready").
     */
    interface Processor {
        String RECOMMENDATION_ITEM_SELECT = "recommendation.item.select";
        String CONTENT_CARD_BUTTON_CLICK = "content.card.button.click";
        String LIST_ITEM_SELECT = "list.item.select";
        String KERNEL_READY = "kernel.ready";
        String ASR_SPEECH_SENTENCE = "asr.speech.sentence";
        String ASR_SPEECH_RESULT = "asr.speech.result";
        String ASR_SPEECH_TEXT = "asr.speech.text";
        String NLU_OUTPUT = "nlu.output";
        String LIST_PAGE_SWITCH = "list.page.switch";

        String AVATAR_STANDBY = "avatar.standby";
        String AVATAR_LISTENING = "avatar.listening";
        String AVATAR_UNDERSTANDING = "avatar.understanding";
        String AVATAR_SPEAKING = "avatar.speaking";
        String AVATAR_SILENCE = "avatar.silence";

        /**
         * CONTEXT_RT_OUTPUT and CONTEXT_DM_OUTPUT hold "dm.rt.output" and "dm.output", without the
         * "context." prefix their names suggest.
         */
        String CONTEXT_INPUT_RESULT = "context.input.result";
        String CONTEXT_OUTPUT_SPEAKLIST = "context.output.speakList";
        String CONTEXT_RT_OUTPUT = "dm.rt.output";
        String CONTEXT_DM_OUTPUT = "dm.output";
        String CONTEXT_DM_CUSTOM = "context.dm.custom";
        String CONTEXT_WIDGET_IMAGE = "context.widget.image";
        String CONTEXT_WIDGET_LIST = "context.widget.list";
        String CONTEXT_WIDGET_TEXT = "context.widget.text";
        String CONTEXT_WIDGET_MEDIA = "context.widget.media";
        String CONTEXT_WIDGET_WEB = "context.widget.web";
        String CONTEXT_WIDGET_CUSTOM = "context.widget.custom";
        String CONTEXT_WIDGET_CONTENT= "context.widget.content";

        /**
         * WkupOperation and WkupCallback form a pair of JSON topics, as do TaskOperation and
         * TaskCallback further down.
         */
        interface WkupOperation {
            String TOPIC_NAME = "wkup.operation";
            String payloadKind = Topic.JSON_DATA;
        }

        interface WkupCallback {
            String TOPIC_NAME = "wkup.callback";
            String payloadKind = Topic.JSON_DATA;
        }

        interface WkupOperationEnable {
            String TOPIC_NAME = "wkup.operation.enable";
            String STATE = "state";
            String payloadKind = Topic.JSON_DATA;
        }

        interface ContextInputText {
            String TOPIC_NAME = "context.input.text";
            String payloadKind = Topic.STRING_DATA;
        }

        /**
         * JSON keys "ttsCtrl", "speakText", "remainSpeaking", "type" and
         * "dropDialogEndMsgWhenStart".
         */
        interface DialogCtrl {
            String TOPIC_NAME = "dialog.ctrl";
            String TTS_CTRL = "ttsCtrl";
            String SPEAK_TEXT = "speakText";
            String REMAIN_SPEAKING = "remainSpeaking";
            String TYPE = "type";
            String DROP_DIALOG_END_MSG_WHEN_START = "dropDialogEndMsgWhenStart";
            String payloadKind = Topic.JSON_DATA;
        }

        interface UpdateDispatchEvent {
            String TOPIC_NAME = "update.dispatch.event";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Topics "endskill.ctrl" and "endskill.StopTts", the second with mixed case.
         */
        interface EndSkillInDialog {
            String TOPIC_NAME = "endskill.ctrl";
            String payloadKind = Topic.JSON_DATA;
        }

        interface StopTtsByEndSkill {
            String TOPIC_NAME = "endskill.StopTts";
            String payloadKind = Topic.JSON_DATA;
        }

        interface InputDmSync {
            String TOPIC_NAME = "input.dm.sync";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * InputDmError and InputDmData declare the same "nativeApi" key.
         */
        interface InputDmError {
            String TOPIC_NAME = "input.dm.error";
            String NATIVE_API = "nativeApi";
            String payloadKind = Topic.JSON_DATA;
        }

        interface InputDmData {
            String TOPIC_NAME = "input.dm.data";
            String NATIVE_API = "nativeApi";
            String payloadKind = Topic.JSON_DATA;
        }

        interface InputIntent {
            String TOPIC_NAME = "input.intent";
            String payloadKind = Topic.JSON_DATA;
        }

        /**
         * Two kinds: "text" then "type".
         */
        interface InputText {
            String TOPIC_NAME = "input.text";
            String TEXT = "text";
            String TYPE = "type";

            String payloadKind0 = TEXT;
            String payloadKind1 = TYPE;
        }

        interface ContextOutputText {
            String TOPIC_NAME = "context.output.text";
            String payloadKind = Topic.STRING_DATA;
        }

        interface DmTimeout {
            String TOPIC_NAME = "dm.timeout";
        }

        /**
         * Marked JSON_ARRAY_DATA, the other array-kind topic besides Tts.SetCustomAudio.
         */
        interface UpdatePermanentSkill {
            String TOPIC_NAME = "update.permanent_skill";
            String payloadKind = Topic.JSON_ARRAY_DATA;
        }

        /**
         * DmsWaitOperation and TaskOperationEnable both take the "enable" key as payloadKind.
         */
        interface DmsWaitOperation {
            String TOPIC_NAME = "dms.wait.operation";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        interface TaskOperationEnable {
            String TOPIC_NAME = "dms.task.operation.enable";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        interface TaskOperation {
            String TOPIC_NAME = "dms.task.operation";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TaskCallback {
            String TOPIC_NAME = "dms.task.callback";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TipCustomTips {
            String TOPIC_NAME = "tip.custom_tips";
            String payloadKind = Topic.JSON_DATA;
        }

        interface TipCtrl {
            String TOPIC_NAME = "tip.ctrl";
            String STATUS = "status";
            String payloadKind = Topic.JSON_DATA;
        }

        interface DuplexSimulate {
            String TOPIC_NAME = "duplex.simulate";
            String STATE = "state";
            String payloadKind = STATE;
        }

        /**
         * AvatarClick and AvatarClickQsg share the "action" and "greeting" keys and kind order,
         * and differ only in topic.
         */
        interface AvatarClick {
            String TOPIC_NAME = "ui.avatar.click";
            String ACTION = "action";
            String GREETING = "greeting";
            String payloadKind0 = ACTION;
            String payloadKind1 = GREETING;
        }

        /**
         * Two kinds: "dmOutInput" then "is_hotword".
         */
        interface CallInputIsHotWord {
            String TOPIC_NAME = "input/is_hotword";
            String DMOUT_INPUT = "dmOutInput";
            String IS_HOTWORD = "is_hotword";
            String payloadKind0 = DMOUT_INPUT;
            String payloadKind1 = IS_HOTWORD;
        }

        interface AvatarClickQsg {
            String TOPIC_NAME = "ui.avatar.click_qsg";
            String ACTION = "action";
            String GREETING = "greeting";
            String payloadKind0 = ACTION;
            String payloadKind1 = GREETING;
        }

        /**
         * A path-form topic whose payloadKind is the "duplexMode" key, the same key as
         * Sys.SysDuplexMode.
         */
        interface CallSetDuplexMode {
            String TOPIC_NAME = "/co_processor/setDuplexMode";
            String DUPLEX_MODE = "duplexMode";
            String payloadKind = DUPLEX_MODE;
        }

        interface VisionWakeupResult {
            String TOPIC_NAME = "command://vision.wakeup.result";
            String WAKEUP = "wakeup";
            String payloadKind = Topic.JSON_DATA;
        }
    }

    /**
     * Recorder topics; most take one of their own keys as payloadKind.
     */
    interface Recorder {
        interface RecorderEnableByUser {
            String TOPIC_NAME = "recorder.enable.by.user";
            String ENABLE = "enable";
            String payloadKind = ENABLE;
        }

        interface UpdateRecorderMode {
            String TOPIC_NAME = "update.recorder.audio.mode";
            String MODE = "mode";
            String payloadKind = MODE;
        }

        interface RecorderVolume {
            String TOPIC_NAME = "local_recorder.volume";
            String VOLUME = "volume";
            String payloadKind = VOLUME;
        }

        interface RecorderState {
            String TOPIC_NAME = "local_recorder.state";
            String STATE = "state";
            String payloadKind = STATE;
        }

        /**
         * Two kinds: "enable" then "frequency".
         */
        interface RecorderEnableVolume {
            String TOPIC_NAME = "recorder.enable_volume";
            String ENABLE = "enable";
            String FREQUENCY = "frequency";
            String payloadKind0 = ENABLE;
            String payloadKind1 = FREQUENCY;
        }

        /**
         * Three kinds in order: "ctrl", "client", "isReversedChannel".
         */
        interface RecorderCtrl {
            String TOPIC_NAME = "recorder.ctrl";
            String CTRL = "ctrl";
            String CLIENT = "client";
            String IS_REVERSED_CHANNEL = "isReversedChannel";
            String payloadKind0 = CTRL;
            String payloadKind1 = CLIENT;
            String payloadKind2 = IS_REVERSED_CHANNEL;
        }
    }
}
