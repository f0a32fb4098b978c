/*
 * Broadcast receiver that logs each date or time change it gets and hands a CleanupTask to the
 * checker's executor, so deletion runs on a pool thread rather than in onReceive.
 */
package app.salvage;

import ai.dui.sdk.log.DateChecker;
import ai.dui.sdk.log.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DateChangeReceiver extends BroadcastReceiver {

    public final DateChecker checker;

    public DateChangeReceiver(DateChecker checker) {
        this.checker = checker;
    }


    @Override
    final public void onReceive(Context context, Intent intent) {

        Log.d(DateChecker.getTag(checker), "receive broadcast " + intent);

        DateChecker.getExecutor(checker).execute(new CleanupTask(this));
    }
}
