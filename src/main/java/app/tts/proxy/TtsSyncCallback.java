/*
 * HTTP callback for one cloud TTS config fetch; it delivers the body or a not-found result to the
 * listener under the request's key.
 */
package app.tts.proxy;

import android.text.TextUtils;

import app.bus2.Logger;
import app.http.EmptyHttpCallback;

public class TtsSyncCallback extends EmptyHttpCallback 
{
    public final LocalTtsNode.SyncConfigListener listener;
    public final TtsConfigSync manager;
    public final String key;

    public TtsSyncCallback(TtsConfigSync manager, LocalTtsNode.SyncConfigListener listener, String key)
    {
        this.manager = manager;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void onData(byte[] data, int length)
    {
        manager.cinfoCall = null;
        listener.onCallback(key, new String(data));
    }


    @Override
    public void onError(int code, String msg)
    {
        if (!TextUtils.isEmpty(msg))
        {
            Logger.logDebugObjects("Sync_Info", code + "  ::  " + msg);
            // Only a 404 whose message contains "empty result" counts as not found. Any other
            // error, or an empty message, counts as a retry, and the same key and listener are
            // sent through syncTtsConfig again.
            if (code == 404 && !TextUtils.isEmpty(msg) && msg.contains("empty result"))
            {
                listener.onNotFound(key);
                return;
            }
        }
        manager.retryCount++;
        manager.cinfoCall = null;
        manager.syncTtsConfig(key, listener);
    }
}
