/*
 * Which model a lite voiceprint engine loads: its name (the task, e.g. "speakerAntiSpoofing") and
 * its resource file.
 */
package app.core.params;

public final class ModelConfig {
    public String modelName;
    public String resBin;

    public static final class Builder {
        private String modelName;
        private String resBin;

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setResBin(String resBin) {
            this.resBin = resBin;
            return this;
        }

        public ModelConfig build() {
            ModelConfig config = new ModelConfig();
            config.modelName = modelName;
            config.resBin = resBin;
            return config;
        }
    }
}
