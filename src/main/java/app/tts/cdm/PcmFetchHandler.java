/*
 * Polls cached PCM data on the looper it is given. Each message asks the BusManager to send its
 * cache, and when that returns 0 another message is posted through owner.handler 5 ms later, so
 * polling continues until a nonzero result.
 */
package app.tts.cdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bus2.Logger;

/**
 * 获取缓存的 pcm 数据的 handler
 */
public class PcmFetchHandler extends Handler {

    public final CloudTtsCore.BusManager owner;

    public PcmFetchHandler(CloudTtsCore.BusManager ttsManager, Looper mainLooper) {
        super(mainLooper);
        this.owner = ttsManager;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logObjects(Logger.getDefaultLevel(), CloudTtsCore.TAG, "CdmTtsUtil fresh ttsPcm...");
        if (owner.sendCachedData() == 0) {
            //返回 0 时，5 毫秒之后再次检查
            owner.handler.sendEmptyMessageDelayed(0, 5);
        }
    }
}
