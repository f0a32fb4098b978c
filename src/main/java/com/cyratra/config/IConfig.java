/*
 * Holds the version identifiers that Config inherits and compares against VOICE_VERSION.
 */
package com.cyratra.config;

/**
 * 系统默认配置类
 */
public abstract class IConfig {
    public final static String DUI_VOICE_VERSION_YZ64 = "64";
    public final static String DUI_VOICE_VERSION_HD300 = "HD300";
    public final static String DUI_VOICE_VERSION_YZ150S = "YZ150S";
}
