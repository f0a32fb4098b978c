package com.quavador.dla;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavador.ainlog.AinLogger;

import java.util.concurrent.CountDownLatch;

public final class BusAddressReceiver extends BroadcastReceiver {

    private String address = "127.0.0.1:50001";
    private CountDownLatch latch;

    public final String getAddress() {
        return address;
    }

    public final void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        AinLogger.log("DLABroadcastReceiver", intent.toString());
        if ("repairman.intent.action.address.set".equals(intent.getAction())) {
            // Overwritten even when the extra is absent, in which case getAddress then returns
            // null.
            address = intent.getStringExtra("bus_address");
            AinLogger.log("DLABroadcastReceiver", "address from DDS SDK is " + address);
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
