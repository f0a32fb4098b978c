/*
 * A node on the TCP bus: connect() starts one thread that builds the BusClient2 on the node's
 * address under the node's name, calls onStart, then dispatches the subscribed publishes to
 * onMessage until the client stops, and calls onStop. The client is only touched on that thread,
 * apart from the calls BusClient2 queues for it, as disconnect does.
 */
package com.quavador.bus;

public abstract class BusNode implements BusClient2.TopicListener {

    private volatile BusClient2 client;
    private volatile boolean ready;

    public abstract String getName();

    /**
     * The bus address, "host:port".
     */
    public abstract String getNodeName();

    public void onMessage(String topic, byte[]... data) throws Exception {
    }

    public void onStart() {
        ready = true;
    }

    public void onStop() {
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }

    public final BusClient2 getClient() {
        return client;
    }

    public final BusClient2 getBusClient() {
        return client;
    }

    @Override
    public final void onTopic(String topic, byte[]... parts) throws Exception {
        onMessage(topic, parts);
    }

    public final void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client = new BusClient2(getName(), getNodeName(), 0);
                    onStart();
                    client.dispatch(BusNode.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    stop();
                    if (client != null) {
                        client.close();
                    }
                    client = null;
                }
            }
        }, "bus-" + getName()).start();
    }

    /**
     * Runs on the client's thread: onStop while the client can still unsubscribe, then ends the
     * dispatch loop; the client is closed when it has returned (closing from a timer task would
     * run that task again).
     */
    public final void disconnect() {
        final BusClient2 c = client;
        if (c != null) {
            c.schedule(new Runnable() {
                @Override
                public void run() {
                    stop();
                    c.stop();
                }
            }, 0);
        }
    }

    private void stop() {
        if (ready) {
            try {
                onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
