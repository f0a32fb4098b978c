/*
 * Keeps two sets of parallel byte queues: a rolling pair for recent audio and a oneshot pair, each
 * holding primary and secondary channels side by side. It also keeps flags that the controller
 * reads and sets. Both enqueue methods write the secondary channel first and return only the
 * primary queue's result. drainAudio flattens the rolling pair and cuts both channels at offset,
 * while drainOneshot returns the oneshot pair as chunk lists. clearOneshot and resetAll each reset
 * a different subset of queues and flags.
 */
package app.vad.local;

import app.audio2.ByteQueue;
import app.bus2.Logger;
import app.util2.ByteUtils;

import java.util.List;

public class OneshotQueue {

    public static final String TAG;
    public ByteQueue primaryQueue;
    public ByteQueue secondaryQueue;
    public int offset;
    public boolean ready;
    public boolean active;
    public boolean triggered;
    public boolean wakeup;
    public ByteQueue primaryOneshotQueue;
    public ByteQueue secondaryOneshotQueue;
    public boolean oneshot;

    static {
        TAG = "for";
    }

    public OneshotQueue() {
        // The rolling pair is built with 80000 and the oneshot pair with 64000; the two channels
        // of a pair always get the same size.
        this.primaryQueue = new ByteQueue(80000);
        this.secondaryQueue = new ByteQueue(80000);
        int i = 0;
        this.offset = i;
        // Starts ready and active. triggered, wakeup and oneshot start false and change only
        // through setters or resetAll.
        this.ready = true;
        this.active = true;
        this.triggered = false;
        this.wakeup = false;
        this.primaryOneshotQueue = new ByteQueue(64000);
        this.secondaryOneshotQueue = new ByteQueue(64000);
        this.oneshot = false;
    }

    public boolean enqueueAudio(byte[] first, byte[] buffer) {
        secondaryQueue.enqueue(buffer);
        return primaryQueue.enqueue(first);
    }

    public boolean enqueueOneshotAudio(byte[] first, byte[] second) {
        secondaryOneshotQueue.enqueue(second);
        return primaryOneshotQueue.enqueue(first);
    }

    public AudioBuffers.AudioPair drainAudio() {
        List<byte[]> first = primaryQueue.toList();
        List<byte[]> second = secondaryQueue.toList();
        // Both channels are cut with the same offset, so the two returned arrays come from
        // matching positions in their lists.
        byte[] firstTail = ByteUtils.tailBytes(first, offset);
        byte[] secondTail = ByteUtils.tailBytes(second, offset);
        return new AudioBuffers.AudioPair(firstTail, secondTail);
    }

    public AudioBuffers.AudioListPair drainOneshot() {
        return new AudioBuffers.AudioListPair(primaryOneshotQueue.toList(), secondaryOneshotQueue.toList());
    }

    /**
     * Clears the rolling pair rather than the oneshot pair, then marks the queue inactive and
     * ready; the int argument is only logged.
     */
    public void clearOneshot(int i) {
        Logger.logFatalObjects(TAG, "clear oneshot queue " + i);
        primaryQueue.clear();
        secondaryQueue.clear();
        active = false;
        ready = true;
    }

    /**
     * Empties the oneshot pair and clears the oneshot, wakeup and triggered flags. active, ready,
     * offset and the rolling pair are left as they are.
     */
    public void resetAll() {
        primaryOneshotQueue.clear();
        secondaryOneshotQueue.clear();
        oneshot = false;
        wakeup = false;
        triggered = false;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isWakeup() {
        return wakeup;
    }

    public void setWakeup(boolean wakeup) {
        this.wakeup = wakeup;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public boolean isOneshot() {
        return oneshot;
    }

    public void setOneshot(boolean oneshot) {
        this.oneshot = oneshot;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Both sizes count only the primary queue of their pair.
     */
    public int getPrimarySize() {
        return primaryQueue.totalBytes();
    }

    public int getOneshotSize() {
        return primaryOneshotQueue.totalBytes();
    }
}
