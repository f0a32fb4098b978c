/*
 * Runnable that, when run on the checker's executor, deletes expired log files through
 * DateChecker.cleanLogs.
 */
package app.salvage;

import ai.dui.sdk.log.DateChecker;

public final class CleanupTask implements Runnable {

    public DateChangeReceiver receiver;

    public CleanupTask(DateChangeReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public final void run() {
        DateChecker.cleanLogs(receiver.checker);
    }
}
