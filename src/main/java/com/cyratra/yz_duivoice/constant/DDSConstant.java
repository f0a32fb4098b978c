/*
 * Shared constants for the voice layer: DDS topic names, speak priority levels with the speakText
 * key, speak begin and end broadcast names, version and environment labels, and speaking-style
 * names. Everything is a compile-time constant, so a changed value only reaches other classes once
 * they are recompiled.
 */
package com.cyratra.yz_duivoice.constant;

public class DDSConstant {

    /**
     * Two groups of topic keys: the context.* entries name context values, and the sys.* entries
     * name system events such as VAD, dialog, wakeup and kernel-ready.
     */
    public static final String DDS_OUTPUT_TEXT = "context.output.text";
    public static final String DDS_INPUT_TEXT = "context.input.text";
    public static final String DDS_WIDGET_LIST = "context.widget.list";
    public static final String DDS_WIDGET_CONTENT = "context.widget.content";
    public static final String DDS_WIDGET_MEDIA = "context.widget.media";
    public static final String DDS_WIDGET_WEB = "context.widget.web";
    public static final String DDS_WIDGET_CUSTOM = "context.widget.custom";
    public static final String DDS_DM_INSPIRE = "sys.dm.inspire";
    public static final String DDS_RESOURCE_UPDATED = "sys.resource.updated";
    public static final String DDS_VAD_BEGIN = "sys.vad.begin";
    public static final String DDS_VAD_END = "sys.vad.end";
    public static final String DDS_VAD_TIMEOUT = "sys.vad.timeout";
    public static final String DDS_DIALOG_START = "sys.dialog.start";
    public static final String DDS_DIALOG_CONTINUE = "sys.dialog.continue";
    public static final String DDS_DIALOG_END = "sys.dialog.end";
    public static final String DDS_DIALOG_ERROR = "sys.dialog.error";
    public static final String DDS_DIALOG_STATE = "sys.dialog.state";
    public static final String DDS_WAKEUP_RESULT = "sys.wakeup.result";
    public static final String DDS_KERNEL_READY = "sys.kernel.ready";
    public static final String DDS_UPLOAD_RESULT = "sys.upload.result";

    //播音优先级设置
    public static final int DDS_SPEAK_PRIORITY_0 = 0;
    /**
     * Priorities are consecutive ints from 0 to 3, so a range check against DDS_SPEAK_PRIORITY_0
     * and DDS_SPEAK_PRIORITY_3 covers every level.
     */
    public static final int DDS_SPEAK_PRIORITY_1 = 1;
    public static final int DDS_SPEAK_PRIORITY_2 = 2;
    public static final int DDS_SPEAK_PRIORITY_3 = 3;
    /**
     * A string key grouped with the priorities, unlike the int levels above it.
     */
    public static final String DDS_SPEAK_TEXT = "speakText";

    /**
     * 语音控制[暂停播放]
     */
    public static final int VOICE_CONTROL_TYPE_STOP = 0;

    /**
     * 开始播音广播
     */
    public static final String VOICE_SPEAK_BEGIN = "VOICE_SPEAK_BEGIN";
    /**
     * Each broadcast name's value is identical to its constant name, e.g. VOICE_END is
     * "VOICE_END".
     */
    public static final String VOICE_SPEAK_END = "VOICE_SPEAK_END";
    public static final String VOICE_END = "VOICE_END";

    //V1V2版本问题
    public static final String DDS_VERSION_V1 = "V1";
    /**
     * This group mixes two kinds of label: V1, V2 and V2H are versions, while test and prod name
     * environments.
     */
    public static final String DDS_VERSION_V2 = "V2";
    public static final String DDS_VERSION_V2H = "V2H";
    public static final String DDS_VERSION_TEST = "test";
    public static final String DDS_VERSION_PROD = "prod";

    //情感播音
    public static final String DDS_STYTE_COMMON = "common";
    /**
     * Style names are lowercase words, with common as the first entry in the group.
     */
    public static final String DDS_STYTE_CALM = "calm";
    public static final String DDS_STYTE_HUMOR = "humor";
    public static final String DDS_STYTE_SHORT = "short";

}
