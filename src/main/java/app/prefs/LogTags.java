/*
 * Each module tag is formed once, at class load, by joining a shared prefix with a module name.
 * There is one helper per module that prepends its tag to a message, and two helpers frame a
 * message between separator strings.
 */
package app.prefs;

import app.util.StringUtils;

/**
 * 日志标签工具类
 */
public class LogTags {

  /**
   * Static fields initialise in source order, so this must stay above the tags that read it;
   * reassigning it later leaves already computed tags unchanged.
   */
  public static String LOG_PREFIX = "AI-";

  /**
   * Every tag is built from LOG_PREFIX and its own suffix; being public and non-final, a tag can
   * be overwritten, and its helper then uses the new value.
   */
  public static String TTS_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "tts_");
  public static String DAEMON_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "daemon_");
  public static String DORTADOR_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "dortador_");
  public static String RENRILIO_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "renrilio_");
  public static String VAD_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "vad_");
  public static String DMS_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "dms_");
  public static String WAKEUP_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "wakeup_");
  public static String INCREMENT_WAKEUP_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX,
      "increment_wakeup_");
  public static String H5UI_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "h5UI_");
  public static String PROCESSOR_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "processor_");
  public static String AUTH_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "auth_");
  public static String UPLOAD_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "upload_");
  public static String SOCKET_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "socket_");
  public static String VOIP_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "voip_");
  public static String GLOBAL_ASR_WAKEUP_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX,
      "global_asr_wakeup_");
  public static String LOCAL_ASR_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX,
      "local_asr_");
  public static String GRAMMAR_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "grammar_");
  public static String NLU_TAG = StringUtils.appendToString(new StringBuilder(), LOG_PREFIX, "nlu_");

  /**
   * Used on both sides of a message by wrapEquals and wrapDashes.
   */
  public static String SEPARATOR_EQUALS = "======================";
  public static String SEPARATOR_DASHES = "----------------------";

  /**
   * DORTADOR 相关日志
   */
  public static String withDortadorTag(String msg) {
    // Each helper allocates a fresh StringBuilder per call, so no buffer is shared between calls.
    return StringUtils.appendToString(new StringBuilder(), DORTADOR_TAG, msg);
  }

  /**
   * 授权相关日志
   */
  public static String withAuthTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), AUTH_TAG, msg);
  }

  /**
   * 守护进程相关日志
   */
  public static String withDaemonTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), DAEMON_TAG, msg);
  }

  /**
   * DMS 相关日志
   */
  public static String withDmsTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), DMS_TAG, msg);
  }

  /**
   * 全局 ASR 唤醒相关日志
   */
  public static String withGlobalAsrWakeupTag(String msg) {
    // The global ASR wakeup, incremental wakeup and plain wakeup tags are distinct strings, so
    // choose the helper by module.
    return StringUtils.appendToString(new StringBuilder(), GLOBAL_ASR_WAKEUP_TAG, msg);
  }

  /**
   * 语法相关日志
   */
  public static String withGrammarTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), GRAMMAR_TAG, msg);
  }

  /**
   * H5 UI 相关日志
   */
  public static String withH5uiTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), H5UI_TAG, msg);
  }

  /**
   * 本地 ASR 相关日志
   */
  public static String withLanveVelTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), LOCAL_ASR_TAG, msg);
  }

  /**
   * NLU 相关日志
   */
  public static String withNluTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), NLU_TAG, msg);
  }

  /**
   * 处理器相关日志
   */
  public static String withProcessorTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), PROCESSOR_TAG, msg);
  }

  /**
   * Socket 相关日志
   */
  public static String withSocketTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), SOCKET_TAG, msg);
  }

  /**
   * 使用等号装饰消息
   */
  public static String wrapEquals(String msg) {
    // Plain concatenation: wrapEquals("init") returns the separator, then init, then the separator
    // again; a null msg becomes the text null.
    return SEPARATOR_EQUALS + msg + SEPARATOR_EQUALS;
  }

  /**
   * 使用破折号装饰消息
   */
  public static String wrapDashes(String msg) {
    // The separators are public and non-final, so changing one affects every later call of its
    // wrapper.
    return SEPARATOR_DASHES + msg + SEPARATOR_DASHES;
  }

  /**
   * TTS 相关日志
   */
  public static String withTtsTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), TTS_TAG, msg);
  }

  /**
   * 上传相关日志
   */
  public static String withUploadTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), UPLOAD_TAG, msg);
  }

  /**
   * VAD 相关日志
   */
  public static String withVadTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), VAD_TAG, msg);
  }

  /**
   * VoIP 相关日志
   */
  public static String withVoipTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), VOIP_TAG, msg);
  }

  /**
   * RenriLio 相关日志
   */
  public static String withRenrilioTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), RENRILIO_TAG, msg);
  }

  /**
   * 增量唤醒相关日志
   */
  public static String withIncrementWakeupTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), INCREMENT_WAKEUP_TAG, msg);
  }

  /**
   * 唤醒相关日志
   */
  public static String withWakeupTag(String msg) {
    return StringUtils.appendToString(new StringBuilder(), WAKEUP_TAG, msg);
  }
}
