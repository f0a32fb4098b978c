/*
 * Pairs an option string, expected to be one of the set or delete constants, with a list of
 * Setting values. Callers build it either with the constructor or with the nested Builder, which
 * collects the same two fields and hands them to the constructor when build is called.
 */
package com.quavador.export;

import engine.setting.ProductSettingList;

import java.util.List;

public class ProductContext {
    public static final String OPTION_SET = "set";
    public static final String OPTION_DELETE = "delete";

    /**
     * Public and unchecked, so any string or null is accepted here.
     */
    public String option;

    public List<Setting> settings;

    public String getOption() {
        return option;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public ProductContext(String option, List<Setting> settings) {
        this.option = option;
        this.settings = settings;
    }

    /**
     * Copies the builder's current references, so the list is shared with the builder, not
     * duplicated.
     */
    public ProductContext(Builder builder) {
        this(builder.getOption(), builder.getSettings());
    }

    public static class Builder {
        public String option;

        public List<Setting> settings;

        public Builder() {
        }

        public Builder setOption(String option) {
            this.option = option;
            return this;
        }

        /**
         * Replaces any list set earlier, including one from setSettings, so only the list made by
         * the last call survives.
         */
        public Builder setSetting(Setting setting) {
            this.settings = new ProductSettingList(this, setting);
            return this;
        }

        public Builder setSettings(List<Setting> settings) {
            this.settings = settings;
            return this;
        }

        public String getOption() {
            return option;
        }

        public List<Setting> getSettings() {
            return settings;
        }

        /**
         * Each call returns a new context, but all of them share whatever list the builder holds
         * at that moment.
         */
        public ProductContext build() {
            return new ProductContext(this);
        }
    }
}
