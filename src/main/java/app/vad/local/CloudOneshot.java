/*
 * Caches recent two-channel audio for cloud oneshot in two queue pairs and hands them out once
 * wakeup events allow it. feed pushes each chunk into the oneshot pair, only while the cloud
 * oneshot feature is enabled, and into the wakeup pair. A wakeup result of type major, quickstart
 * or shadow moves the state to WAKEUP and arms drainOneshot for a single drain. markReady then
 * moves the state to READY, and after requestFlush the next drainWakeup returns the wakeup pair
 * once and sets the state back to IDLE.
 */
package app.vad.local;

import app.audio2.ByteQueue;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.prefs.LogTags;

import org.json.JSONObject;

public class CloudOneshot {
    public static final String TAG = LogTags.withVadTag("CloudOneshot");

    public ByteQueue wakeupPrimaryQueue = new ByteQueue(32000);
    public ByteQueue wakeupSecondaryQueue = new ByteQueue(32000);

    public boolean wakeupPending = false;

    /**
     * 0: 初始默认状态
     * 1: 处于唤醒中
     * 2: 处于缓存area可用状态
     */
    public int state = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_WAKEUP = 1;
    public static final int STATE_READY = 2;


    public ByteQueue oneshotPrimaryQueue;
    public ByteQueue oneshotSecondaryQueue;
    public boolean flushRequested = false;

    public CloudOneshot() {
        int cloudOneshotWakeWaitTime = LocalKeysConfig.CloudOneshotConfig.getCacheWakeupTime();
        // Oneshot capacity scales with the configured cache wakeup time; for example, 2000 gives
        // 2000 * 32 = 64000 for each channel's queue.
        int queueCapacity = cloudOneshotWakeWaitTime * 32;
        oneshotPrimaryQueue = new ByteQueue(queueCapacity);
        oneshotSecondaryQueue = new ByteQueue(queueCapacity);

        Logger.logDebugObjects(TAG, "CloudOneshot enable =", isEnabled(),
                ", oneshotWakeupTime =", cloudOneshotWakeWaitTime);
    }

    public void feed(byte[] primary, byte[] secondary) {
        pushOneshot(primary, secondary);
        pushWakeup(primary, secondary);
    }

    private boolean pushOneshot(byte[] primary, byte[] secondary) {
        if (!isEnabled()) {
            return false;
        }

        oneshotSecondaryQueue.enqueue(secondary);
        return oneshotPrimaryQueue.enqueue(primary);
    }

    public AudioBuffers.AudioListPair drainOneshot() {
        if (!isEnabled()) return null;
        // Returns null unless a wakeup arrived since the last drain. The flag is then cleared, so
        // one wakeup yields exactly one list pair.
        if (!wakeupPending) return null;

        wakeupPending = false;
        return new AudioBuffers.AudioListPair(
                oneshotPrimaryQueue.toList(),
                oneshotSecondaryQueue.toList());
    }


    private boolean pushWakeup(byte[] primary, byte[] secondary) {
        // The push is skipped only when the feature is off and the state is not READY; with the
        // feature on, every chunk is enqueued whatever the state.
        if (!isEnabled() && state != STATE_READY) {
            return false;
        }

        wakeupSecondaryQueue.enqueue(secondary);
        return wakeupPrimaryQueue.enqueue(primary);
    }

    public AudioBuffers.AudioListPair drainWakeup() {
        // Needs both READY, reached through markReady, and a flush request. If either is missing
        // the result is null and the state is unchanged.
        if (state != STATE_READY) return null;
        if (!flushRequested) return null;

        state = STATE_IDLE;
        flushRequested = false;

        return new AudioBuffers.AudioListPair(
                wakeupPrimaryQueue.toList(),
                wakeupSecondaryQueue.toList());
    }

    public void onWakeupResult(JSONObject obj) {
        Logger.logDebugObjects(TAG, "onWakeupResult = " + obj);

        String type = obj.optString("type");
        // Any other type, or a missing one, leaves the state and the pending flag untouched.
        if (type.equals("major") ||
                type.equals("quickstart") ||
                type.equals("shadow")) {
            state = STATE_WAKEUP;
            wakeupPending = true;
        }
    }

    public boolean isEnabled() {
        return LocalKeysConfig.CloudOneshotConfig.isCloudOneshotEnabled();
    }

    public void requestFlush() {
        flushRequested = true;
    }

    public void markReady() {
        // Ignored unless a wakeup is in progress, so READY can only be reached from WAKEUP.
        if (state != STATE_WAKEUP) return;

        state = STATE_READY;
    }
}
