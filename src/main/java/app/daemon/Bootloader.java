/*
 * Drives the daemon's boot sequence as a state machine held in bootState. init stores the bus
 * client, copies path settings from PlayerConfig into LocalKeysStore and starts local auth. A
 * later auth success checks that the core directory exists and that the custom directory's
 * product.cfg matches PRODUCT_ID; if so it starts every non-excluded node on its own thread and
 * publishes sticky ready topics, otherwise it enters BLOCKING and publishes sys.hybrid.missing.
 * Update requests that arrive while booting or updating are parked in updatePending and started
 * once the kernel is ready. An update finish either stops and restarts the nodes, or falls back to
 * RUNNING or BLOCKING depending on whether the core directory exists.
 */
package app.daemon;

import android.text.TextUtils;

import app.auth.AuthNode;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.UpdateTopicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootloader {
    public static final String logTag = LogTags.withDaemonTag("bootloader");

    /**
     * Each state carries the label string given in its constructor. Within this class PBLING and
     * REBOOTING are never assigned. init moves to SBLING, a successful boot goes to BOOTING then
     * RUNNING, a failed check goes to BLOCKING, and startUpdate goes to UPDATING.
     */
    private enum BootState {
        IDLE("idle"),                    // idle
        PBLING("pbling"),                // primary bootloader
        SBLING("sbling"),                // secondary bootloader
        BOOTING("booting"),              // kernel boot process
        RUNNING("ready"),                // kernel running
        REBOOTING("rebooting"),          // kernel restart
        UPDATING("updating"),            // kernel update
        BLOCKING("blocking");            // core start only

        public String label;

        BootState (String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    /**
     * Holds the current core and custom directory paths. They start from PlayerConfig's values
     * with an empty default and are later overridden by refreshPaths.
     */
    private class PathConfig {
        public String duicorePath;
        public String customPath;
        public PathConfig() {
            this.duicorePath = PlayerConfig.getInstance().getDuicorePath("");
            this.customPath = PlayerConfig.getInstance().getCustomPath("");
            onPathsChanged();
        }

        /**
         * Stored local keys win over the current values, but an empty key keeps the previous path,
         * so a path is never cleared here. The resolved pair is written back to PlayerConfig as
         * DUICORE_HOME and CUSTOM_HOME before ConfigManager.reload is called.
         */
        public void refreshPaths() {
            String duicore = LocalKeysStore.getInstance().getString("/local_keys/duicore_home");
            Logger.logDebugObjects(logTag, "duicore = " + duicore);
            duicorePath = TextUtils.isEmpty(duicore) ? duicorePath : duicore;
            String custom = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
            Logger.logDebugObjects(logTag, "custom = " + custom);
            customPath = TextUtils.isEmpty(custom) ? customPath : custom;
            PlayerConfig.getInstance().put("DUICORE_HOME", duicorePath);
            PlayerConfig.getInstance().put("CUSTOM_HOME", customPath);
            onPathsChanged();
            ConfigManager.getInstance().reload();
        }

        public void onPathsChanged() {
        }
    }

    /**
     * Current boot phase. requestUpdate, onUpdateFinish and onAuthSuccess read it to decide
     * whether to act.
     */
    public BootState bootState = BootState.IDLE;
    /**
     * Holds node names to skip when starting or stopping nodes. The name local_update also makes
     * startUpdate do nothing. Nothing in this class adds entries, and reset clears it.
     */
    public List<String> excludeList = new ArrayList<String>();

    /**
     * The list is a CopyOnWriteArrayList, so worker threads can add to it while the boot thread
     * reads its size. initThreadBootloader clears it before starting nodes. onUpdateFinish stops
     * nodes only when the count is above zero.
     */
    class NodeRegistry {
        public List<BaseNode> nodes = new CopyOnWriteArrayList<BaseNode>();

        public void addNode(BaseNode node) {
            nodes.add(node);
        }

        public int getNodeCount() {
            return nodes.size();
        }

        public void clearNodes() {
            nodes.clear();
        }
    }

    public NodeRegistry nodeRegistry = new NodeRegistry();
    public BusClient busClient;
    /**
     * Exposed through getBootFlags and cleared by reset. Nothing in this class writes entries.
     */
    public Map<String, Boolean> bootFlags = new HashMap<String, Boolean>();
    /**
     * Set by requestUpdate during BOOTING, REBOOTING or UPDATING. onKernelReady clears it before
     * calling startUpdate, so one parked request starts at most one update.
     */
    public boolean updatePending = false;
    /**
     * Built during Bootloader construction, so it reads PlayerConfig paths at that moment; later
     * changes reach it only through refreshPaths.
     */
    public PathConfig pathConfig = new PathConfig();

    /**
     * Creates and starts a new AuthNode on every call. The local_auth.finish topic handled in
     * DaemonManager leads to onAuthSuccess when its state is success.
     */
    private void startJavaAuth() {
        Logger.logDebugObjects(logTag, "loadJavaAuth start...");
        // 初始化本地注册节点
        AuthNode authNode = new AuthNode();
        authNode.start();
        Logger.logDebugObjects(logTag, "local_auth create success...");
    }

    /**
     * Starts each node registered in NodeManager in parallel. Each one gets its own thread running
     * a NodeStartTask, named with the dds-tmp-init_ prefix plus the node's getName. Names in
     * excludeList and null map values are skipped.
     */
    private void loadJavaNodes() {
        Logger.logDebugObjects(logTag, "loadJavaNode start...");
        Map<String, BaseNode> map = NodeManager.getInstance().getNodes();
        Set<String> keys = map.keySet();
        List<Thread> threads = new ArrayList<Thread>();

        Logger.logDebugObjects(logTag, "loadJavaNode = " + keys.toString());
        Logger.logDebugObjects(logTag, "mExcludeList = " + excludeList.toString());
        for (String threadName : keys) {
            if (excludeList.contains(threadName)) {
                continue;
            }
            Logger.logDebugObjects(logTag, "start load " + threadName);
            BaseNode node = map.get(threadName);
            if (node == null) {
                continue;
            }
            Thread thread = new Thread(new NodeStartTask(this, node, threadName), "dds-tmp-init_" + node.getName());
            thread.start();
            threads.add(thread);
        }

        // All threads are started before any is joined, so nodes start concurrently. If a join
        // throws, it is logged and the loop moves to the next thread, so the method can return
        // while that thread still runs.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        Logger.logDebugObjects(logTag, "loadJavaNode end...");
    }

    /**
     * Mirrors loadJavaNodes for shutdown, with one NodeStopper thread per non-excluded node. All
     * threads are joined before returning, so the boot retry that follows in onUpdateFinish begins
     * only after the stops have finished.
     */
    private void releaseJavaNodes() {
        Logger.logDebugObjects(logTag, "releaseJavaNode start...");
        Map<String, BaseNode> map = NodeManager.getInstance().getNodes();
        Set<String> keys = map.keySet();
        List<Thread> threads = new ArrayList<Thread>();

        for (final String threadName : keys) {
            if (excludeList.contains(threadName)) {
                continue;
            }
            BaseNode node = map.get(threadName);
            if (node == null) {
                continue;
            }
            Thread thread = new Thread(new NodeStopper(this, node, threadName), "dds-tmp-release_" + node.getName());
            thread.start();
            threads.add(thread);
        }

        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        Logger.logDebugObjects(logTag, "releaseJavaNode end...");
    }

    /**
     * Always returns true. It only marks SBLING and starts auth, leaving the kernel boot to
     * onAuthSuccess.
     */
    private boolean initSecondBootloader() {
        // 初始化Second BootLoader
        Logger.logInfoObjects(logTag, "init secondBootloader...");
        bootState = BootState.SBLING;
        startJavaAuth();
        Logger.logInfoObjects(logTag, "init secondBootloader success...");
        return true;
    }

    /**
     * 同步配置文件 playerconf.lua 到local.keys
     */
    private void syncPlayerConfig() {

        // 记录上一次调用的DUICORE_HOME配置。如果DUICORE_HOME发生变化，需要把上次设置的DUICORE_HOME路径
        String preDuicoreHome = null;

        // 在playerconf.lua配置了DUICORE_HOME的路径则进入
        String duicoreHome = normalizePath(PlayerConfig.getInstance().getStringConfig("DUICORE_HOME"));
        // This flag gates both the core home block and the core zip block below. Each block
        // compares a normalized PlayerConfig path with the value a previous run stored in
        // LocalKeysStore. If they differ, the old directory or zip is deleted, and then the new
        // path is stored. Example: stored /a/core with config /a//core normalizes to /a/core, so
        // nothing is deleted; config /b/core deletes /a/core.
        boolean updateDuicoreHome = PlayerConfig.getInstance().getBooleanConfig("UPDATE_DUICORE_CONFIG");

        if (!TextUtils.isEmpty(duicoreHome) && updateDuicoreHome) {
            // The previous path is read before saveKey overwrites it, so deletion targets what the
            // earlier run stored.
            preDuicoreHome = normalizePath(LocalKeysStore.getInstance().getString("/local_keys/duicore_home"));

            Logger.logInfoObjects(logTag, "playerconf.DUICORE_HOME = " + duicoreHome);
            Logger.logInfoObjects(logTag, "preDuicore = " + preDuicoreHome);

            //清除旧的flash中的DUICORE_HOME的目录
            if (!TextUtils.isEmpty(preDuicoreHome) && !new File(preDuicoreHome).getAbsolutePath().equals(new File(duicoreHome).getAbsolutePath())) {
                // Absolute paths are compared here, so a relative and an absolute spelling of the
                // same directory do not trigger deletion. The custom home and zip blocks compare
                // normalized strings directly.
                FileUtils.deleteDir(preDuicoreHome);
            }
            //保存新的DUICORE_HOME到local.keys
            Logger.logInfoObjects(logTag, "set /local_keys/duicore_home -> " + duicoreHome);
            LocalKeysStore.getInstance().saveKey("/local_keys/duicore_home", duicoreHome);
        }

        // 记录上一次调用的CUSTOM_HOME配置。如果CUSTOM_HOME发生变化，需要把上次设置的CUSTOM_HOME路径
        String preCustom = null;
        String custom = normalizePath(PlayerConfig.getInstance().getStringConfig("CUSTOM_HOME"));
        boolean updateCustomHome = PlayerConfig.getInstance().getBooleanConfig("UPDATE_CUSTOM_CONFIG");
        if (!TextUtils.isEmpty(custom) && updateCustomHome) {
            preCustom = normalizePath(LocalKeysStore.getInstance().getString("/local_keys/custom_home"));

            Logger.logInfoObjects(logTag, "playerconf.CUSTOM_HOME = " + custom);
            Logger.logInfoObjects(logTag, "preCustom = " + preCustom);

            if (!TextUtils.isEmpty(preCustom) && !TextUtils.equals(preCustom, custom)) {
                FileUtils.deleteDir(preCustom);
            }
            Logger.logInfoObjects(logTag, "set custom_home -> " + custom);
            LocalKeysStore.getInstance().saveKey("/local_keys/custom_home", custom);
        }

        // 缓存DUICORE_ZIP的配置地址，配置变化时删除旧的zip和md5文件
        String preDuicoreZip = null;
        String duicoreZip = normalizePath(PlayerConfig.getInstance().getStringConfig("DUICORE_ZIP"));
        // When the path changes, both the old zip and its .md5sum file are removed.
        if (!TextUtils.isEmpty(duicoreZip) && updateDuicoreHome) {
            preDuicoreZip = normalizePath(LocalKeysStore.getInstance().getString("/local_keys/duicore_backup_zip_path"));

            Logger.logInfoObjects(logTag, "playerconf.DUICORE_ZIP = " + duicoreZip);
            Logger.logInfoObjects(logTag, "preDuicoreZip = " + preDuicoreZip);

            if (!TextUtils.isEmpty(preDuicoreZip) && !TextUtils.equals(preDuicoreZip, duicoreZip)) {
                Logger.logInfoObjects(logTag, "deleteFile = " + preDuicoreZip);
                FileUtils.deleteFile(preDuicoreZip);
                FileUtils.deleteFile(preDuicoreZip + ".md5sum");
            }

            Logger.logInfoObjects(logTag, "set duicore_backup_zip_path -> " + duicoreZip);
            LocalKeysStore.getInstance().saveKey("/local_keys/duicore_backup_zip_path", duicoreZip);

            // Set to true whenever a core zip path is stored, even if the path did not change.
            LocalKeysStore.getInstance().saveKey("/local_keys/duicore_builtin_res_effective", "true");
        }

        String preCustomZip = null;
        String customZip = normalizePath(PlayerConfig.getInstance().getStringConfig("CUSTOM_ZIP"));
        if (!TextUtils.isEmpty(customZip) && updateCustomHome) {
            preCustomZip = normalizePath(LocalKeysStore.getInstance().getString("/local_keys/custom_backup_zip_path"));

            Logger.logInfoObjects(logTag, "playerconf.CUSTOM_ZIP = " + customZip);
            Logger.logInfoObjects(logTag, "preCustomZip = " + preCustomZip);

            if (!TextUtils.isEmpty(preCustomZip) && !TextUtils.equals(preCustomZip, customZip)) {
                Logger.logInfoObjects(logTag, "deleteFile = " + preCustomZip);
                FileUtils.deleteFile(preCustomZip);
                FileUtils.deleteFile(preCustomZip + ".md5sum");
            }

            Logger.logInfoObjects(logTag, "set custom_backup_zip_path -> " + customZip);
            LocalKeysStore.getInstance().saveKey("/local_keys/custom_backup_zip_path", customZip);
        }

        // With the update flag off, a configured core path is only recorded as user-defined, and
        // duicore_home is left as it was.
        if (!TextUtils.isEmpty(duicoreHome) && !updateDuicoreHome) {
            Logger.logInfoObjects(logTag, "user defined duicore home is " + duicoreHome);
            LocalKeysStore.getInstance().saveKey("/local_keys/user_defined_duicore_home", duicoreHome);
        }

        if (!TextUtils.isEmpty(custom) && !updateCustomHome) {
            Logger.logInfoObjects(logTag, "user defined custom home is " + custom);
            String customHome = null;
            // custom_home is overwritten when USE_UPDATE is exactly the string false, or when no
            // non-empty custom_home is stored yet. Example: USE_UPDATE unset with /x already
            // stored keeps /x, while an empty stored value takes the configured path.
            String setting = PlayerConfig.getInstance().getStringConfig("USE_UPDATE");
            if (TextUtils.equals("false", setting)) {
                Logger.logInfoObjects(logTag, "not use update set custom home " + custom);
                LocalKeysStore.getInstance().saveKey("/local_keys/custom_home", custom);
            }
            customHome = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
            if (TextUtils.isEmpty(normalizePath(customHome))) {
                LocalKeysStore.getInstance().saveKey("/local_keys/custom_home", custom);
            }
            LocalKeysStore.getInstance().saveKey("/local_keys/user_defined_custom_home", custom);
        }
    }

    /**
     * When local_update is excluded, it only logs and leaves the state unchanged. Otherwise it
     * sets UPDATING and publishes the update start through busClient, which init must already have
     * set.
     */
    private void startUpdate() {
        if (excludeList.contains("local_update")) {
            Logger.logFatalObjects(logTag, "update diabled, ignore");
            return;
        }

        bootState = BootState.UPDATING;
        Logger.logInfoObjects(logTag, bootState + " -> UPDATING");
        UpdateTopicUtil.publishUpdateStart(busClient);
    }

    /**
     * Clears the node registry, stores ConfigManager's global config string under
     * /local_keys/global_config, and starts all nodes. Only after that does it mark the kernel
     * ready, so the ready topics follow the end of every start task. Always returns true.
     */
    private boolean initThreadBootloader() {
        Logger.logInfoObjects(logTag, "init threadBootloader...");
        Logger.logDebugObjects(logTag, "duicore path is -> " + pathConfig.duicorePath);
        Logger.logDebugObjects(logTag, "custom path is -> " + pathConfig.customPath);

        // 初始化Third Bootloader
        bootState = BootState.BOOTING;
        nodeRegistry.clearNodes();

        String globalConfig = ConfigManager.getInstance().getConfigByPath();
        Logger.logInfoObjects(logTag, "globalConfig = " + globalConfig);
        LocalKeysStore.getInstance().saveKey("/local_keys/global_config", globalConfig);

        loadJavaNodes();
        onKernelReady();
        Logger.logInfoObjects(logTag, "init threadBootloader success...");
        return true;
    }

    /**
     * Collapses slash pairs in one left-to-right pass; null or empty input is returned unchanged.
     * Example: /a//b becomes /a/b, but /a///b becomes /a//b.
     */
    private String normalizePath(String path) {
        String ret = path;
        if (!TextUtils.isEmpty(path)) {
            ret = path.replace("//", "/");
        }
        return ret;
    }

    /**
     * Reads product.cfg in the given directory as JSON and returns true only when its product_Id
     * string equals PlayerConfig's PRODUCT_ID. An empty path, a missing or empty file, invalid
     * JSON or a missing key all return false.
     */
    private boolean isCustomMatchPid2(String customHomePath) {
        if (TextUtils.isEmpty(customHomePath)) {
            Logger.logWarnObjects(logTag, "isCustomMatchPid", "customHomePath is empty");
            return false;
        }

        String checkProductPath = customHomePath + File.separator + "product.cfg";
        String productStr = FileIOUtils.readFile2String(checkProductPath);

        if (TextUtils.isEmpty(productStr)) {
            Logger.logWarnObjects(logTag, "isCustomMatchPid", "productStr is empty");
            return false;
        }

        try {
            String pidInProduct = new JSONObject(productStr).getString("product_Id");
            String pid = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            Logger.logDebugObjects(logTag, "isCustomMatchPid", "pid", pidInProduct, "pidConf", pid);
            if (TextUtils.equals(pidInProduct, pid)) {
                return true;
            } else {
                Logger.logFatalObjects(logTag, "pid not match, probably another product scaned");
            }
        } catch (JSONException e) {
            // 解析失败视为不匹配
        }
        return false;
    }

    /**
     * RUNNING is set before publishing, so a requestUpdate arriving from here on starts an update
     * at once instead of being parked. Any parked request is cleared and started at the end.
     */
    private void onKernelReady() {
        Logger.logInfoObjects(logTag, "kernelReady...");
        bootState = BootState.RUNNING;
        busClient.publishSticky("sys.kernel.ready");
        busClient.publishSticky("kernel.ready");

        if (updatePending) {
            Logger.logInfoObjects(logTag, "RUNNING --> UPDATING, status = " + bootState);
            updatePending = false;
            startUpdate();
        }

    }

    /**
     * Paths are refreshed from local keys first, so paths written by an update are used.
     * isCustomMatchPid2 runs once for the log line and again for the decision, reading product.cfg
     * twice.
     */
    private void tryLoadThreadBootloader() {
        Logger.logDebugObjects(logTag, "tryLoadThreadBootloader...");
        pathConfig.refreshPaths();
        Logger.logInfoObjects(logTag, "mInit.duicorePath", pathConfig.duicorePath, "FileUtils.isDir(mInit.duicorePath)", FileUtils.isDir(pathConfig.duicorePath));
        Logger.logInfoObjects(logTag, "mInit.customPath", pathConfig.customPath, "isCustomMatchPid(mInit.customPath)", isCustomMatchPid2(pathConfig.customPath));

        if (FileUtils.isDir(pathConfig.duicorePath) && isCustomMatchPid2(pathConfig.customPath)) {
            Logger.logInfoObjects(logTag, "second bootloader success, begin kernel boot...");
            initThreadBootloader();
        } else {
            Logger.logInfoObjects(logTag, "SBLING --> BLOCKING, status = " + bootState);
            Logger.logInfoObjects(logTag, "CORE START ONLY");
            bootState = BootState.BLOCKING;
            // The topic is published sticky, and the state stays BLOCKING until a later auth
            // success or update finish retries.
            busClient.publishSticky("sys.hybrid.missing");
        }
    }

    public static String getLogTag() {
        return Bootloader.logTag;
    }

    /**
     * Called from LocalDaemonNode.onJoin. It must run before anything publishes, because
     * startUpdate and onKernelReady use busClient. Always returns true.
     */
    public boolean init(BusClient busClient) {
        this.busClient = busClient;
        syncPlayerConfig();
        initSecondBootloader();
        return true;
    }

    /**
     * Ignored unless bootState is UPDATING. On state success, registered nodes are stopped if the
     * registry is non-empty, and tryLoadThreadBootloader retries the full boot, ending in RUNNING
     * or BLOCKING. On any other state, paths are refreshed and the state becomes RUNNING if the
     * core directory exists, else BLOCKING; no nodes are restarted and nothing is published.
     */
    public void onUpdateFinish(JSONObject params) {
        Logger.logDebugObjects(logTag, "update.finish status = " + bootState);
        if (bootState != BootState.UPDATING) {
            // do nothing...
            return;
        }

        String state = params.optString("state");

        if (TextUtils.equals("070303", params.optString("errId"))) {
            // 错误码070303：跳过后续流程，直接回到RUNNING
            Logger.logDebugObjects(logTag, "UPDATING --> RUNNING, status = " + bootState);
            bootState = BootState.RUNNING;
            return;
        }

        if (TextUtils.equals("success", state)) {
            Logger.logDebugObjects(logTag, "update.finish success, status = " + bootState);
            if (nodeRegistry.getNodeCount() > 0) {
                releaseJavaNodes();
            }
            Logger.logDebugObjects(logTag, "boot-dir");
            tryLoadThreadBootloader();
        } else {
            pathConfig.refreshPaths();
            // 更新失败，如果目录存在，继续启动duicore
            if (FileUtils.isDir(pathConfig.duicorePath)) {
                Logger.logInfoObjects(logTag, "UPDATING --> RUNNING, status = " + bootState);
                bootState = BootState.RUNNING;
            } else {
                Logger.logInfoObjects(logTag, "UPDATING --> BLOCKING, status = " + bootState);
                bootState = BootState.BLOCKING;
            }
        }

    }

    public Map getBootFlags() {
        return this.bootFlags;
    }

    /**
     * Clears the exclusion list, node registry and boot flags, but leaves bootState, updatePending
     * and the paths as they are.
     */
    public void reset() {
        excludeList.clear();
        nodeRegistry.clearNodes();
        bootFlags.clear();
    }

    /**
     * Once RUNNING, repeated auth successes are ignored. In any other state, including BLOCKING
     * and UPDATING, the boot is attempted again.
     */
    public void onAuthSuccess() {
        Logger.logInfoObjects(logTag, "authSuccess, tryLoadThreadBootloader...");
        if (bootState == BootState.RUNNING) {
            Logger.logDebugObjects(logTag, "authSuccess", "dds already running, ignore");
            return;
        }
        tryLoadThreadBootloader();
    }

    /**
     * 外部请求DuiCore更新
     */
    public void requestUpdate() {
        // 启动或更新过程中，先挂起更新请求，待内核就绪后再执行
        if (bootState == BootState.BOOTING || bootState == BootState.REBOOTING || bootState == BootState.UPDATING) {
            Logger.logInfoObjects(logTag, "mStatus = " + bootState + ", update pending.");
            updatePending = true;
            return;
        }
        // From IDLE, SBLING, RUNNING or BLOCKING, the update starts immediately.
        startUpdate();
    }
}
