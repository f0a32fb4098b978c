/*
 * Runs when VAD times out. In half duplex it stops VAD before anything is published. It then
 * publishes the local and system timeout topics and notifies the VadController.
 */
package app.vad.local;

import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.VadTopicUtil;

import app.bus2.Logger;
import app.prefs.DuplexModes;

/**
 * Handles VAD timeout: publishes timeout events and retries in full duplex mode.
 */
public class VadTimeoutTask implements Runnable {
    public final VadController engine;

    public VadTimeoutTask(VadController vadController) {
        engine = vadController;
    }

    @Override
    public void run() {
        if (DuplexModes.isHalfDuplex(engine.getConfigurator().getDuplexMode())) {
            engine.stopVad(true);
        }
        Logger.logErrorObjects(VadController.TAG, "vadTimeout", engine.getConfigurator().getTimeout());
        VadTopicUtil.publishLocalVadTimeout(VadController.getBus(engine));
        SysTopicUtil.publishSysVadTimeout(VadController.getBus(engine));

        VadController.onTimeout(engine);

        if (DuplexModes.isFullDuplex(engine.getConfigurator().getDuplexMode())) {
            // Only full duplex retries, and only while the retry count is below the maximum. With
            // a maximum of 3, a count of 2 retries and a count of 3 does not.
            if (VadController.getRetryCount(engine) < VadController.getMaxRetry(engine)) {
                VadController.retryVad(engine);
            }
        }
    }
}
