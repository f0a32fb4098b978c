/*
 * A Handler bound to the given looper that keeps its CodecManager. It adds no message handling, so
 * only posted Runnables, such as the tasks from submit, do work.
 */
package app.codec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WorkerHandler extends Handler {

    public final CodecManager manager;

    public WorkerHandler(CodecManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

}
