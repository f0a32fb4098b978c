/*
 * Handles the result of a cloud TTS config fetch for a node. A response is applied to the node's
 * proxy, and a not-found result applies an empty config. Both paths first require the proxy to
 * exist, and they apply only while the proxy's sync flag, which the node sets before the fetch, is
 * still on. After applying, they store the product id so the node skips refetching on later auth
 * events.
 */
package app.tts.proxy;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import com.quavador.libcomm.business.config.PlayerConfig;

public class SyncConfigCallback implements LocalTtsNode.SyncConfigListener
{
    public final LocalTtsNode node; 
    public SyncConfigCallback(LocalTtsNode node)
    {
        this.node = node;
    }
    
    @Override
    public void onCallback(String fromJson, String config)
    {
        if (!LocalTtsNode.checkProxyReady(node, "SyncConfigCallback onCallback"))
        {
            return;
        }
        Logger.logDebugObjects(LocalTtsNode.TAG, "SyncConfigCallback ttsConfJson = ", config, ", isConfSyncing = ", node.ttsProxy.isConfSynced());
        // A kernel-ready fetch with a body only updates the audio type; it never runs the full
        // config sync or stores the product id.
        if (TextUtils.equals(LocalTtsNode.FROM_KERNEL_READY, fromJson) &&!TextUtils.isEmpty(config))
        {
            node.ttsProxy.syncAudioType(config);
            return;
        }

        if (node.ttsProxy.isConfSynced())
        {
            node.ttsProxy.syncTtsConfig(config, node.ttsState.getState(), false);
            String pid = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            LocalKeysStore.getInstance().saveKey("/local_keys/sync_config", pid, true);
        }
        else
        {
            Logger.logWarnObjects(LocalTtsNode.TAG, "throw tts proxy sync conf with ttsConfSyncing false");
        }
    }

    @Override
    public void onNotFound(String key)
    {
        if (!LocalTtsNode.checkProxyReady(node, "SyncConfigCallback onNotFound"))
        {
            return;
        }

        Logger.logDebugObjects(LocalTtsNode.TAG, "SyncConfigCallback onNotFound, isConfSyncing = " , node.ttsProxy.isConfSynced());
        // Only an auth-type change with a saved access token triggers an upload before the empty
        // config is applied.
        if (!TextUtils.isEmpty(LocalKeysStore.getInstance().getString("/local_keys/auth/access_token"))
                && TextUtils.equals(key, LocalTtsNode.FROM_CHANGE_TYPE) 
        )
        {
            node.ttsProxy.uploadTts();
        }

        if (node.ttsProxy.isConfSynced())
        {
            node.ttsProxy.syncTtsConfig("", node.ttsState.getState(), true);
            String pid = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            LocalKeysStore.getInstance().saveKey("/local_keys/sync_config", pid, true);
        }
        else
        {
            Logger.logWarnObjects(LocalTtsNode.TAG, "throw tts proxy sync conf with ttsConfSyncing false, onNotFound");
        }
    }
}
