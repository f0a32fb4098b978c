/*
 * Prepares the speech engine's on-device data and then brings its processing nodes up or down. The
 * constructor reads storage and unzip-check settings from the config and builds the locally owned
 * nodes. start() then extracts the duicore and custom resource zips into the app's files
 * directory, or reuses them, by one of two paths: extractResources() when no DUICORE_HOME is
 * configured, extractResourcesFromCache() otherwise. On a 0 result it registers the shared
 * NodeManager modules, initialises them with the config map and starts the local nodes. Both paths
 * write resolved paths and update flags back into the same DDSConfig that initEngine() later hands
 * to NodeManager.
 */
package app.bus.node.dds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.asr.node.AsrNode;
import app.asr.vad.GlobalAsrWakeup;
import app.dortador.DortadorNode;
import app.audio.PlayerNode;
import app.audio.LocalRecorderNode;
import app.audio.TtsExNode;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.daemon.InitContext;
import app.daemon.NodeManager;
import app.dialog2.CoProcessorNode;
import app.dms.DmsNode;
import app.grammar.GrammarNode;
import app.lanvevel.LanveVelNode;
import app.nlu.NluNode;
import app.socket.SocketNode;
import app.tts.proxy.LocalTtsNode;
import app.upload.LocalUploadNode;
import app.briroren.H5Node;
import app.vad.local.LocalVadNode;
import app.renrilio.RenrilioNode;
import app.wakeup.controller.LocalWakeupNode;
import app.wakeup.increment.IncrementWakeupNode;
import app.voip.VoipNode;

import com.quavador.dui.BaseNode;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.nodes.RecorderExNode;
import com.quavador.dui.dds.utils.AssetsUtil;
import com.quavador.dui.dds.utils.DeviceUtil;
import com.quavador.libbase.file.FileUtils;
import com.quavador.dui.dds.utils.PrefUtil;
import com.quavador.dui.dds.utils.ZipFileExceptionProcessor;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * start() returns 0 on success, 4 when free internal storage is below minimumStorage before a
 * duicore extraction, and 5 when extraction fails with the "md5sum file not exist" message; a
 * second failed directory check throws RuntimeException out of start().
 */
public class Bootloader {

    public final static String LOG_TAG = "AIBootloader";
    /**
     * Only the part before the dot ("dds") is used: it names the directory under getFilesDir()
     * that is wiped on an SDK upgrade, the same directory later used as dataHome.
     */
    public final static String DDS_BIN_FILE = "dds.bin";
    /**
     * Locally owned nodes, started and stopped in insertion order. They are filled only by the
     * constructor, so after stop() clears the list a later start() on the same instance starts
     * none of them.
     */
    public ArrayList<BaseNode> nodes = new ArrayList<BaseNode>();
    /**
     * Set only when RECORDER_MODE is not "external"; stays null when the external recorder node is
     * used instead.
     */
    public LocalRecorderNode recognizer;
    public Context context;
    public DDSConfig config;
    /**
     * Upper bound for the CACHE_SIZE value: 50 * 1024 * 1024 bytes, used only by
     * getCacheSizeLimit().
     */
    public long cacheSizeLimit = 50 * 1024 * 1024;
    /**
     * Default 200 * 1024 * 1024 bytes, replaced by MINIMUM_STORAGE when set; checked only before a
     * duicore extraction, never before a custom one.
     */
    public long minimumStorage = 200 * 1024 * 1024;

    public ZipFileExceptionProcessor zipExceptionProcessor;

