/*
 * Runnable that, when run, calls onRecordStop on whatever do_.a returns for the stored listener,
 * and does nothing when that is null.
 */
package engine.callback;

import com.quavador.export.engines2.AICloudRenrilioEngine;

/*
 * 类名: RecordStopNotifier
 * 描述: 通知用户录音结束
 */
public final class RecordStopNotifier implements Runnable {

    public AICloudRenrilioEngine.do_ listener;

    public RecordStopNotifier(AICloudRenrilioEngine.do_ listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (AICloudRenrilioEngine.do_.a(this.listener) != null) {
            AICloudRenrilioEngine.do_.a(this.listener).onRecordStop();
        }
    }
}
