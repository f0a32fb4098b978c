/*
 * Fixed Chinese reply texts spoken back to the user, grouped as greetings, app-opening replies,
 * volume and mute replies, and playback hints.
 */
package com.cyratra.yz_duivoice.constant;

/**
 * 语音播音内容固定
 */
public class SpeakConstant {
    public static final String HELLO = "你好";
    public static final String MY_EXIST = "我在";
    public static final String EXIST = "在";
    public static final String OK = "好的";

    // 应用播音
    public static final String OPEN_APP_SUCCESS_REPLY = "好的,为您打开";
    /**
     * A format pattern with one %s slot for the name that was not found, to be filled
     * String.format style; the other texts have no slots.
     */
    public static final String OPEN_APP_ERR_REPLY = "没有找到%s,请安装应用";
    public static final String OPEN_APP_EMPTY_REPLY = "打开应用出错";

    public static final String VOLUME_ERROR = "音量设置异常，请设置0到100的音量";
    public static final String VOICE_MUTE = "已为您开启静音";
    public static final String VOICE_UNMUTE = "已为您关闭静音";

    public static final String VOICE_PLAY_HINT = "好的，为您播放";
    public static final String VOICE_PRE_HINT = "好的，为您上一曲";
    public static final String VOICE_NEXT_HINT = "好的，为您下一曲";
    public static final String VOICE_STOP_HINT = "好的，为您暂停播放";
}
