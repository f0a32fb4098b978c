// Stand-in for the engine library's com.quavador.export.config.UploadConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Where and how the engine uploads wake-up audio and its logs.
 */
public class UploadConfig {
    private String uploadUrl;
    private boolean uploadEnable;
    private boolean uploadLogEnable;
    private boolean cacheUploadEnable;
    private int uploadAudioLevel;
    private int cacheUploadMaxNumber;
    private int uploadAudioDelayTime;
    private String uploadAudioPath;
    private int uploadAudioTime;

    private UploadConfig(Builder b) {
        uploadUrl = b.uploadUrl;
        uploadEnable = b.uploadEnable;
        uploadLogEnable = b.uploadLogEnable;
        cacheUploadEnable = b.cacheUploadEnable;
        uploadAudioLevel = b.uploadAudioLevel;
        cacheUploadMaxNumber = b.cacheUploadMaxNumber;
        uploadAudioDelayTime = b.uploadAudioDelayTime;
        uploadAudioPath = b.uploadAudioPath;
        uploadAudioTime = b.uploadAudioTime;
    }

    @Override
    public String toString() {
        return "UploadConfig{uploadUrl='" + uploadUrl + "', uploadEnable=" + uploadEnable
                + ", uploadLogEnable=" + uploadLogEnable + ", cacheUploadEnable=" + cacheUploadEnable
                + ", uploadAudioLevel=" + uploadAudioLevel + ", cacheUploadMaxNumber=" + cacheUploadMaxNumber
                + ", uploadAudioDelayTime=" + uploadAudioDelayTime + ", uploadAudioPath='" + uploadAudioPath
                + "', uploadAudioTime=" + uploadAudioTime + "}";
    }

    public static class Builder {
        private String uploadUrl;
        private boolean uploadEnable;
        private boolean uploadLogEnable;
        private boolean cacheUploadEnable;
        private int uploadAudioLevel;
        private int cacheUploadMaxNumber;
        private int uploadAudioDelayTime;
        private String uploadAudioPath;
        private int uploadAudioTime;

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setUploadEnable(boolean enable) {
            this.uploadEnable = enable;
            return this;
        }

        public Builder setUploadLogEnable(boolean enable) {
            this.uploadLogEnable = enable;
            return this;
        }

        public Builder setCacheUploadEnable(boolean enable) {
            this.cacheUploadEnable = enable;
            return this;
        }

        public Builder setUploadAudioLevel(int level) {
            this.uploadAudioLevel = level;
            return this;
        }

        public Builder setCacheUploadMaxNumber(int number) {
            this.cacheUploadMaxNumber = number;
            return this;
        }

        public Builder setUploadAudioDelayTime(int delayMs) {
            this.uploadAudioDelayTime = delayMs;
            return this;
        }

        public Builder setUploadAudioPath(String path) {
            this.uploadAudioPath = path;
            return this;
        }

        public Builder setUploadAudioTime(int timeMs) {
            this.uploadAudioTime = timeMs;
            return this;
        }

        public UploadConfig create() {
            return new UploadConfig(this);
        }
    }
}