    public Bootloader(Context context, DDSConfig config) {
        this.context = context;
        this.config = config;

        String minimumStorageStr = config.getConfig("MINIMUM_STORAGE");
        if (!TextUtils.isEmpty(minimumStorageStr)) {
            // A non-numeric MINIMUM_STORAGE makes Long.valueOf throw NumberFormatException, which
            // is not caught here and aborts construction.
            minimumStorage = Long.valueOf(minimumStorageStr);
        }
        addNodes(context,config);
        int checkType = 0;
        String checkTypeStr = config.getConfig("INIT_UNZIP_CHECK_TYPE");
        // A missing INIT_UNZIP_CHECK_TYPE gives Integer.parseInt(null), which throws
        // NumberFormatException; the catch leaves checkType at 0.
        try {
            checkType = Integer.parseInt(checkTypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        zipExceptionProcessor = new ZipFileExceptionProcessor(context,checkType,new LocalKeyListener(this));
    }

    private void addNodes(Context context,DDSConfig config){
        // The player goes first, so startNodes() and stopNodes() act on it before the recorder and
        // the optional TTS node.
        nodes.add(new PlayerNode(context, config));

        // Only the exact string "external" selects RecorderExNode; any other value, including
        // null, creates the LocalRecorderNode and keeps a reference to it in recognizer.
        if("external".equals(config.getConfig("RECORDER_MODE"))){
            nodes.add(new RecorderExNode(context, config));//recorder镜像
        }else {
            recognizer = new LocalRecorderNode(context, config);
            nodes.add(recognizer);
        }
        if("external".equals(config.getConfig("TTS_MODE"))){
            nodes.add(new TtsExNode());
        }
    }

    /**
     * 获取两个MD5文件，比较内容是否一致，有更新反回false
     */
    private String compareDuicoreMd5(String dataHome, String duicoreZip) {
        // Reads the checksum kept beside the extracted data and the one shipped in assets. It
        // returns the string "true" or "false" rather than a boolean, and yields "false" when
        // either file cannot be read. Callers test equals("false").
        String dataMd5 = AssetsUtil.loadExternelTextAsString(context, dataHome + "/" + duicoreZip + ".md5sum");
        String assetsMd5 = AssetsUtil.loadAssetTextAsString(context, duicoreZip + ".md5sum");
        Logger.logInfoObjects(LOG_TAG, "assets duicore md5 : " + assetsMd5 + "\t" + "data duicore md5 : " + dataMd5);
        if (dataMd5 == null || assetsMd5 == null || !dataMd5.equals(assetsMd5)) {
            return "false";
        } else {
            return "true";
        }
    }

    /**
     * Same comparison as compareDuicoreMd5 for the custom zip's checksum files: a missing file on
     * either side, or any difference in content, gives "false".
     */
    private String compareCustomMd5(String dataHome, String customZip) {
        String dataMd5 = AssetsUtil.loadExternelTextAsString(context, dataHome + "/" + customZip + ".md5sum");
        String assetsMd5 = AssetsUtil.loadAssetTextAsString(context, customZip + ".md5sum");
        Logger.logInfoObjects(LOG_TAG, "assets custom md5 : " + assetsMd5 + "\t" + "data custom md5 : " + dataMd5);
        if (dataMd5 == null || assetsMd5 == null || !dataMd5.equals(assetsMd5)) {
            return "false";
        } else {
            return "true";
        }
    }

    private void cleanOldDataOnUpgrade() {
        // The first-start flag is read twice, once for the log and once for the decision; it must
        // be read before setVersionFirstStarted clears it below.
        Logger.logDebugObjects(LOG_TAG, "prepare " + "isVersionFirst:" + PrefUtil.isVersionFirstStart(context));

        if (PrefUtil.isVersionFirstStart(context)) {
            Logger.logInfoObjects(LOG_TAG, "cleaning data files due to DDS SDK upgrade.");
            // remove all cached data on SDK upgrade
            AssetsUtil.deleteDir(new File(context.getFilesDir(), DDS_BIN_FILE.split("\\.")[0]));
        }

        // Cleared on every call, so the wipe above happens at most once per version and is skipped
        // on later starts.
        PrefUtil.setVersionFirstStarted(context, false);
    }

    private int initEngine() {
        String cpuAbi;
        // The chosen ABI is only logged. From Android 6.0 the primary ABI matching the process
        // bitness is taken; older releases fall back to Build.CPU_ABI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cpuAbi = (android.os.Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS[0] : Build.SUPPORTED_32_BIT_ABIS[0]);
            Logger.logInfoObjects(LOG_TAG, "android version is >= 6.0");
        } else {
            cpuAbi = Build.CPU_ABI;
            Logger.logInfoObjects(LOG_TAG, "android version is < 6.0");
        }
        Logger.logInfoObjects(LOG_TAG, "cpuAbi:" + cpuAbi);

        // pass the auth type from keys.json into the config
        String auth_type_from_key_json = LocalKeysStore.getInstance().getString("/local_keys/auth_type", "");
        if(!TextUtils.isEmpty(auth_type_from_key_json)) {
            Logger.logDebugObjects(LOG_TAG, "auth_type from keys.json =>> " + auth_type_from_key_json);
        }else {
            Logger.logWarnObjects(LOG_TAG, "null for key.json get auth_type");
        }
        // Only the exact value "quavador_id" is copied into AUTH_TYPE; an empty or other auth_type
        // leaves whatever the config already holds.
        if(TextUtils.equals(auth_type_from_key_json, "quavador_id")) {
            config.addConfig("AUTH_TYPE", "quavador_id");
        }

        config.checkConfigs();
        Logger.logDebugObjects(LOG_TAG, "playerConfigStr->\n" + config.toString());
        // Modules must be registered before init, and the config must be complete first, because
        // init receives config.map including the paths and flags added during extraction.
        registerModules();
        InitContext initContext = new InitContext();
        initContext.setContext(context);
        initContext.setParams(config.map);
        NodeManager.getInstance().init(initContext);
        // Always 0; start() ignores this result anyway.
        return 0;
    }

    private int extractResources() {
        // Runs before any path is computed, so an upgrade wipe of filesDir/dds forces the steps
        // below to extract again.
        cleanOldDataOnUpgrade();
        String dataHome = context.getFilesDir().getAbsolutePath() + "/dds/";
        Logger.logInfoObjects(LOG_TAG, "extractResource DataHome: " + dataHome);

        // get profile
        String profile_key = config.getConfig("PROFILE");
        if (!TextUtils.isEmpty(profile_key)) {
            String profile_path = config.getConfig("PROFILE_PATH");
            if (TextUtils.isEmpty(profile_path)) {
                profile_path = dataHome;
            }
            // Copies the asset named by PROFILE, with the ".profile" suffix passed to the helper,
            // into PROFILE_PATH, or into dataHome when PROFILE_PATH is empty.
            AssetsUtil.copyAssetFileToTarget(context, new File(profile_path), profile_key, ".profile");
        }

        // prepare duicore res.
        // If this is not first installation, and there is duicore data already
        // ready, check need unzip or not
        boolean useUnzipSleepFun = TextUtils.equals("true", config.getConfig("USE_UNZIP_SLEEP_FUN"));
        String duicoreZip = config.getConfig("DUICORE_ZIP");
        if (!TextUtils.isEmpty(duicoreZip)) {
            String compareResult = compareDuicoreMd5(dataHome, duicoreZip);
            Logger.logDebugObjects(LOG_TAG, "duicoreBuiltinResEffective = " + compareResult);

            // A mismatch deletes the data-side checksum, so the data directory no longer carries a
            // checksum that differs from the shipped one before needUnzip is asked.
            if (compareResult.equals("false")) {
                Logger.logInfoObjects(LOG_TAG, "delete md5 file : " + dataHome + "/" + duicoreZip + ".md5sum");
                //非最新版本，删除旧的md5文件
                FileUtils.deleteFile(dataHome + "/" + duicoreZip + ".md5sum");
            }

            // Starts at true so that if needUnzip throws, the later config update still treats the
            // resource as freshly extracted.
            boolean duicoreNeedUnzip = true;
            String duicoreHome;
            try {
                duicoreNeedUnzip = AssetsUtil.needUnzip(context, duicoreZip,
                        dataHome + "/duicore/", dataHome);
                boolean duicoreFileExist = AssetsUtil.isFileExist(dataHome
                        + "/duicore/res/version.json");

                Logger.logDebugObjects(LOG_TAG, "duicoreNeedUnzip = " + duicoreNeedUnzip + ", duicoreFileExist = " + duicoreFileExist);
                // Reuse needs both a "no unzip needed" answer and res/version.json on disk; a
                // missing marker file forces extraction even when checksums agree.
                if (!duicoreNeedUnzip && duicoreFileExist) {
                    Logger.logFatalObjects(LOG_TAG, "needn't unzip duicore");
                    duicoreHome = dataHome + "/duicore/";
                } else {
                    Logger.logFatalObjects(LOG_TAG, "need unzip duicore");
                    long availableStorage = getAvailableStorage();
                    // Low storage aborts the whole start with 4 before any extraction is tried;
                    // the custom zip is not processed in that case.
                    if (availableStorage < minimumStorage) {
                        return 4;
                    }
                    duicoreHome = AssetsUtil.extractZipWithMd5File(context, duicoreZip,
                            dataHome + "/duicore/", 52428800L, dataHome, useUnzipSleepFun);
                }

            } catch (IOException e) {
                AIJavaException.printException(e);
                duicoreHome = null;
                // Only this exact message turns into result 5; any other IOException leaves
                // duicoreHome null and falls through to the directory check, which then retries
                // the extraction.
                if (TextUtils.equals(e.getMessage(), "md5sum file not exist")) {
                    return 5;
                }
            }

            //检查zip解压后的目录，如果目录下没有文件则再次保证解压
            if(zipExceptionProcessor.checkFilePathNeedUpdate(duicoreZip,duicoreHome)){
                duicoreHome = AssetsUtil.extractZipWithMd5File(context, duicoreZip,
                        dataHome + "/duicore/", 52428800L, dataHome, useUnzipSleepFun);
                if(zipExceptionProcessor.checkFilePathNeedUpdate(duicoreZip,duicoreHome)){
                    //如果第二次保证解压后，还是没有内容或目录， 则不进行初始化，后续流程也处理不了
                    throw new RuntimeException("check duicore res error...");
                }
            }

            // Config is updated only after an actual extraction; on reuse DUICORE_HOME stays
            // unset. DUICORE_ZIP is rewritten from the asset name to its path under dataHome, e.g.
            // "duicore.zip" becomes dataHome + "/duicore.zip".
            if (!TextUtils.isEmpty(duicoreHome) && duicoreNeedUnzip) {
                config.addConfig("DUICORE_HOME", duicoreHome);
                config.addConfig("DUICORE_ZIP", dataHome + "/" + duicoreZip);
                config.addConfig("UPDATE_DUICORE_CONFIG", "true");
                Logger.logDebugObjects(LOG_TAG, "need to update builtin res duicore");
            }
            Logger.logDebugObjects(LOG_TAG, "duicoreHome : " + duicoreHome);
        }

        // prepare custom res
        String customZip = config.getConfig("CUSTOM_ZIP");
        if (!TextUtils.isEmpty(customZip)) {
            // custom zip res exist, check md5
            String compareResult = compareCustomMd5(dataHome, customZip);
            Logger.logDebugObjects(LOG_TAG, "customBuiltinResEffective = " + compareResult);

            if (compareResult.equals("false")) {
                Logger.logInfoObjects(LOG_TAG, "delete md5 file : " + dataHome + "/" + customZip + ".md5sum");
                //非最新版本，删除旧的md5文件
                FileUtils.deleteFile(dataHome + "/" + customZip + ".md5sum");
            }

            boolean customNeedUnzip = true;
            String customHome;
            try {
                customNeedUnzip = AssetsUtil.needUnzip(context, customZip,
                        dataHome + "/custom/", dataHome);
                boolean customFileExist = AssetsUtil.isFileExist(dataHome
                        + "/custom/product.cfg");
                Logger.logDebugObjects(LOG_TAG, "customNeedUnzip = " + customNeedUnzip + ", customFileExist = " + customFileExist);
                // Same reuse rule as for duicore, with product.cfg as the marker file. No storage
                // check and no retry happen for the custom zip.
                if (!customNeedUnzip && customFileExist) {
                    Logger.logFatalObjects(LOG_TAG, "needn't unzip custom");
                    customHome = dataHome + "/custom/";
                } else {
                    Logger.logFatalObjects(LOG_TAG, "need unzip custom");

                    customHome = AssetsUtil.extractZipWithMd5File(context, customZip,
                            dataHome + "/custom/", 52428800L, dataHome, useUnzipSleepFun);
                }
            } catch (IOException e) {
                AIJavaException.printException(e);
                customHome = null;
                if (TextUtils.equals(e.getMessage(), "md5sum file not exist")) {
                    return 5;
                }
            }

            // Both must hold: a non-empty home and an extraction that actually ran. A reused
            // directory leaves CUSTOM_HOME and UPDATE_CUSTOM_CONFIG untouched.
            if (!TextUtils.isEmpty(customHome) && customNeedUnzip) {
                config.addConfig("CUSTOM_HOME", customHome);

                config.addConfig("CUSTOM_ZIP", dataHome + "/" + customZip);
                config.addConfig("UPDATE_CUSTOM_CONFIG", "true");
                Logger.logDebugObjects(LOG_TAG, "need to update builtin res custom");
            }
            Logger.logDebugObjects(LOG_TAG, "customHome : " + customHome);
        }

        config.addConfig("DATA_HOME", dataHome);
        // CACHE_PATH and CACHE_SIZE are filled only when the caller gave no cache path. A
        // caller-supplied CACHE_PATH keeps whatever CACHE_SIZE the caller set, possibly none.
        if (TextUtils.isEmpty(config.getConfig("CACHE_PATH"))) {
            String cachePath = DeviceUtil.getExternalCacheBlocking(context, 3);
            if(TextUtils.isEmpty(cachePath)){
                Logger.logFatalObjects(LOG_TAG, "dds get external cache dir returns empty!");
            }
            // Stored even when empty; the fatal log above is the only signal of a missing external
            // cache directory.
            config.addConfig("CACHE_PATH", cachePath);
            config.addConfig("CACHE_SIZE", String.valueOf(getCacheSizeLimit()));
        }

        // set location cache limit
        if (TextUtils.isEmpty(config.getConfig("LOCATION_CACHE_LIMIT"))) {
            config.addConfig("LOCATION_CACHE_LIMIT", "1048576");// 1M
        }
        return 0;
    }

    private int extractResourcesFromCache() {
        cleanOldDataOnUpgrade();

        // dataHome ends with "/", so paths built here as dataHome + "/" + name contain a double
        // slash, while dataHome + "duicore" does not.
        String dataHome = context.getFilesDir().getAbsolutePath() + "/dds/";
        Logger.logInfoObjects(LOG_TAG, "extractResource2 DataHome: " + dataHome);

        // prepare duicore
        int result = prepareDuicoreFromCache(dataHome);

        // A non-zero result (4 or 5) stops the sequence early here; otherwise custom preparation
        // runs and its result is what this method returns.
        if (result != 0) {
            return result;
        }

        // prepare custom res
        result = prepareCustomFromCache(dataHome);

        if (result == 5) {
            return result;
        }

        // From here on the tail matches extractResources(): DATA_HOME is always set, and cache
        // settings are filled only when absent.
        config.addConfig("DATA_HOME", dataHome);

        if (TextUtils.isEmpty(config.getConfig("CACHE_PATH"))) {
            String cachePath = DeviceUtil.getExternalCacheBlocking(context, 3);
            if(TextUtils.isEmpty(cachePath)){
                Logger.logFatalObjects(LOG_TAG, "dds get external cache dir returns empty!");
            }
            config.addConfig("CACHE_PATH", cachePath);
            config.addConfig("CACHE_SIZE", String.valueOf(getCacheSizeLimit()));
        }

        // set location cache limit
        if (TextUtils.isEmpty(config.getConfig("LOCATION_CACHE_LIMIT"))) {
            config.addConfig("LOCATION_CACHE_LIMIT", "1048576");// 1M
        }

        return result;
    }

    private long getAvailableStorage() {
        // Reported by AssetsUtil in bytes, the same unit as minimumStorage and cacheSizeLimit.
        long availableStorage = AssetsUtil.getAvailableInternalMemorySize();
        Logger.logInfoObjects(LOG_TAG, "available space->" + String.valueOf(availableStorage));
        return availableStorage;
    }

    private long getCacheSizeLimit() {
        long availSize = getAvailableStorage();
        // Example: with 30 MiB free the result is 15 MiB; with 200 MiB free it is capped at
        // cacheSizeLimit, 50 MiB.
        if (availSize < cacheSizeLimit) {// 少于限制的时候,返回可用空间的一半
            return availSize / 2;
        }
        return cacheSizeLimit;
    }

    private int startNodes() {
        // Any exception thrown by a node's start() propagates and leaves later nodes in the list
        // unstarted.
        for (BaseNode node : nodes) {
            node.start();
        }
        return 0;
    }

    private int stopNodes() {
        for (BaseNode node : nodes) {
            Logger.logDebugObjects(LOG_TAG, "stop ==> " + node.getName());
            node.stop();
        }
        return 0;
    }

    public int start() {
        String duiCoreHome = config.getConfig("DUICORE_HOME");
        Logger.logDebugObjects(LOG_TAG, "start duiCoreHome = " + duiCoreHome);
        int result;
        // A configured DUICORE_HOME selects the path that honours caller-supplied locations and
        // the checkIntact marker; otherwise resources go to fixed subdirectories of dataHome.
        if (TextUtils.isEmpty(duiCoreHome)) {
            result = extractResources();
        } else {
            result = extractResourcesFromCache();
        }
        // Any non-zero result skips engine init and node start entirely and is returned unchanged
        // to the caller.
        if (result == 0) {
            initEngine();
            startNodes();
            result = 0;
        }
        return result;
    }

    private void registerModules() {
        // Each module is added only if its name is not registered yet, so repeated starts never
        // register duplicates in the NodeManager singleton.
        if (!NodeManager.getInstance().hasNode("socket")) {
            NodeManager.getInstance().addNode(new SocketNode());
        }
        if (!NodeManager.getInstance().hasNode("local_wakeup")) {
            NodeManager.getInstance().addNode(new LocalWakeupNode());
        }
        if (!NodeManager.getInstance().hasNode("increment_wakeup")) {
            NodeManager.getInstance().addNode(new IncrementWakeupNode());
        }
        if (!NodeManager.getInstance().hasNode("local_vad")) {
            NodeManager.getInstance().addNode(new LocalVadNode());
        }
        if (!NodeManager.getInstance().hasNode("local_renrilio")) {
            NodeManager.getInstance().addNode(new RenrilioNode());
        }
        if (!NodeManager.getInstance().hasNode("local_dortador")) {
            NodeManager.getInstance().addNode(new DortadorNode());
        }
        if (!NodeManager.getInstance().hasNode("local_tts")) {
            NodeManager.getInstance().addNode(new LocalTtsNode());
        }
        //dms模块
        if (!NodeManager.getInstance().hasNode("dms")) {
            NodeManager.getInstance().addNode(new DmsNode());
        }
        //协处理模块
        if (!NodeManager.getInstance().hasNode("co_processor")) {
            NodeManager.getInstance().addNode(new CoProcessorNode());
        }
        if (!NodeManager.getInstance().hasNode("local_h5")) {
            NodeManager.getInstance().addNode(new H5Node());
        }
        if (!NodeManager.getInstance().hasNode("local_voip")) {
            NodeManager.getInstance().addNode(new VoipNode());
        }
        if (!NodeManager.getInstance().hasNode("local_upload")) {
            NodeManager.getInstance().addNode(new LocalUploadNode());
        }
        if (!NodeManager.getInstance().hasNode("asr")) {
            NodeManager.getInstance().addNode(new AsrNode());
        }
        //全局唤醒
        if (!NodeManager.getInstance().hasNode("local_global_asr_wakeup")) {
            NodeManager.getInstance().addNode(new GlobalAsrWakeup());
        }
        if (!NodeManager.getInstance().hasNode("local_nlu")) {
            NodeManager.getInstance().addNode(new NluNode());
        }
        if (!NodeManager.getInstance().hasNode("local_grammar")) {
            NodeManager.getInstance().addNode(new GrammarNode());
        }
        if (!NodeManager.getInstance().hasNode("local_asr")) {
            NodeManager.getInstance().addNode(new LanveVelNode());
        }
    }

    public void stop() {
        // Nodes are stopped in insertion order and then dropped; NodeManager modules registered in
        // registerModules() are left in place.
        stopNodes();
        nodes.clear();
    }

    /**
     * 向文件中写入字符
     *
     * @param content 写入的字符串
     * @param debugFilePath 文件路径
     */
    private void writeTextFile(String content, String debugFilePath) {
        // Failures are only printed, so a checkIntact marker that cannot be written does not abort
        // start; the next start then reads no "true" flag and extracts again.
        try {
            FileIOUtils.writeFileFromString(debugFilePath, content);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    private int prepareCustomFromCache(String dataHome) {
        // Either value may be caller-supplied; when CUSTOM_HOME is empty the default dataHome +
        // "/custom" is used for the check, the extraction and the marker file.
        String customHome = config.getConfig("CUSTOM_HOME"); // unzipped data path
        String customZip = config.getConfig("CUSTOM_ZIP"); // zip path
        String customIntact = null;

        if (TextUtils.isEmpty(customHome)) {
            customHome = dataHome + "/custom";
        }
        boolean useUnzipSleepFun = TextUtils.equals("true", config.getConfig("USE_UNZIP_SLEEP_FUN"));
        Logger.logInfoObjects(LOG_TAG, "useUnzipSleepFun:"+useUnzipSleepFun);
        if (!TextUtils.isEmpty(customZip)) {// 内部资源有设置zip
            checkCustomMd5(dataHome, customZip);

            String isIntactFilePath = customHome + "/checkIntact";
            // The marker counts as set only if its content, with newlines removed, is exactly
            // "true".
            customIntact = readIntactFlag(isIntactFilePath);
            boolean customNeedUnzip = true;
            String customUnzipedHome = null;
            try {
                customNeedUnzip = AssetsUtil.needUnzip(context, customZip, customHome, dataHome);

                boolean customFileExist = AssetsUtil.isFileExist(customHome + "/product.cfg");
                Logger.logDebugObjects(LOG_TAG, "customNeedUnzip = " + customNeedUnzip + ", customFileExist = " + customFileExist);
                // Reuse needs three things: no unzip needed, an intact marker of "true", and
                // product.cfg present. Any missing one extracts again.
                if (!customNeedUnzip && "true".equals(customIntact) && customFileExist) {
                    Logger.logFatalObjects(LOG_TAG, "needn't unzip custom");
                    customUnzipedHome = customHome;

                } else {
                    Logger.logFatalObjects(LOG_TAG, "need unzip custom");
                    customUnzipedHome = AssetsUtil.extractZipWithMd5File(context, customZip, customHome, 52428800L, dataHome, useUnzipSleepFun);
                }
            } catch (IOException e) {
                AIJavaException.printException(e);
                customUnzipedHome = null;
                if (TextUtils.equals(e.getMessage(), "md5sum file not exist")) {
                    return 5;
                }
            }

            // The string "error" from extraction clears CUSTOM_HOME and marks no update, without
            // writing the marker.
            if (TextUtils.equals(customUnzipedHome, "error")) {
                config.addConfig("CUSTOM_HOME", null);
                config.addConfig("UPDATE_CUSTOM_CONFIG", "false");
            } else if (!TextUtils.isEmpty(customUnzipedHome) && customNeedUnzip || (!"true".equals(customIntact))) {
                config.addConfig("CUSTOM_HOME", customUnzipedHome);

                config.addConfig("CUSTOM_ZIP", dataHome + "/" + customZip);
                config.addConfig("UPDATE_CUSTOM_CONFIG", "true");
                writeTextFile("true", customHome + "/checkIntact");
                Logger.logDebugObjects(LOG_TAG, "need to update builtin res custom");
            }
            Logger.logDebugObjects(LOG_TAG, "customHome : " + customUnzipedHome);
        }
        // Returns 0 in every case except the md5sum-missing exception; a failed extraction is
        // reflected only in the config.
        return 0;
    }

    private int prepareDuicoreFromCache(String dataHome) {
        boolean useUnzipSleepFun = TextUtils.equals("true", config.getConfig("USE_UNZIP_SLEEP_FUN"));
        Logger.logInfoObjects(LOG_TAG, "DataHome: "+dataHome+",useUnzipSleepFun:"+useUnzipSleepFun);
        String duicoreZip = config.getConfig("DUICORE_ZIP"); // zip path
        // When empty, the default is dataHome + "duicore"; dataHome already ends with "/", so no
        // separator is added.
        String duicoreHome = config.getConfig("DUICORE_HOME");//setting path,like /sdcard/dds/duicore
        if (TextUtils.isEmpty(duicoreHome)) {
            duicoreHome = dataHome + "duicore";
        }

        if (!TextUtils.isEmpty(duicoreZip)) {
            String compareResult = compareDuicoreMd5(dataHome, duicoreZip);
            Logger.logDebugObjects(LOG_TAG, "duicoreBuiltinResEffective = " + compareResult);

            if (compareResult.equals("false")) {
                Logger.logInfoObjects(LOG_TAG, "delete md5 file : " + dataHome + "/" + duicoreZip + ".md5sum");
                //非最新版本，删除旧的md5文件
                FileUtils.deleteFile(dataHome + "/" + duicoreZip + ".md5sum");
            }

            // Keeps the configured or default home so the marker is always read from and written
            // to that directory, even when the retry below extracts into dataHome + "/duicore/".
            String duiCoreHomeCfgCopy = duicoreHome;

            String isIntactFilePath = duiCoreHomeCfgCopy + "/checkIntact";
            String checkIntactValue = readIntactFlag(isIntactFilePath);

            Logger.logDebugObjects(LOG_TAG, "duiCoreHomeCfg checkIntact: " + checkIntactValue);
            boolean duicoreNeedUnzip = true;
            String duicoreUnzipedHome = null;
            try {
                // Unlike extractResources(), this checks and extracts into the configured
                // duicoreHome instead of a fixed subdirectory of dataHome.
                duicoreNeedUnzip = AssetsUtil.needUnzip(context, duicoreZip,
                        duicoreHome, dataHome);

                boolean duicoreFileExist = AssetsUtil.isFileExist(duicoreHome
                        + "/res/version.json");
                Logger.logDebugObjects(LOG_TAG, "duicoreNeedUnzip = " + duicoreNeedUnzip + ", duicoreFileExist = " + duicoreFileExist);
                // Reuse requires no unzip needed, an intact marker of "true", and res/version.json
                // present; otherwise extraction runs after the storage check.
                if (!duicoreNeedUnzip && "true".equals(checkIntactValue)
                        && duicoreFileExist) {
                    Logger.logFatalObjects(LOG_TAG, "needn't unzip duicore");
                    duicoreUnzipedHome = duicoreHome;
                } else {
                    Logger.logFatalObjects(LOG_TAG, "need unzip duicore");

                    long availableStorage = getAvailableStorage();

                    if (availableStorage < minimumStorage) {
                        // Returns 4 here; extractResourcesFromCache() then stops before custom
                        // preparation and returns this result.
                        return 4;
                    }
                    duicoreUnzipedHome = AssetsUtil.extractZipWithMd5File(context, duicoreZip,
                            duicoreHome, 52428800L, dataHome, useUnzipSleepFun);
                    Logger.logWarnObjects(LOG_TAG,"cp dataHome:" + dataHome + ";duiCoreHomeCfg:" + duiCoreHomeCfgCopy);
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
                duicoreUnzipedHome = null;
                if (TextUtils.equals(e.getMessage(), "md5sum file not exist")) {
                    return 5;
                }
            }

            //检查zip解压后的目录，如果目录下没有文件则再次保证解压
            if(zipExceptionProcessor.checkFilePathNeedUpdate(duicoreZip,duicoreUnzipedHome)){
                duicoreUnzipedHome = AssetsUtil.extractZipWithMd5File(context, duicoreZip,
                        dataHome + "/duicore/", 52428800L, dataHome, useUnzipSleepFun);
                if(zipExceptionProcessor.checkFilePathNeedUpdate(duicoreZip,duicoreUnzipedHome)){
                     //如果第二次保证解压后，还是没有内容或目录， 则不进行初始化，后续流程也处理不了
                     throw new RuntimeException("check duicore res error...");
                 }

            }
            // "error" from extraction clears DUICORE_HOME and sets UPDATE_DUICORE_CONFIG to
            // "false", with no marker written.
            if (TextUtils.equals(duicoreUnzipedHome, "error")) {
                config.addConfig("DUICORE_HOME", null);
                config.addConfig("UPDATE_DUICORE_CONFIG", "false");
            } else if (!TextUtils.isEmpty(duicoreUnzipedHome) && duicoreNeedUnzip
                    || (!"true".equals(checkIntactValue))) {
                config.addConfig("DUICORE_HOME", duicoreUnzipedHome);

                config.addConfig("DUICORE_ZIP", dataHome + "/" + duicoreZip);
                config.addConfig("UPDATE_DUICORE_CONFIG", "true");

                writeTextFile("true", duiCoreHomeCfgCopy + "/checkIntact");
                Logger.logDebugObjects(LOG_TAG, "need to update builtin res duicore");
            }
            Logger.logDebugObjects(LOG_TAG, "duicoreHome : " + duicoreUnzipedHome);
        }
        return 0;
    }

    private void checkCustomMd5(String dataHome, String customZip) {
        // Mirrors the inline duicore check: when the data-side and asset checksums differ or
        // either is unreadable, the data-side checksum file is deleted.
        String compareResult = compareCustomMd5(dataHome, customZip);
        Logger.logDebugObjects(LOG_TAG, "customBuiltinResEffective = " + compareResult);

        if (compareResult.equals("false")) {
            Logger.logInfoObjects(LOG_TAG, "delete md5 file : " + dataHome + "/" + customZip + ".md5sum");
            //非最新版本，删除旧的md5文件
            FileUtils.deleteFile(dataHome + "/" + customZip + ".md5sum");
        }
    }

    private String readIntactFlag(String EffectiveFilePath){
        String readStr = null;
        try {
            Logger.logDebugObjects(LOG_TAG, "readIntactFlag path = " + EffectiveFilePath);

            // Any exception during the read or the newline removal returns null, which callers
            // treat as "not intact". Stripping "\n" lets a file containing "true\n" compare equal
            // to "true".
            String msg = FileIOUtils.readFile2String(EffectiveFilePath);
            readStr = msg.replace("\n", "");

            Logger.logDebugObjects(LOG_TAG, "isIntact = " + readStr);
        }catch (Exception e){
            return null;
        }
        return readStr;
    }
}
