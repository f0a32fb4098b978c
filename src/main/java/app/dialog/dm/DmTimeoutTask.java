/*
 * A Runnable that logs under the handler's tag and publishes a DM timeout topic on the handler's
 * bus client when run.
 */
package app.dialog.dm;

import app.core.dialog.processor.dm.DialogHandler;
import app.bus2.Logger;

import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

public class DmTimeoutTask implements Runnable {
    public final DialogHandler dialogHandler;

    public DmTimeoutTask(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void run() {
        Logger.logDebugObjects(dialogHandler.tag, "handleVadEnd do dmTimeout...");
        ProcessorTopicUtil.publishDmTimeout(dialogHandler.busClient);
    }
}
