/*
 * Runnable fired when the max timer expires. It logs the event, lets the controller handle it
 * through onMaxTimeout, then publishes a local VAD max-timeout event on the controller's bus
 * client.
 */
package app.vad.local;

import app.bus2.Logger;

import com.quavador.libcomm.business.topic.VadTopicUtil;

public class MaxTimerTask implements Runnable {
    public final VadController owner;

    public MaxTimerTask(VadController controller) {
        this.owner = controller;
    }
    @Override
    public void run() {
        Logger.logFatalObjects(VadController.TAG, "maxTimer timeout");
        VadController.onMaxTimeout(owner);
        VadTopicUtil.publishLocalVadMaxTimeout(VadController.getBusClient(owner));
    }
}
