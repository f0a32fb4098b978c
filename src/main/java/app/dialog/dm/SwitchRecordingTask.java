/*
 * A Runnable that calls onVadChanged(false) on the DialogHandler it was given.
 */
package app.dialog.dm;

import app.core.dialog.processor.dm.DialogHandler;

public class SwitchRecordingTask implements Runnable {
    public final DialogHandler dialogHandler;

    public SwitchRecordingTask(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void run() {
        dialogHandler.onVadChanged(false);
    }
}
