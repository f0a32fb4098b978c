/*
 * The Fespx processor's wake-up side: the wake result and doa waiting on the cloud check, the time
 * of the wake-up, and the check's state. Messages sent to it go to its listener: the checked
 * wake-up result to onResult, the doa to onIntPair(doa, 1).
 */
package app.wakeup2;

import com.quavador.AIResult;
import com.quavador.lite.BaseProcessor;

public class FespxProcessor extends BaseProcessor {
    public ProcessorListener listener;
    public WakeupEngine2 cloudCheckEngine;
    public volatile boolean cloudChecking;
    public long wakeupTimestamp;
    public AIResult result;
    public int doa = -1;

    public FespxProcessor(ProcessorListener listener) {
        this.listener = listener;
    }

    /** The check answered. */
    public static void finishCloudCheck(FespxProcessor processor) {
        processor.cloudChecking = false;
    }

    /** The check is given up: its timer stops. */
    public static void stopCloudCheck(FespxProcessor processor) {
        processor.cloudChecking = false;
        if (processor.cloudCheckEngine != null) {
            processor.cloudCheckEngine.stopTimer();
        }
    }

    /** Drops the wake result and doa that waited on the check. */
    public static void clearCloudCheck(FespxProcessor processor) {
        processor.result = null;
        processor.doa = -1;
    }

    @Override
    protected void handleMessage(MessageType type, Object obj) {
        if (listener == null) {
            return;
        }
        switch (type) {
            case MSG_WAKEUP_CLOUD_CHECK:
                listener.onResult((AIResult) obj);
                break;
            case MSG_DOA:
                listener.onIntPair((Integer) obj, 1);
                break;
            default:
                break;
        }
    }
}
