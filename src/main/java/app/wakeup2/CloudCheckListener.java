/*
 * Carries the wakeup engine's cloud-check outcome back to a FespxProcessor. On a completed check,
 * it logs the time since wakeup, ends the processor's check state and forwards the stored result
 * as a processor message. On an error, it stops and clears the check instead.
 */
package app.wakeup2;

import com.quavador.common.Log;
import com.quavador.lite.BaseProcessor;

public final class CloudCheckListener implements WakeupEngine2.WakeupEngineListener {
    public FespxProcessor processor;

    public CloudCheckListener(FespxProcessor fespxProcessor) {
        this.processor = fespxProcessor;
    }

    @Override
    public final void onCloudCheck(String result) {
        Log.d("FespxProcessor", "唤醒->识别结果 时间：" + (System.currentTimeMillis() - this.processor.wakeupTimestamp));
        FespxProcessor.finishCloudCheck(this.processor);
        Log.d("FespxProcessor", "onCloudCheck " + result);
        // Nothing is sent when no result was stored. The doa message is sent only after the
        // result, and it is skipped while doa is -1.
        if (this.processor.result != null) {
            this.processor.sendMessage(BaseProcessor.MessageType.MSG_WAKEUP_CLOUD_CHECK, this.processor.result);
            if (this.processor.doa != -1) {
                this.processor.sendMessage(BaseProcessor.MessageType.MSG_DOA, Integer.valueOf(this.processor.doa));
                return;
            }
        } else {
            Log.d("FespxProcessor", "onCloudCheck mResult is null");
        }
    }

    @Override
    public final void onError() {
        Log.d("FespxProcessor", "onError()");
        FespxProcessor.stopCloudCheck(this.processor);
        FespxProcessor.clearCloudCheck(this.processor);
    }
}
