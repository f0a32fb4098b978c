/*
 * Background task that sleeps INIT_DELAY_MS and then writes 0 to the persisted init counter. If
 * the process dies before the delay ends, the counter stays raised.
 */
package app.util;

import android.os.SystemClock;

import app.bus2.Logger;

public class DdsInitTask implements Runnable {
    public final CheckCrashUtil owner;

    public DdsInitTask(CheckCrashUtil owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SystemClock.sleep(CheckCrashUtil.INIT_DELAY_MS);
        Logger.logInfoObjects(CheckCrashUtil.TAG,
                "initDDSSuccess putCount = 0");
        CheckCrashUtil.setInitCount(owner, 0);
    }
}
