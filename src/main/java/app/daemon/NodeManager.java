/*
 * Process-wide registry of bus nodes by name, plus global setup and teardown. init pushes the
 * startup parameters into player config and then constructs a DaemonManager. release shuts down
 * the shared singletons, empties the registry and drops the instance, so a later getInstance
 * builds a fresh one.
 */
package app.daemon;

import android.text.TextUtils;

import app.audio2.PcmDumper;
import app.avatar.session.ErrorCodes;
import app.bus2.BusManager;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.util2.contact.ContactSegmenter;

import com.quavador.dui.BaseNode;
import com.quavador.dui.manager.AIScheduleExecutor;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NodeManager {

    // methods
    public static NodeManager getInstance() {
        // Double-checked locking; the volatile self field makes the published instance visible to
        // other threads.
        if (self == null) {
            synchronized (NodeManager.class) {
                if (self == null) {
                    self = new NodeManager();
                }
            }
        }
        return self;
    }

    public void init(InitContext context) {
        Map<String, String> ddsConfig = context.getParams();
        Logger.debug(TAG, "ddsConfig = " + ddsConfig);
        PlayerConfig.getInstance().init(ddsConfig);
        // constructed only for its side effects
        new DaemonManager();
    }

    public Map<String, BaseNode> getNodes() {
        return nodes;
    }

    public void addNode(BaseNode node) {
        // A null node or one with an empty name is logged and ignored; a repeated name replaces
        // the earlier node.
        String nodeName = node != null ? node.getName() : "";
        Logger.debug(TAG, "addNode nodeName = " + nodeName);
        if (!TextUtils.isEmpty(nodeName)) {
            nodes.put(nodeName, node);
        }
    }

    public boolean hasNode(String name) {
        // ConcurrentHashMap holds no null values, so the null check adds nothing beyond
        // containsKey.
        return nodes.containsKey(name) && nodes.get(name) != null;
    }

    public void release() {
        BusManager.getInstance().release();
        AIGsonUtil.getInstance().release();
        AIScheduleExecutor.getInstance().release();
        LocalKeysStore.getInstance().release();
        ConfigManager.getInstance().reset();
        PlayerConfig.getInstance().release();
        ProcessorConfig.getInstance().reset();
        ErrorCodes.getInstance().release();
        ContactSegmenter.getInstance().reset();
        PcmDumper.setEnable(false);

        // The registry is emptied only after the shared services have been released.
        nodes.clear();
        self = null;
    }

    // NodeManager construct
    public NodeManager() {

    }

    // fields
    public static final String TAG = LogTags.withDaemonTag("util");
    /**
     * Keyed by each node's getName value.
     */
    public Map<String, BaseNode> nodes = new ConcurrentHashMap<>();
    public static volatile NodeManager self;
}
