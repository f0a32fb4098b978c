/*
 * A kernel's own thread with its message queue: the subclass's run takes the messages one at a
 * time with pollMessage, in queue order.
 */
package app.core;

import app.core.message.KernelMessage;

import com.quavador.lite.BaseListener;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class KernelThread extends Thread {
    public BaseListener baseListener;
    public final LinkedBlockingQueue<KernelMessage> queue = new LinkedBlockingQueue<>();

    public KernelThread(String name, BaseListener listener) {
        super(name);
        this.baseListener = listener;
    }

    @Override
    public void run() {
    }

    /** The next message, waiting for one; null once the thread is interrupted. */
    public KernelMessage pollMessage() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }
}
