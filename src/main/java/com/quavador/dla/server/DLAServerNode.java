/*
 * Bus node that first finds its bus address by broadcast, then connects and subscribes to every
 * DLAAction value, forwarding each received message to a BusActionDispatcher. start stores the
 * context, dispatcher and listener. On a worker thread it then registers BusAddressReceiver, asks
 * for the address and waits up to one second before calling connect(). onStart subscribes and
 * fires the StartListener once, onStop unsubscribes, and release unregisters the receiver and
 * disconnects. getNodeName reports whatever address the receiver holds at that moment.
 */
package com.quavador.dla.server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quavador.bus.BusClient2;
import com.quavador.bus.BusNode;
import com.quavador.dla.BusActionDispatcher;
import com.quavador.dla.BusAddressReceiver;
import com.quavador.dla.enums.DLAAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DLAServerNode extends BusNode {
    private Context context;
    private BusActionDispatcher handler;
    private BusAddressReceiver receiver = new BusAddressReceiver();
    private StartListener readyListener;
    /**
     * Volatile so that a value written by onStart or onStop is visible to start on any thread,
     * where it decides whether to skip a second startup.
     */
    private volatile boolean running = false;
    /**
     * Wire names of all DLAAction constants, fixed at construction; the same list is used both to
     * subscribe and to unsubscribe.
     */
    private List<String> actions;
    private BusClient2 subscriber;

    public DLAServerNode() {
        List<String> actions = new ArrayList<>();
        DLAAction[] values = DLAAction.values();
        for (DLAAction action : values) {
            actions.add(action.getValue());
        }
        this.actions = actions;
    }

    public final void start(final Context ctx, final BusActionDispatcher dispatcher, final StartListener listener) {
        context = ctx;
        handler = dispatcher;
        readyListener = listener;
        // Already started: report ready at once instead of reconnecting; the listener is cleared
        // so it fires only once.
        if (running) {
            Log.d("DLAServerNode", "init: is running");
            if (readyListener != null) {
                readyListener.onReady();
                readyListener = null;
            }
            return;
        }
        // Discovery and connection run on a new thread so the caller does not block for the up to
        // one second wait below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ask for the bus address and wait briefly for the reply broadcast.
                IntentFilter filter = new IntentFilter();
                filter.addAction("repairman.intent.action.address.set");
                context.registerReceiver(receiver, filter);
                Intent intent = new Intent();
                intent.setAction("repairman.intent.action.address.get");
                context.sendBroadcast(intent);
                Log.e("DLAServerNode", "send broadcast for getting address");
                CountDownLatch latch = new CountDownLatch(1);
                receiver.setLatch(latch);

                try {
                    // Returns after at most 1000 ms whether or not a reply came; the result is
                    // ignored, so connect() runs in both cases and also after an interrupt.
                    latch.await(1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                connect();
            }
        }).start();
    }

    @Override
    public final String getName() {
        return "dla_server";
    }

    @Override
    public final String getNodeName() {
        // The address the receiver took from the reply broadcast; if no reply arrived, this
        // depends on BusAddressReceiver's initial state.
        return receiver.getAddress();
    }

    @Override
    public final void onMessage(String action, byte[]... data) throws Exception {
        // Messages that arrive before start supplies a dispatcher are dropped.
        if (handler != null) {
            handler.dispatchBusAction(action, data);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Subscribes with one action per call rather than passing the whole list at once.
        subscriber  = getClient();
        Iterator<String> itr = actions.iterator();
        while (itr.hasNext()) {
            String message = (String) itr.next();
            Log.e("DLAServerNode", "subscribe msg " + message);
            subscriber.subscribe(new String[]{ message });
        }

        // Set before notifying, so a start call made from inside onReady sees the node as running
        // and returns early.
        running = true;
        if (readyListener != null) {
            readyListener.onReady();
            readyListener = null;
        }
    }

    @Override
    public final void onStop() {
        Iterator<String> itr = actions.iterator();

        while (itr.hasNext()) {
            String message = (String) itr.next();
            Log.e("DLAServerNode", "unsubscribe msg " + message);
            // Uses the subscriber captured in onStart, so onStart must have run before onStop.
            subscriber.unsubscribe(message);
        }

        running = false;
        super.onStop();
    }

    public final void release() {
        try {
            // Guarded because unregistering a receiver that was never registered throws on
            // Android; disconnect() still runs either way.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        disconnect();
    }
}
