/*
 * Carries an optional tag suffix that an engine's applyConfig appends to its log tag; the nested
 * builder copies its suffix into a caller-supplied config, returning that same instance typed as
 * its subclass.
 */
package app.engine.tag;

public class TagSuffixConfig {
    public String tagSuffix;

    public static class TagSuffixBuilder {
        public String tagSuffix;

        public TagSuffixBuilder setTagSuffix(String tag) {
            this.tagSuffix = tag;
            return this;
        }

        /**
         * Mutates and returns the passed object rather than creating one, so a null config fails
         * on the assignment.
         */
        public <T extends TagSuffixConfig> T build(T config) {
            config.tagSuffix = this.tagSuffix;
            return config;
        }
    }


    public String getTagSuffix() {
        return tagSuffix;
    }

    public void setTagSuffix(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }
}
