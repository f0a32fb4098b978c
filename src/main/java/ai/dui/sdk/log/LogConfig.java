/*
 * Immutable settings for Log.init, filled through a chained Builder whose constructor picks
 * default directories from the context. The LogConfig constructor copies every builder field into
 * final fields, so changes made to the builder afterwards do not affect a config already built.
 */
package ai.dui.sdk.log;

import android.content.Context;

import java.io.File;

/**
 * Alog日志初始化配置类
 */
public class LogConfig {
    /**
     * 控制台log输出等级
     */
    public final int consoleLogLevel;
    /**
     * 文件输出log等级,比如
     * 设置成为Xlog.LEVEL_DEBUG：VERBOSE LEVEL 不输出 DEBUG INFO WARNING ERROR FATAL输出
     * 根据应用需求，可设置为LEVEL_DEBUG等级
     */
    public final int fileLogLevel;
    /**
     * 文件日志存储文件夹,默认为缓存目录下的alog
     */
    public final String fileLogDir;
    /**
     * 压缩后日志文件输出路径
     */
    public final String outputCacheDir;
    /**
     * Must be non-null when salvageEnabled is set, or Log.init throws IllegalArgumentException.
     */
    public final String apiKey;

    public final String apiSecret;
    public final String deviceId;
    /**
     * 日志过期时间（单位:天）
     */
    public final int cacheDays;
    /**
     * When true, Log.init also requires non-blank apiKey and apiSecret and an Uploader service.
     */
    public final boolean salvageEnabled;

    public final int intervalTime;
    public final int delayTime;

    public LogConfig(Builder builder) {
        consoleLogLevel = builder.consoleLogLevel;
        fileLogLevel = builder.fileLogLevel;
        fileLogDir = builder.fileLogDir;
        outputCacheDir = builder.outputCacheDir;
        apiKey = builder.apiKey;
        apiSecret = builder.apiSecret;
        deviceId = builder.deviceId;
        salvageEnabled = builder.salvageEnabled;
        intervalTime = builder.intervalTime;
        delayTime = builder.delayTime;
        cacheDays = builder.cacheDays;
    }

    public static class Builder {
        /**
         * These are the defaults used by Log.init(Context): console VERBOSE and file INFO, so that
         * call prints every level to the console.
         */
        public int consoleLogLevel = Log.LEVEL_VERBOSE;
        public int fileLogLevel = Log.LEVEL_INFO;
        public String fileLogDir;
        public String outputCacheDir;
        /**
         * Defaults to 0, in which case DateChecker deletes every .xlog file whose day difference
         * is 0 or more on each date or time change.
         */
        public int cacheDays;
        public String apiKey = null;
        public String apiSecret = null;
        public String deviceId = null;
        public boolean salvageEnabled = false;
        /**
         * By default 600 * 1000 = 600000, and delayTime 30 * 1000 = 30000.
         */
        public int intervalTime = 600 * 1000;
        public int delayTime = 30 * 1000;


        public Builder(Context context) {

            // Prefers the external cache directory and falls back to the internal one when
            // external is absent or not writable; both default folders are placed inside the
            // chosen directory.
            File dir = context.getExternalCacheDir();
            if (dir == null || !dir.canWrite()) {
                dir = context.getCacheDir();
            }
            this.fileLogDir = new File(dir, "alog").getAbsolutePath();
            this.outputCacheDir = new File(dir, "alog-output-cache").getAbsolutePath();
        }


        public LogConfig build() {
            return new LogConfig(this);
        }

        /**
         * Setters return the builder so calls can be chained before build; none of them validates
         * its argument.
         */
        public Builder setConsoleLogLevel(int consoleLogLevel) {
            this.consoleLogLevel = consoleLogLevel;
            return this;
        }

        public Builder setFileLogLevel(int fileLogLevel) {
            this.fileLogLevel = fileLogLevel;
            return this;
        }

        public Builder setFileLogDir(String fileLogDir) {
            this.fileLogDir = fileLogDir;
            return this;
        }

        public Builder setOutputCacheDir(String tempPath) {
            this.outputCacheDir = tempPath;
            return this;
        }

        public Builder setCacheDays(int cacheDays) {
            this.cacheDays = cacheDays;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            this.apiSecret = apiSecret;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSalvageEnabled(boolean salvageEnabled) {
            this.salvageEnabled = salvageEnabled;
            return this;
        }

        public Builder setIntervalTime(int intervalTime) {
            this.intervalTime = intervalTime;
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            this.delayTime = delayTime;
            return this;
        }

    }


    /**
     * apiKey is printed under the label appId, while apiSecret and cacheDays are left out.
     */
    @Override
    public String toString() {
        return "LogConfig{" +
                "consoleLogLevel=" + consoleLogLevel +
                ", fileLogLevel=" + fileLogLevel +
                ", fileLogDir='" + fileLogDir + '\'' +
                ", outputCacheDir='" + outputCacheDir + '\'' +
                ", appId='" + apiKey + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", salvageEnabled=" + salvageEnabled +
                ", intervalTime=" + intervalTime +
                ", delayTime=" + delayTime +
                '}';
    }
}
