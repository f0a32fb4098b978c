/*
 * Publishes ONLINE through the proxy on each scheduled run. It catches DLAException, since any
 * exception thrown from a fixed-rate task stops all its later runs.
 */
package com.quavador.dla;

import android.util.Log;

import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;

final class HeartBeatTask implements Runnable {
    private DLAServerProxy proxy;

    HeartBeatTask(DLAServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        Log.v("DLAServerProxy", "do HeartBeatTask");
        try {
            proxy.publish(DLAAction.ONLINE);
        } catch (DLAException e) {
            e.printStackTrace();
        }
    }
}
