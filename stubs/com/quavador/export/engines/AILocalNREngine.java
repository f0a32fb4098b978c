// Stand-in for the engine library's com.quavador.export.engines.AILocalNREngine (vendor SDK, not available): the members engine.worker.LocalNrInitThread uses.
package com.quavador.export.engines;

import com.quavador.lite.BaseListener;

import java.io.File;

/**
 * Local noise reduction. Its init thread picks the resource (a path a, or an asset b copied out),
 * sets it on the config d and hands the config to the kernel e; the kernel reports through the
 * listener c whether the resource is there (0) or not (-1).
 */
public class AILocalNREngine {

    public static class Config {
        public String resBinPath;

        public void c(String path) {
            this.resBinPath = path;
        }
    }

    public class Kernel {
        public void newKernel(Config config) {
            if (listener != null) {
                boolean found = config.resBinPath != null && new File(config.resBinPath).isFile();
                listener.onInit(found ? 0 : -1);
            }
        }
    }

    public String resPath;
    public String assetName;
    public BaseListener listener;
    public final Config config = new Config();
    public final Kernel kernel = new Kernel();

    public static String a(AILocalNREngine engine) {
        return engine.resPath;
    }

    public static String b(AILocalNREngine engine) {
        return engine.assetName;
    }

    public static BaseListener c(AILocalNREngine engine) {
        return engine.listener;
    }

    public static Config d(AILocalNREngine engine) {
        return engine.config;
    }

    public static Kernel e(AILocalNREngine engine) {
        return engine.kernel;
    }
}
