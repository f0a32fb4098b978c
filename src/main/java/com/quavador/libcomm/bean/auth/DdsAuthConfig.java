/*
 * Holds the settings used for authorization as plain public fields that callers assign directly.
 * No method here checks, derives or combines any value, so every field starts as null, zero or
 * false until it is set. The exceptions are sdkName and needReplaceProfile, which have defaults.
 * toString renders the fields as one line of name='value' pairs.
 */
package com.quavador.libcomm.bean.auth;

public class DdsAuthConfig {
    /**
     * 授权类型
     */
    public String authType;

    /**
     * 授权地址
     */
    public String authServer;

    /**
     * LicenceId
     */
    public String licenceId;

    /**
     * AppKey
     */
    public String apiKey;

    /**
     * ProductKey
     */
    public String productKey;
    /**
     * ProductSecret
     */
    public String productSecret;

    /**
     * Product ID
     */
    public String productId;

    /**
     * Device ID
     */
    public String deviceId;

    /**
     * Device Name
     */
    public String deviceName;

    /**
     * SDK版本号
     */
    public String sdkVersion;

    /**
     * Profile存放路径
     */
    public String profilePath;

    /**
     * sdk Name
     */
    public String sdkName = "dds_android";

    /**
     * 自定义sha256
     */
    public String customSha256;

    /**
     * Defaults to true, so a new config has this flag on unless a caller clears it.
     */
    public boolean needReplaceProfile = true;

    public String offlineProfileName;

    /**
     * 设定 Message 队列中 缓存的最大数量
     */
    public int messageQueueMaxSize;


    public String cachePath;

    @Override
    public String toString() {
        // Built by plain string concatenation, so a null field prints as null rather than
        // throwing; string fields are quoted and the boolean is not.
        return "DdsAuthConfig{" +
                "authType='" + authType + '\'' +
                ", authServer='" + authServer + '\'' +
                ", licenceId='" + licenceId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", productKey='" + productKey + '\'' +
                ", productSecret='" + productSecret + '\'' +
                ", productId='" + productId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", profilePath='" + profilePath + '\'' +
                ", sdkName='" + sdkName + '\'' +
                ", customSha256='" + customSha256 + '\'' +
                ", needReplaceProfile=" + needReplaceProfile +
                ", offlineProfileName='" + offlineProfileName + '\'' +
                ", cachePath='" + cachePath + '\'' +
                '}';
    }
}
