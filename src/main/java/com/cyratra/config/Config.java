/*
 * Selects the active voice version and fixed service settings. isYZ150S and isYZ64 call equals on
 * the constant with VOICE_VERSION as the argument, so they reflect whatever VOICE_VERSION
 * currently holds and return false if it is null.
 */
package com.cyratra.config;

/**
 * 系统配置类
 */
public class Config extends IConfig {
    //当前使用的语音版本
    public static String VOICE_VERSION = DUI_VOICE_VERSION_YZ150S;
    //语音服务版本
    public static final String VOICE_SERVICE_VERSION = "V2";
    //TTS模式
    public static final String TTS_MODE = "internal";
    //远场唤醒mic类型
    public static String getMICType() {
        return "2";
    }

    public static final int MAX_VOLUME = 100; // 最大音量 100

    public static boolean isYZ150S() {
        return DUI_VOICE_VERSION_YZ150S.equals(VOICE_VERSION);
    }

    public static boolean isYZ64() {
        return DUI_VOICE_VERSION_YZ64.equals(VOICE_VERSION);
    }
}
