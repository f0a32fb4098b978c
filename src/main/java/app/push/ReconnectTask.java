/*
 * Runs one fresh connection attempt on its proxy when the scheduler fires.
 */
package app.push;

public class ReconnectTask implements Runnable {
    public final PushProxy proxy;

    public ReconnectTask(PushProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        PushProxy.doConnect(proxy);
    }
}
