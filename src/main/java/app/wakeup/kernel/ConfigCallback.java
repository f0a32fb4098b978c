/*
 * Handles Sspe config callbacks, replacing the kernel's wakeup word and config according to the
 * text received for type 0.
 */
package app.wakeup.kernel;

import android.text.TextUtils;

import app.core.Thresh2WakeupConfig;
import app.params.E2eWakeupConfig;

import com.quavador.common.Log;
import com.quavador.kernel.Sspe;

public final class ConfigCallback implements Sspe.config_callback {

    public Kernel kernel;

    public ConfigCallback(Kernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public final int run(int i, byte[] bytes, int i1) {
        switch (i) {
            case 0:
                // Uses the platform default charset and ignores i1, so the whole array is decoded.
                // trim removes leading and trailing characters up to space, including NUL padding.
                String configStr = new String(bytes).trim();
                Log.d("SspeKernel", "configCallback config: " + configStr);

                if (!TextUtils.isEmpty(configStr)) {
                    // thresh2 is tested first, so text containing both keys takes that branch;
                    // text with neither leaves the current config unchanged. setConfig must
                    // precede getConfig so parsing targets the new object.
                    if (configStr.contains("thresh2")) {
                        Kernel.setWakeupWord(kernel, "builtinWakeupwordThresh2");
                        Kernel.setConfig(kernel, new Thresh2WakeupConfig());
                        Kernel.getConfig(kernel).parse(configStr);
                    } else if (configStr.contains("thresh_high")) {
                        Kernel.setWakeupWord(kernel, "builtinWakeupwordE2E");
                        Kernel.setConfig(kernel, new E2eWakeupConfig());
                        ((E2eWakeupConfig) Kernel.getConfig(kernel)).parseE2eConfig(configStr);
                    }
                }
                break;
        }
        // Returns 0 for every type, handled or not.
        return 0;
    }
}
