/*
 * Stores ints in a fixed four-slot array while recording is on. start enables recording and stores
 * its first index; record writes at slot count while a slot is free, then increments it; getIndices copies the first
 * count slots; clear refills with -1 and zeroes count; stop disables recording but keeps the
 * entries.
 */
package app.ssl;

import com.quavador.common.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 索引记录器，开启记录后依次保存传入的索引。
 */
public final class IndexRecorder {
    public volatile boolean enabled = false;

    // 已记录的索引，未使用的位置为 -1
    public volatile int[] indices = new int[4];
    public AtomicInteger count = new AtomicInteger(0);

    public IndexRecorder() {
        this.resetIndices();
    }

    private void resetIndices() {
        for (int i = 0; i < indices.length; i++) {
            indices[i] = -1;
        }
    }

    public final void start(int idx) {
        synchronized (this) {
            enabled = true;
            record(idx);
        }
    }

    public final synchronized void record(int idx) {
        if (enabled && count.get() < indices.length) {
            this.indices[count.get()] = idx;
            count.incrementAndGet();
        }
    }

    public final int size() {
        return count.get();
    }

    public final int[] getIndices() {
        // The copy's length always equals count; a negative slot is logged and left as 0 in the
        // copy.
        int[] dst = new int[count.get()];
        for (int i = 0; i < count.get(); i++) {
            if (indices[i] >= 0) {
                dst[i] = indices[i];
            } else {
                Log.e("Counter", "drop illegal index! :" + indices[i]);
            }
        }
        return dst;
    }

    public final void clear() {
        this.resetIndices();
        count.set(0);
    }

    public final void stop() {
        enabled = false;
    }
}
