/*
 * Runs a resource update for two packages, a core package and a custom package: a server check,
 * then download, optional binary patching and extraction. start() resets the shared UpdateState
 * and gathers identifiers, install paths and current versions. UpdateWorker then sends an
 * asynchronous check request, and its callbacks come back in through the static accessors,
 * triggerDownload and triggerApplyUpdate. applyUpdate patches first and extracts second, saves the
 * new paths in the local key store and reports the result on the bus through UpdateCallback. The
 * running flag keeps start() from launching a second cycle until handleError or handleSuccess
 * clears it.
 */
package app.update;

import android.text.TextUtils;

import app.bus2.Logger;
import app.auth.engine.AuthProxy;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.http.AIHttpClient;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.kernel.AIUtlis;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.CheckUpdateResultBean;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.AuthTopicUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateProxy {
    public static final String TAG = LogTags.withAuthTag(UpdateProxy.class.getSimpleName());

    /**
     * All helpers share this proxy's state; callback owns the retry counter, so the count survives
     * the start() calls that a retry makes.
     */
    public UpdateProxy.UpdateCallback callback = new UpdateProxy.UpdateCallback();
    public UpdateProxy.UpdateState state = new UpdateProxy.UpdateState();
    public UpdateProxy.UpdateWorker worker = new UpdateProxy.UpdateWorker();
    /**
     * Two delete queues shared by every step: paths to remove after a successful update, and paths
     * to remove when a run is abandoned.
     */
    public UpdateProxy.FileCleanList cleanList = new UpdateProxy.FileCleanList();
    /**
     * Byte count put into the metadata that prepareDownload builds; downloadPackage passes it to
     * the download callback as the package size.
     */
    public static final long PACKAGE_SIZE = 55603572L;

    /**
     * Set to true only after prepare succeeds, and cleared by handleError or handleSuccess; while
     * it is true, start() returns without doing anything.
     */
    public boolean running = false;
    /**
     * Matches an optional http or https scheme plus a dotted host name at the start of a URL. A
     * host with no dot does not match, and a port or path after the host is left in place.
     */
    public String URL_PATTERN = "^(http(s)?:\\/\\/)?[-a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+";

    /**
     * Set by setBusClient; UpdateCallback publishes every final result through it, so it must be
     * set before a run finishes.
     */
    public BusClient busClient;

    public UpdateProxy() {
    }

    public String describeState() {
        return this.state.toString();
    }

    /**
     * Deletes every path recorded as unfinished (downloaded zips, applied patches, extraction
     * targets) and empties that list; pending paths are left alone.
     */
    public void clearUnfinished() {
        this.cleanList.cleanUnfinished();
    }

    /**
     * The per-run parameters are rebuilt before prepare(), so download URLs and metadata from an
     * earlier run cannot leak into a new check. If prepare() fails, running stays false, and
     * prepare may already have reported an error that itself called start() again.
     */
    public void start() {
        if (!this.running) {
            Logger.logInfoObjects(TAG, "start ...");
            this.state.resetParams();
            if (this.state.prepare()) {
                this.running = true;
                this.startWorker();
            }

        }
    }

    private void startWorker() {
        this.worker.requestUpdateCheck();
    }

    /**
     * Maps error ids to messages and turns each failure into either a retry or a final bus
     * notification.
     */
    class UpdateCallback {
        public Map<String, String> errorMessages = new HashMap<>();
        /**
         * Counts retries of the current failing run; it goes back to 0 only when a final failure
         * is published.
         */
        public int retryCount = 0;

        public UpdateCallback() {
            this.errorMessages.put("070301", "can not auth by server");
            this.errorMessages.put("070302", "json decode failed");
            this.errorMessages.put("070303", "no new version found");
            this.errorMessages.put("070304", "need to upgrade sdk");
            this.errorMessages.put("070305", "network abnormal, can not connect to resouce server");
            this.errorMessages.put("070306", "Content-Type not zip");
            this.errorMessages.put("070307", "patch apply failed");
            this.errorMessages.put("070308", "backup zip not exist");
            this.errorMessages.put("070309", "extract zip file failed");
            this.errorMessages.put("070310", "Invalid product id");
            this.errorMessages.put("070311", "Invalid dds protocol version");
            this.errorMessages.put("070312", "Invalid user id");
            this.errorMessages.put("070313", "Invalid device id");
            this.errorMessages.put("070314", "Invalid result");
            this.errorMessages.put("070315", "Invalid alias key");
            this.errorMessages.put("070316", "resource not found");
            this.errorMessages.put("070317", "download checksum failed");
            this.errorMessages.put("070318", "Invalid access token");
            this.errorMessages.put("070319", "upgrade product resource");
            this.errorMessages.put("070320", "have not enough storage, need 200MB space at least");
            this.errorMessages.put("070321", "io exception, please retry");
        }

        /**
         * Clears running first so the retry path can re-enter start(). Example: a patch failure
         * (070307) with retryCount 0 logs, sets retryCount to 1 and restarts. The fourth failure
         * in a row finds retryCount 3, resets it to 0 and publishes "failed" with the id and its
         * message.
         */
        public void handleError(String errId) {
            Logger.logDebugObjects(UpdateProxy.TAG, "handleError = ", errId);
            UpdateProxy.this.running = false;
            // These four ids (no new version, product resource upgrade, SDK upgrade needed, not
            // enough storage) are never retried and go straight to the final notification.
            if (!TextUtils.equals("070303", errId) && !TextUtils.equals("070319", errId) && !TextUtils.equals("070304", errId) && !TextUtils.equals("070320", errId)) {
                if (this.retryCount < 3) {
                    Logger.logInfoObjects(UpdateProxy.TAG, "update failed, errId = ", errId, ", errMsg = ", this.errorMessages.get(errId));
                    ++this.retryCount;
                    UpdateProxy.this.start();
                    return;
                }
            }
            this.retryCount = 0;
            AuthTopicUtil.publishUpdateFinish(UpdateProxy.this.busClient, "failed", errId, this.errorMessages.get(errId), "");
        }

        /**
         * Publishes "success" with the type that applyUpdate computed ("all", "duicore", "custom"
         * or empty); retryCount is not touched here.
         */
        public void handleSuccess(String versionType) {
            UpdateProxy.this.running = false;
            AuthTopicUtil.publishUpdateFinish(UpdateProxy.this.busClient, "success", "", "", versionType);
        }
    }

    /**
     * Per-proxy snapshot of identity, server and path settings, plus the two ResourceParams that
     * the worker fills during a run.
     */
    class UpdateState {
        public String productId;
        public String deviceId;
        public String deviceName;
        public String userId;
        public String aliasKey;
        public String ddsProtocolVersionCode;
        public String resourceServer;
        public String accessToken;
        public String currentResProductId;
        /**
         * 209715200 is 200 × 1024 × 1024 bytes. It is the default used when the stored value is
         * missing or not a number, and matches the 200MB minimum named by error 070320.
         */
        public long availableStorage = 209715200L;
        public UpdateProxy.ResourceParams duicoreParams = new UpdateProxy.ResourceParams();
        public UpdateProxy.ResourceParams customParams = new UpdateProxy.ResourceParams();
        public String userDefinedDuicoreHome;
        public String userDefinedDuicoreBackupZip;
        public String userDefinedCustomHome;
        public String userDefinedCustomBackupZip;

        /**
         * Product, device, user, alias key, protocol version and resource server are read from
         * PlayerConfig only here. prepare() does not see later config changes to them; it re-reads
         * only the access token, device name, storage and resource paths on each run.
         */
        public UpdateState() {
            this.productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            this.deviceId = PlayerConfig.getInstance().getStringConfig("DEVICE_ID");
            this.userId = PlayerConfig.getInstance().getStringConfig("USER_ID");
            this.aliasKey = PlayerConfig.getInstance().getStringConfig("ALIAS_KEY");
            this.ddsProtocolVersionCode = PlayerConfig.getInstance().getStringConfig("DDS_PROTOCOL_VERSION_CODE");
            this.resourceServer = PlayerConfig.getInstance().getStringConfig("RESOURCE_SERVER");
            // Falls back to a fixed update endpoint when no RESOURCE_SERVER is configured.
            if (TextUtils.isEmpty(this.resourceServer)) {
                this.resourceServer = "https://res.download.dui.ai/res/v2/update";
            }

        }

        /**
         * Replaces both metadata objects with empty beans rather than null, so later getVersion()
         * calls always have a bean. Home and backup paths are left as they were; prepare()
         * replaces them only when it finds the directory.
         */
        private void resetParams() {
            Logger.logDebugObjects(UpdateProxy.TAG, "clean");
            this.duicoreParams.downloadUrl = null;
            this.duicoreParams.changeLogs = null;
            this.duicoreParams.metaData = new CheckUpdateResultBean.ResultBean.MetaDataBean();
            this.customParams.downloadUrl = null;
            this.customParams.changeLogs = null;
            this.customParams.metaData = new CheckUpdateResultBean.ResultBean.MetaDataBean();
            this.currentResProductId = null;
        }

        /**
         * Returns false without reporting anything when USE_UPDATE is off. A missing product id,
         * protocol version or alias key reports 070310, 070311 or 070315 through handleError,
         * which may retry by calling start().
         */
        private boolean prepare() {
            Logger.logInfoObjects(UpdateProxy.TAG, "prepare start...");
            if (!PlayerConfig.getInstance().getBooleanConfig("USE_UPDATE")) {
                Logger.logInfoObjects(UpdateProxy.TAG, "USE_UPDATE is false, return...");
                return false;
            } else {
                // An access token in the local key store takes precedence over the configured
                // ACCESS_TOKEN.
                this.accessToken = LocalKeysStore.getInstance().getString("/local_keys/auth/access_token");
                if (TextUtils.isEmpty(this.accessToken)) {
                    this.accessToken = PlayerConfig.getInstance().getStringConfig("ACCESS_TOKEN");
                }

                if (TextUtils.isEmpty(this.productId)) {
                    UpdateProxy.this.callback.handleError("070310");
                    return false;
                }

                if (TextUtils.isEmpty(this.ddsProtocolVersionCode)) {
                    UpdateProxy.this.callback.handleError("070311");
                    return false;
                }

                if (TextUtils.isEmpty(this.aliasKey)) {
                    UpdateProxy.this.callback.handleError("070315");
                    return false;
                }

                // Both fields take the device name from AuthProxy, which replaces the DEVICE_ID
                // read in the constructor.
                this.deviceId = AuthProxy.getInstance().getDeviceName();
                this.deviceName = AuthProxy.getInstance().getDeviceName();
                this.prepareDuicore();
                this.prepareCustom();
                // Storage is stored as a decimal string; an empty or unparsable value falls back
                // to the 200 MiB default.
                String storage = LocalKeysStore.getInstance().getString("/local_keys/available_storage");

                try {
                    if (!TextUtils.isEmpty(storage)) {
                        this.availableStorage = Long.parseLong(storage);
                    } else {
                        this.availableStorage = 209715200L;
                    }
                } catch (NumberFormatException e) {
                    this.availableStorage = 209715200L;
                }

                // extractPackage compares against these user-defined homes and zips, and never
                // queues a path equal to one of them for deletion after an update.
                this.userDefinedDuicoreHome = LocalKeysStore.getInstance().getString("/local_keys/user_defined_duicore_home");
                this.userDefinedDuicoreBackupZip = PlayerConfig.getInstance().getStringConfig("DUICORE_BACKUP_ZIP_USER_DEFINED");
                this.userDefinedCustomHome = LocalKeysStore.getInstance().getString("/local_keys/user_defined_custom_home");
                this.userDefinedCustomBackupZip = PlayerConfig.getInstance().getStringConfig("CUSTOM_BACKUP_ZIP_USER_DEFINED");
                Logger.logDebugObjects(UpdateProxy.TAG, "prepare success = " + this.toString());
                return true;
            }
        }

        /**
         * Looks for the custom home in the local key store, then in CUSTOM_HOME, then at the data
         * path "custom". Home, backup zip and metadata are set only if that directory exists;
         * otherwise customParams keeps its earlier home and the empty metadata from resetParams.
         */
        private void prepareCustom() {
            String customHome = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
            if (TextUtils.isEmpty(customHome)) {
                customHome = PlayerConfig.getInstance().getStringConfig("CUSTOM_HOME");
            }

            if (TextUtils.isEmpty(customHome)) {
                customHome = PlayerConfig.getInstance().getDataPath("custom");
            }

            if (FileUtils.isDir(customHome)) {
                this.customParams.home = customHome;
                String customBackupZipPath = LocalKeysStore.getInstance().getString("/local_keys/custom_backup_zip_path");
                if (TextUtils.isEmpty(customBackupZipPath)) {
                    customBackupZipPath = PlayerConfig.getInstance().getStringConfig("CUSTOM_BACKUP_ZIP_USER_DEFINED");
                }

                if (TextUtils.isEmpty(customBackupZipPath)) {
                    customBackupZipPath = PlayerConfig.getInstance().getDataPath("custom.zip");
                }

                this.customParams.backupZipPath = customBackupZipPath;
                this.readCustomMetaData();
            }

            Logger.logInfoObjects(UpdateProxy.TAG, "prepareCustom customParams = " + this.customParams.toString());
        }

        /**
         * Uses the same lookup chain as prepareCustom for the core package: stored key, then
         * DUICORE_HOME, then the data path "duicore". The backup zip is resolved the same way, and
         * the metadata comes from hybrid.cfg.
         */
        private void prepareDuicore() {
            String duicoreHome = LocalKeysStore.getInstance().getString("/local_keys/duicore_home");
            if (TextUtils.isEmpty(duicoreHome)) {
                duicoreHome = PlayerConfig.getInstance().getStringConfig("DUICORE_HOME");
            }

            if (TextUtils.isEmpty(duicoreHome)) {
                duicoreHome = PlayerConfig.getInstance().getDataPath("duicore");
            }

            if (FileUtils.isDir(duicoreHome)) {
                this.duicoreParams.home = duicoreHome;
                String duicoreBackupZipPath = LocalKeysStore.getInstance().getString("/local_keys/duicore_backup_zip_path");
                if (TextUtils.isEmpty(duicoreBackupZipPath)) {
                    duicoreBackupZipPath = PlayerConfig.getInstance().getStringConfig("DUICORE_BACKUP_ZIP_USER_DEFINED");
                }

                if (TextUtils.isEmpty(duicoreBackupZipPath)) {
                    duicoreBackupZipPath = PlayerConfig.getInstance().getDataPath("duicore.zip");
                }

                this.duicoreParams.backupZipPath = duicoreBackupZipPath;
                this.readDuicoreMetaData();
            }

            Logger.logInfoObjects(UpdateProxy.TAG, "prepareDuicore duicoreParams = " + this.duicoreParams.toString());
        }

        /**
         * If product.cfg names a product id other than the configured one, the method returns
         * before reading meta-data.info, and customParams.metaData stays empty.
         * currentResProductId also decides whether buildCheckUrl sends coreVersion: without
         * product.cfg it stays null and coreVersion is never appended.
         */
        private void readCustomMetaData() {
            try {
                Logger.logDebugObjects(UpdateProxy.TAG, "readCustomMetaData", "customParams.home", this.customParams.home);
                String metaData = FileIOUtils.readFile2String(this.customParams.home + "/product.cfg");
                if (!TextUtils.isEmpty(metaData)) {
                    JSONObject jsonObject = new JSONObject(metaData);
                    if (jsonObject.has("product_Id")) {
                        this.currentResProductId = jsonObject.getString("product_Id");
                        if (!TextUtils.equals(this.currentResProductId, this.productId)) {
                            Logger.logFatalObjects(UpdateProxy.TAG, "productId changed, invalid hybrid");
                            return;
                        }
                    }
                }

                metaData = FileIOUtils.readFile2String(this.customParams.home + "/meta-data.info");
                Logger.logDebugObjects(UpdateProxy.TAG, "readCustomMetaData", "metaData", metaData);
                if (!TextUtils.isEmpty(metaData)) {
                    this.customParams.metaData = this.parseMetaData(metaData);
                    Logger.logDebugObjects(UpdateProxy.TAG, "customParams.metaData", this.customParams.metaData == null);
                    String version = this.customParams.metaData.getVersion();
                    if (!TextUtils.isEmpty(version)) {
                        Logger.logDebugObjects(UpdateProxy.TAG, "readCustomMetaData", "version", version);
                        // The installed custom version is copied into the upload productVersion
                        // key on every prepare, not only after an update.
                        LocalKeysStore.getInstance().saveKey("/local_keys/upload/productVersion", version);
                    }
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }

        }

        /**
         * Any read or parse failure leaves the empty bean that resetParams put in place.
         */
        private void readDuicoreMetaData() {
            try {
                String metaData = FileIOUtils.readFile2String(this.duicoreParams.home + "/hybrid.cfg");
                if (!TextUtils.isEmpty(metaData)) {
                    this.duicoreParams.metaData = this.parseMetaData(metaData);
                }
            } catch (Exception e) {
            }

        }

        /**
         * Never returns null: a RuntimeException or a null result from the Gson helper yields an
         * empty bean, so callers can use its getters directly.
         */
        private CheckUpdateResultBean.ResultBean.MetaDataBean parseMetaData(String metaData) {
            CheckUpdateResultBean.ResultBean.MetaDataBean metaDataBean = null;
            try {
                metaDataBean = (CheckUpdateResultBean.ResultBean.MetaDataBean) AIGsonUtil.getInstance().jsonToBean(metaData, CheckUpdateResultBean.ResultBean.MetaDataBean.class);
            } catch (RuntimeException e) {
            }

            return metaDataBean == null ? new CheckUpdateResultBean.ResultBean.MetaDataBean() : metaDataBean;
        }

        /**
         * Joins every field, both ResourceParams included, for debug logs; a null or empty token
         * is printed as it is.
         */
        public String toString() {
            // the access token is masked so it does not end up in logs
            return "{productId='" + this.productId + '\'' + ", deviceId='" + this.deviceId + '\'' + ", deviceName='" + this.deviceName + '\'' + ", userId='" + this.userId + '\'' + ", aliasKey='" + this.aliasKey + '\'' + ", ddsProtocolVersionCode='" + this.ddsProtocolVersionCode + '\'' + ", resourceServer='" + this.resourceServer + '\'' + ", accessToken='" + (TextUtils.isEmpty(this.accessToken) ? this.accessToken : "***") + '\'' + ", currentResProductId='" + this.currentResProductId + '\'' + ", availableStorage=" + this.availableStorage + ", userDefinedDuicoreHome='" + this.userDefinedDuicoreHome + '\'' + ", userDefinedDuicoreBackupZip='" + this.userDefinedDuicoreBackupZip + '\'' + ", userDefinedCustomHome='" + this.userDefinedCustomHome + '\'' + ", userDefinedCustomBackupZip='" + this.userDefinedCustomBackupZip + '\'' + ", duicoreParams=" + this.duicoreParams + ", customParams=" + this.customParams + '}';
        }
    }

    /**
     * pendingPaths are removed after a successful update (old homes, old backup zips, applied
     * patches). unfinishedPaths hold files this run created, which are removed only when a run is
     * abandoned through clearUnfinished.
     */
    private class FileCleanList {
        public List<String> pendingPaths;
        public List<String> unfinishedPaths;

        public FileCleanList() {
            this.pendingPaths = new ArrayList();
            this.unfinishedPaths = new ArrayList();
        }

        public void addPending(String path) {
            this.pendingPaths.add(path);
        }

        public void addUnfinished(String path) {
            this.unfinishedPaths.add(path);
        }

        public void clearAll() {
            this.pendingPaths.clear();
            this.unfinishedPaths.clear();
        }

        public void cleanPending() {
            for (String pendingPath : this.pendingPaths) {
                Logger.logInfoObjects(UpdateProxy.TAG, "cleanList dele -> ", pendingPath);
                // Any path that is not a regular file is removed as a directory. The result is
                // only logged, and the list is emptied whether or not the deletions succeeded.
                boolean result = FileUtils.isFile(pendingPath) ? FileUtils.deleteFile(pendingPath) : FileUtils.deleteDir(pendingPath);
                Logger.logInfoObjects(UpdateProxy.TAG, "cleanList dele success = ", result);
            }

            this.pendingPaths.clear();
        }

        public void cleanUnfinished() {
            for (String unfinishedPath : this.unfinishedPaths) {
                Logger.logInfoObjects(UpdateProxy.TAG, "notFinishedCleanList dele -> ", unfinishedPath);
                boolean result = FileUtils.isFile(unfinishedPath) ? FileUtils.deleteFile(unfinishedPath) : FileUtils.deleteDir(unfinishedPath);
                Logger.logInfoObjects(UpdateProxy.TAG, "notFinishedCleanList dele success = ", result);
            }

            this.unfinishedPaths.clear();
        }
    }

    /**
     * Compares the installed core version with DDS_SDK_VERSION. Example: stored "1.2" and SDK
     * "1.3" builds a full core download from "1.3" and returns true. A missing stored version also
     * triggers the download, while equal values, or any exception, return false.
     */
    private boolean needsUpdate() {
        try {
            String duicoreVersion = LocalKeysConfig.getDuicoreVersion();
            Logger.logDebugObjects(TAG, "duicoreVersion = ", duicoreVersion);
            String sdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");
            Logger.logDebugObjects(TAG, "sdkVersion = ", sdkVersion);
            if (TextUtils.isEmpty(duicoreVersion)) {
                this.prepareDownload(sdkVersion);
                return true;
            } else if (!TextUtils.equals(sdkVersion, duicoreVersion)) {
                this.prepareDownload(sdkVersion);
                return true;
            } else {
                Logger.logDebugObjects(TAG, "checkDuicore failed, no new version...");
                return false;
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
            return false;
        }
    }

    private void prepareDownload(String sdkVersion) {
        // The URL path embeds the SDK version with a "V" prefix and ends in a fixed zip name.
        String downUrl = "https://quavador-dui.oss-cn-shanghai.aliyuncs.com/production/dds/android_java/" + "V" + sdkVersion + "/" + "duicore.zip";
        Logger.logDebugObjects(TAG, "downUrl = ", downUrl);

        this.state.duicoreParams.downloadUrl = downUrl;
        // The change log is a fixed text prefix followed by the SDK version.
        this.state.duicoreParams.changeLogs = StringUtils.concat("更新版本到", sdkVersion);

        // packageType "full" makes applyPatch skip patching, and the fixed version "1" ends up in
        // both the downloaded file name and the extraction directory name.
        String metaDataStr = JsonUtils.newBuilder().put("packageSize", PACKAGE_SIZE).put("platform", "android").put("packageType", "full").put("version", "1").build().toString();

        Logger.logDebugObjects(TAG, "metaDataStr = ", metaDataStr);

        // Built through parseMetaData, so the bean comes from the same Gson mapping as the
        // metadata files.
        this.state.duicoreParams.metaData = this.state.parseMetaData(metaDataStr);
        // Sets only the core flag. requestUpdateCheck resets both flags, so this call has to
        // happen after the check has started.
        this.worker.duicoreNeedsUpdate = true;
    }

    /**
     * Returns the URL unchanged when CUSTOM_DOWNLOAD_HOST is empty. Otherwise the scheme and host
     * prefix matched by URL_PATTERN is replaced by the configured value, so a URL ending in
     * "/pkg.zip" keeps that path after the new host. replaceFirst treats "$" and backslash in the
     * replacement as special characters.
     */
    private String replaceHost(String url) {
        Logger.logDebugObjects(TAG, StringUtils.concat("getCustomHostUrl = ", url));
        String customHost = PlayerConfig.getInstance().getStringConfig("CUSTOM_DOWNLOAD_HOST", "");
        if (TextUtils.isEmpty(customHost)) {
            return url;
        } else {
            Pattern pattern = Pattern.compile(this.URL_PATTERN);
            Matcher matcher = pattern.matcher(url);
            String result = matcher.replaceFirst(customHost);
            Logger.logDebugObjects(TAG, StringUtils.concat("getCustomHostUrl result = ", result));
            return result;
        }
    }

    public void setBusClient(BusClient busClient) {
        this.busClient = busClient;
    }

    // Accessors for the worker's HTTP callbacks, which live in their own files.
    static UpdateCallback getCallback(UpdateProxy proxy) {
        return proxy.callback;
    }

    static UpdateState getState(UpdateProxy proxy) {
        return proxy.state;
    }

    static BusClient getBusClient(UpdateProxy proxy) {
        return proxy.busClient;
    }

    static String resolveHostUrl(UpdateProxy proxy, String url) {
        return proxy.replaceHost(url);
    }

    /**
     * Called from the check callback; requestUpdateCheck clears the core flag this sets, so
     * calling it before the check starts would lose that flag.
     */
    static boolean checkNeedsUpdate(UpdateProxy proxy) {
        return proxy.needsUpdate();
    }

    /**
     * Per-package paths for one run. home and backupZipPath describe the installed copy;
     * downloadedZipPath, patchPath and newZipPath are files made during the update;
     * extractTargetPath is where the new package is unpacked.
     */
    class ResourceParams {
        public CheckUpdateResultBean.ResultBean.MetaDataBean metaData;
        public String home;
        public String extractTargetPath;
        public String downloadedZipPath;
        public String patchPath;
        public String newZipPath;
        public String backupZipPath;
        public String downloadUrl;
        public String changeLogs;

        public ResourceParams() {
        }

        public String toString() {
            String data = this.metaData != null ? this.metaData.toString() : "null";
            return "{metaData='" + data + '\'' + ", home='" + this.home + '\'' + ", extractTargetPath='" + this.extractTargetPath + '\'' + ", downloadedZipPath='" + this.downloadedZipPath + '\'' + ", patchPath='" + this.patchPath + '\'' + ", backupZipPath='" + this.backupZipPath + '\'' + ", downloadUrl='" + this.downloadUrl + '\'' + ", changeLogs='" + this.changeLogs + '\'' + '}';
        }
    }

    /**
     * Runs the check, download and apply steps. The two flags record which packages the current
     * run updates, and they decide what applyPatches, extractResources and the success type cover.
     */
    class UpdateWorker {
        final UpdateProxy proxy = UpdateProxy.this;
        public boolean duicoreNeedsUpdate;
        public boolean customNeedsUpdate;

        public UpdateWorker() {
        }

        /**
         * Clears both flags before the asynchronous request, so flags from an earlier run cannot
         * carry over into this run's callback.
         */
        private void requestUpdateCheck() {
            Logger.logInfoObjects(UpdateProxy.TAG, "checkUpdate -> start...");
            String url = this.buildCheckUrl();
            this.duicoreNeedsUpdate = false;
            this.customNeedsUpdate = false;
            AIHttpClient.getInstance().getAsyncCall(url, null, new CheckUpdateCallback(this));
        }

        /**
         * Builds a GET query from the resource server and the stored identifiers, appending each
         * value exactly as stored. Any exception yields an empty string, because url is assigned
         * only after the builder completes. Example: product "P", protocol "2", user "U", alias
         * "A" and SDK "3.0" give
         * "?productId=P&ddsProtocol=2&userId=U&aliasKey=A&sdk_lang=java&sdkVersion=3.0" after the
         * server.
         */
        private String buildCheckUrl() {
            String url = "";

            try {
                String sdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");
                StringBuilder builder = new StringBuilder();
                builder.append(state.resourceServer);
                builder.append("?");
                builder.append("productId=");
                builder.append(state.productId);
                builder.append("&");
                builder.append("ddsProtocol=");
                builder.append(state.ddsProtocolVersionCode);
                builder.append("&");
                builder.append("userId=");
                builder.append(state.userId);
                builder.append("&");
                builder.append("aliasKey=");
                builder.append(state.aliasKey);
                builder.append("&");
                builder.append("sdk_lang=java");
                builder.append("&");
                builder.append("sdkVersion=");
                builder.append(sdkVersion);
                String operateType;
                String resourceVersion;
                // The token is appended only when non-empty, and deviceId only together with a
                // non-empty deviceName.
                if (!TextUtils.isEmpty(state.accessToken)) {
                    builder.append("&");
                    operateType = "accessToken=";
                    builder.append(operateType);
                    resourceVersion = state.accessToken;
                    builder.append(resourceVersion);
                }

                if (!TextUtils.isEmpty(state.deviceName)) {
                    builder.append("&");
                    operateType = "deviceName=";
                    builder.append(operateType);
                    resourceVersion = state.deviceName;
                    builder.append(resourceVersion);
                    builder.append("&");
                    builder.append("deviceId=");
                    builder.append(state.deviceId);
                }

                File customPackageFile = null;
                CheckUpdateResultBean.ResultBean.MetaDataBean customMetaDataBean = state.customParams.metaData;
                // resVersion is sent only when a custom backup zip file exists on disk, which is
                // the file a diff package is applied to in applyPatch.
                if (customMetaDataBean != null) {
                    String customVersion = state.customParams.metaData.getVersion();
                    if (!TextUtils.isEmpty(state.customParams.backupZipPath)) {
                        customPackageFile = new File(state.customParams.backupZipPath);
                    }

                    if (customPackageFile != null && customPackageFile.exists() && customPackageFile.isFile()) {
                        builder.append("&");
                        resourceVersion = "resVersion=";
                        builder.append(resourceVersion);
                        builder.append(customVersion);
                    }
                }

                CheckUpdateResultBean.ResultBean.MetaDataBean duicoreMetaDataBean = state.duicoreParams.metaData;
                if (duicoreMetaDataBean != null) {
                    String duicoreVersion = state.duicoreParams.metaData.getVersion();
                    // coreVersion also needs product.cfg to name the configured product, a
                    // non-empty core version and an existing core backup zip.
                    if (TextUtils.equals(state.currentResProductId, state.productId) && !TextUtils.isEmpty(duicoreVersion)) {
                        customPackageFile = null;
                        if (!TextUtils.isEmpty(state.duicoreParams.backupZipPath)) {
                            customPackageFile = new File(state.duicoreParams.backupZipPath);
                        }

                        if (customPackageFile != null && customPackageFile.exists() && customPackageFile.isFile()) {
                            builder.append("&");
                            resourceVersion = "coreVersion=";
                            builder.append(resourceVersion);
                            builder.append(duicoreVersion);
                        }
                    }
                }

                url = builder.toString();
                // the access token is masked so it does not end up in logs
                String loggedUrl = TextUtils.isEmpty(state.accessToken) ? url : url.replace(state.accessToken, "***");
                Logger.logInfoObjects(UpdateProxy.TAG, "checkUpdate -> Url = " + loggedUrl);
            } catch (Exception e) {
            }

            return url;
        }

        /**
         * Entry point for the check callback; transferredBefore and totalBytes go unchanged to the
         * progress listener.
         */
        void triggerDownload(ResourceParams params, String name, long transferredBefore, long totalBytes) {
            this.downloadPackage(params, name, transferredBefore, totalBytes);
        }

        /**
         * The metadata must already be filled in, because packageType and version choose the local
         * file name. Example: name "custom", version "5" and packageType "diff" give
         * "custom-5-patch.zip" in the data path; any other type gives "custom-5-full.zip".
         */
        private void downloadPackage(final ResourceParams params, String name, final long transferredBefore, final long totalBytes) {
            Logger.logInfoObjects(UpdateProxy.TAG, StringUtils.concat("downLoad -> begin to download ", name));
            String patchFileSuffix = "full";
            if (TextUtils.equals(params.metaData.getPackageType(), "diff")) {
                patchFileSuffix = "patch";
            }

            String fileNameSuffix = StringUtils.builder(name, "-").append(params.metaData.getVersion()).append("-").append(patchFileSuffix).append(".zip").toString();
            params.downloadedZipPath = PlayerConfig.getInstance().getDataPath(fileNameSuffix);
            // Registered as unfinished before any bytes arrive, so clearUnfinished can remove a
            // partial download; a file left by an earlier attempt is deleted first.
            cleanList.addUnfinished(params.downloadedZipPath);
            if (FileUtils.isFile(params.downloadedZipPath)) {
                FileUtils.deleteFile(params.downloadedZipPath);
            }

            // A one-element array so the progress listener can hold a value it can change between
            // calls.
            final double[] progressPercent = new double[]{0.0D};
            Logger.logInfoObjects(UpdateProxy.TAG, StringUtils.builder("downLoad -> ", name, " downloadedZipPath = ").append(params.downloadedZipPath).toString());
            long packageSize = params.metaData.getPackageSize();
            final DecimalFormat df = new DecimalFormat("0.00");

            DownloadCallback downloadCallback = new DownloadCallback(this, params, name, packageSize, totalBytes);
            DownloadProgressListener downloadProgressListener = new DownloadProgressListener(this, transferredBefore, totalBytes, progressPercent, df);
            Logger.logDebugObjects(TAG, "downloadUrl = ", params.downloadUrl);
            AIHttpClient.getInstance().getAsyncWithClient(params.downloadUrl, null, downloadCallback, downloadProgressListener);
        }

        void triggerApplyUpdate() {
            this.applyUpdate();
        }

        /**
         * All needed packages are patched before any is extracted, so a patch failure leaves the
         * installed resources untouched. Only when both steps succeed are the new files kept, the
         * old ones deleted and success published.
         */
        private void applyUpdate() {
            Logger.logInfoObjects(UpdateProxy.TAG, "dealUpdate -> start...");
            if (this.applyPatches()) {
                if (this.extractResources()) {
                    Logger.logInfoObjects(UpdateProxy.TAG, "dealUpdate -> clear not finished clean list");
                    // The new zips and directories are now the live resources, so the unfinished
                    // list is emptied without deleting anything. cleanPending then removes the
                    // replaced homes, backup zips and applied patches.
                    cleanList.unfinishedPaths.clear();
                    cleanList.cleanPending();
                    state.resetParams();
                    String updateType = "";
                    // Example: both flags set gives "all", only the custom flag gives "custom",
                    // and neither flag gives an empty type.
                    if (this.duicoreNeedsUpdate && this.customNeedsUpdate) {
                        updateType = "all";
                    } else if (this.duicoreNeedsUpdate) {
                        updateType = "duicore";
                    } else if (this.customNeedsUpdate) {
                        updateType = "custom";
                    }

                    callback.handleSuccess(updateType);
                    Logger.logInfoObjects(UpdateProxy.TAG, "update success...");
                }
            }
        }

        /**
         * Core is extracted before custom, and after each success its new home and backup zip are
         * saved under the keys that prepare() reads first on the next run. A failure reports
         * 070309 and stops, so if custom fails, the core update is already recorded.
         */
        private boolean extractResources() {
            if (this.duicoreNeedsUpdate) {
                Logger.logInfoObjects(UpdateProxy.TAG, "begin to extract duicore");
                if (!this.extractPackage(state.duicoreParams, true)) {
                    callback.handleError("070309");
                    return false;
                }

                Logger.logDebugObjects(UpdateProxy.TAG, "customDuicoreHome = ", state.duicoreParams.extractTargetPath);
                Logger.logDebugObjects(UpdateProxy.TAG, StringUtils.builder("LOCAL_KEY_DUICORE_BACKUP_ZIP_PATH = ").append(state.duicoreParams.newZipPath).toString());
                LocalKeysStore.getInstance().saveKey("/local_keys/duicore_home", state.duicoreParams.extractTargetPath);
                LocalKeysStore.getInstance().saveKey("/local_keys/duicore_backup_zip_path", state.duicoreParams.newZipPath);
                Logger.logInfoObjects(UpdateProxy.TAG, "extract duicore end");
            }

            if (this.customNeedsUpdate) {
                Logger.logInfoObjects(UpdateProxy.TAG, "begin to extract custom");
                String productVersion = state.customParams.metaData.getVersion();
                if (!this.extractPackage(state.customParams, false)) {
                    callback.handleError("070309");
                    return false;
                }

                Logger.logDebugObjects(UpdateProxy.TAG, StringUtils.concat("LOCAL_KEYS_UPLOAD_PRODUCT_VERSION = ", productVersion));
                Logger.logDebugObjects(UpdateProxy.TAG, StringUtils.builder("LOCAL_KEY_CUSTOM_HOME = ").append(state.customParams.extractTargetPath).toString());
                Logger.logDebugObjects(UpdateProxy.TAG, StringUtils.builder("LOCAL_KEY_CUSTOM_BACKUP_ZIP_PATH = ").append(state.customParams.newZipPath).toString());
                LocalKeysStore.getInstance().saveKey("/local_keys/upload/productVersion", productVersion);
                LocalKeysStore.getInstance().saveKey("/local_keys/custom_home", state.customParams.extractTargetPath);
                LocalKeysStore.getInstance().saveKey("/local_keys/custom_backup_zip_path", state.customParams.newZipPath);
                Logger.logInfoObjects(UpdateProxy.TAG, "extract custom end");
            }

            return true;
        }

        /**
         * Patches core and then custom. The first non-empty error id is reported through
         * handleError and ends the run, so a core failure leaves custom unpatched.
         */
        private boolean applyPatches() {
            String errorId;
            if (this.duicoreNeedsUpdate) {
                Logger.logInfoObjects(UpdateProxy.TAG, "begin to patch duicore");
                errorId = this.applyPatch(state.duicoreParams, true);
                Logger.logInfoObjects(UpdateProxy.TAG, "patch duicore end");
                if (!TextUtils.isEmpty(errorId)) {
                    callback.handleError(errorId);
                    return false;
                }
            }

            if (this.customNeedsUpdate) {
                Logger.logInfoObjects(UpdateProxy.TAG, "begin to patch custom");
                errorId = this.applyPatch(state.customParams, false);
                Logger.logInfoObjects(UpdateProxy.TAG, "patch custom end");
                if (!TextUtils.isEmpty(errorId)) {
                    callback.handleError(errorId);
                    return false;
                }
            }

            return true;
        }

        /**
         * Extracts into the configured DUICORE_HOME or CUSTOM_HOME when set, or else into a data
         * path named by kind and version, such as "duicore-1" for the built core download. Any
         * directory already at that path is deleted before unzipping.
         */
        private boolean extractPackage(ResourceParams params, boolean isDuicore) {
            String dataPath = "custom-";
            if (isDuicore) {
                dataPath = "duicore-";
            }

            String targetPath = "";
            if (isDuicore) {
                targetPath = PlayerConfig.getInstance().getStringConfig("DUICORE_HOME");
            } else {
                targetPath = PlayerConfig.getInstance().getStringConfig("CUSTOM_HOME");
            }

            if (TextUtils.isEmpty(targetPath)) {
                params.extractTargetPath = PlayerConfig.getInstance().getDataPath(StringUtils.builder(dataPath).append(params.metaData.getVersion()).toString());
            } else {
                params.extractTargetPath = targetPath;
            }

            // Queued as unfinished so that an abandoned run removes a half-extracted directory.
            cleanList.addUnfinished(params.extractTargetPath);
            if (FileUtils.isDir(params.extractTargetPath)) {
                // When the target is the current home, home and backup path are blanked. The later
                // pending entries then become empty strings instead of the rewritten directory and
                // the old backup zip.
                if (TextUtils.equals(params.home, params.extractTargetPath)) {
                    Logger.logWarnObjects(UpdateProxy.TAG, "It seems that you got a same version of the resouce package.");
                    params.backupZipPath = "";
                    params.home = "";
                } else {
                    Logger.logWarnObjects(UpdateProxy.TAG, "It seems that an error occured last time when extracting zip.");
                }

                FileUtils.deleteDir(params.extractTargetPath);
            }

            Logger.logDebugObjects(UpdateProxy.TAG, "extract start...");
            if (FileUtils.createOrExistsDir(params.extractTargetPath)) {
                Logger.logDebugObjects(UpdateProxy.TAG, "extract from ", params.newZipPath, " -> ", params.extractTargetPath);
                // doUnzip returns zero on success; any other result makes extractResources report
                // 070309.
                int result = AIUtlis.doUnzip(params.newZipPath, params.extractTargetPath);
                if (result != 0) {
                    Logger.logFatalObjects(UpdateProxy.TAG, "upzip failed ...");
                    return false;
                } else {
                    Logger.logDebugObjects(UpdateProxy.TAG, "extract end...");
                    // After extraction, the old home and old backup zip are queued for deletion
                    // unless they equal a user-defined home or zip. A user-defined value of either
                    // package protects the path for both packages.
                    if (!TextUtils.equals(params.home, state.userDefinedDuicoreHome) && !TextUtils.equals(params.home, state.userDefinedCustomHome)) {
                        cleanList.addPending(params.home);
                    }

                    if (!TextUtils.equals(params.backupZipPath, state.userDefinedCustomBackupZip) && !TextUtils.equals(params.backupZipPath, state.userDefinedDuicoreBackupZip)) {
                        cleanList.addPending(params.backupZipPath);
                    }

                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Returns an empty string on success or an error id. A full package is used as downloaded.
         * A diff package is applied to the installed backup zip to produce
         * "<kind>-<version>-full.zip" in the data path.
         */
        private String applyPatch(ResourceParams params, boolean isDuicore) {
            String errorId = "";
            if (!TextUtils.equals(params.metaData.getPackageType(), "diff")) {
                params.newZipPath = params.downloadedZipPath;
                Logger.logInfoObjects(UpdateProxy.TAG, "not diff patch , skip patch apply step. ", params.newZipPath);
                return errorId;
            } else {
                // The downloaded diff is queued as pending so that a successful update deletes it.
                params.patchPath = params.downloadedZipPath;
                cleanList.addPending(params.patchPath);
                StringBuilder builder = new StringBuilder();
                if (isDuicore) {
                    builder.append("duicore-");
                } else {
                    builder.append("custom-");
                }

                builder.append(params.metaData.getVersion()).append("-").append("full").append(".zip");
                params.newZipPath = PlayerConfig.getInstance().getDataPath(builder.toString());
                // Patching needs the previous full zip; if its path is empty or not a file, the
                // run fails with 070308.
                if (!TextUtils.isEmpty(params.backupZipPath) && FileUtils.isFile(params.backupZipPath)) {
                    Logger.logInfoObjects(UpdateProxy.TAG, "try apply patch. backupZipPath = ", params.backupZipPath, ", newZipPath = ", params.newZipPath, ", patchPath = ", params.patchPath);
                    // doPatch gets the old zip, the output path and the patch, and returns zero on
                    // success; any other result gives 070307.
                    int result = AIUtlis.doPatch(params.backupZipPath, params.newZipPath, params.patchPath);
                    if (result != 0) {
                        Logger.logFatalObjects(UpdateProxy.TAG, "bspatch error...");
                        errorId = "070307";
                    } else {
                        // The patch is also registered as unfinished, so an abandoned run deletes
                        // it through clearUnfinished as well.
                        cleanList.addUnfinished(params.patchPath);
                    }
                } else {
                    // For the custom package, the installed meta-data.info joins the pending
                    // deletions.
                    if (!isDuicore) {
                        cleanList.addPending(params.home + "/meta-data.info");
                    }

                    errorId = "070308";
                }

                return errorId;
            }
        }
    }
}
