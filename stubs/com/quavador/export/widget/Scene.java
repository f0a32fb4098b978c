// Stand-in for the engine library's com.quavador.export.widget.Scene (vendor SDK, not available).
package com.quavador.export.widget;

import java.util.ArrayList;

/**
 * One scene of the increment wake-up engine: a name, its grammar net and slot files.
 */
public class Scene {
    private final boolean defaultScene;
    private final String name;
    private final String netBinPath;
    private final ArrayList<String> slots;

    private Scene(Builder b) {
        defaultScene = b.defaultScene;
        name = b.name;
        netBinPath = b.netBinPath;
        slots = b.slots;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private boolean defaultScene;
        private String name;
        private String netBinPath;
        private ArrayList<String> slots = new ArrayList<>();

        public Builder setDefaultScene(boolean defaultScene) {
            this.defaultScene = defaultScene;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNetBinPath(String netBinPath) {
            this.netBinPath = netBinPath;
            return this;
        }

        public Builder setSlots(ArrayList<String> slots) {
            this.slots = slots;
            return this;
        }

        public Scene Build() {
            return new Scene(this);
        }
    }
}
