/*
 * Runnable that publishes a DM timeout on the controller's bus client whenever it runs.
 */
package app.dialog.control;

import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

public class DmTimeoutTask implements Runnable {
    public final DialogController engine;

    public DmTimeoutTask(DialogController controller) {
        this.engine = controller;
    }

    @Override
    public void run() {
        ProcessorTopicUtil.publishDmTimeout(engine.busClient);
    }
}
