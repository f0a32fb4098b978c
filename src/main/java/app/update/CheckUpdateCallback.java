/*
 * Handles the HTTP response of an update check for an UpdateWorker. It parses the body into
 * CheckUpdateResultBean, stores the download URL, change logs and metadata for the custom and
 * duicore packages in the proxy state, and sets the worker's needs-update flags. Any error ID is
 * reported through the proxy callback and ends processing. Otherwise it checks free storage,
 * publishes a sticky update-found message, and starts downloading either duicore first or custom
 * alone. Every failure path ends in a single reportResult call.
 */
package app.update;

import android.text.TextUtils;
import android.util.Log;

import app.bus2.Logger;
import app.http.EmptyHttpCallback;
import app.update.UpdateProxy.UpdateWorker;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.CheckUpdateResultBean;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.UpdateTopicUtil;

import java.util.List;

import org.json.JSONObject;

public class CheckUpdateCallback extends EmptyHttpCallback {

    public final UpdateWorker updater;

    public CheckUpdateCallback(UpdateWorker updater) {
        super();
        this.updater = updater;
    }

    @Override
    public void onData(byte[] data, int size) {
        if (data != null) {
            // The bytes are decoded with the platform default charset.
            String result = new String(data);
            Logger.logDebugObjects(UpdateProxy.TAG, "checkUpdate -> result = " + result);
            try {
                CheckUpdateResultBean checkUpdateResult = AIGsonUtil.getInstance().jsonToBean(result, CheckUpdateResultBean.class);
                String errId = checkUpdateResult.getErrId();
                // A non-zero errId that has no entry in the callback's errorMessages map is
                // replaced by "070314" before it is reported.
                if (!TextUtils.equals("0", errId)) {
                    if (!UpdateProxy.getCallback(updater.proxy).errorMessages.containsKey(errId)) {
                        errId = "070314";
                    }
                    UpdateProxy.getCallback(updater.proxy).handleError(errId);
                    return;
                }

                // Stays empty unless a result code maps to a failure. When several results map,
                // the last one in the list wins.
                String fatalErrorCode = "";
                List<CheckUpdateResultBean.ResultBean> resultList = checkUpdateResult.getResult();
                if (null != resultList && resultList.size() > 0) {
                    for (CheckUpdateResultBean.ResultBean resultBean : resultList) {
                        if (TextUtils.equals(resultBean.getCode(), "100801")) {
                            fatalErrorCode = "070303";
                        }

                        else if (TextUtils.equals(resultBean.getCode(), "100802")) {
                            fatalErrorCode = "070304";
                        }

                        // 单独更新 custom
                        else if (TextUtils.equals(resultBean.getCode(), "100803")) {
                            // Only the custom URL goes through resolveHostUrl before it is stored;
                            // the duicore URL is stored as received.
                            String url = resultBean.getUrl();
                            String hostedUrl = UpdateProxy.resolveHostUrl(updater.proxy, url);
                            UpdateProxy.getState(updater.proxy).customParams.downloadUrl = hostedUrl;
                            UpdateProxy.getState(updater.proxy).customParams.changeLogs = resultBean.getChangeLogs();
                            UpdateProxy.getState(updater.proxy).customParams.metaData = resultBean.getMetaData();
                            updater.customNeedsUpdate = true;
                        }

                        // 单独更新 duicore
                        else if (TextUtils.equals(resultBean.getCode(), "100806")) {
                            UpdateProxy.getState(updater.proxy).duicoreParams.downloadUrl = resultBean.getUrl();
                            UpdateProxy.getState(updater.proxy).duicoreParams.changeLogs = resultBean.getChangeLogs();
                            UpdateProxy.getState(updater.proxy).duicoreParams.metaData = resultBean.getMetaData();
                            updater.duicoreNeedsUpdate = true;
                        }

                        else if (TextUtils.equals(resultBean.getCode(), "100810")) {
                            // Result code 100810 only calls checkNeedsUpdate and sets no flag
                            // here.
                            UpdateProxy.checkNeedsUpdate(updater.proxy);
                        }
                    }
                }

                // 2.2 如果有更新，转到预下载 duicore&custom
                Logger.logDebugObjects(UpdateProxy.TAG, "checkUpdate -> InnerInit = " + UpdateProxy.getState(updater.proxy).toString());
                // USE_UPDATE_DUICORE set to exactly "false" switches duicore off even when the
                // server offers it. Any other value, including empty, leaves the flag as set.
                if (TextUtils.equals(PlayerConfig.getInstance().getStringConfig("USE_UPDATE_DUICORE"), "false")) {
                    updater.duicoreNeedsUpdate = false;
                }

                // A failure code cancels both downloads, even if another result in the same list
                // offered one.
                if (!TextUtils.isEmpty(fatalErrorCode)) {
                    // 错误时，不更新
                    updater.duicoreNeedsUpdate = false;
                    updater.customNeedsUpdate = false;
                    String errMsg = UpdateProxy.getCallback(updater.proxy).errorMessages.get(fatalErrorCode);
                    Logger.logFatalObjects(UpdateProxy.TAG, "checkUpdate -> failed: errId = " + fatalErrorCode + ", errMsg = " + errMsg);
                }

                // With no package to update and no failure, the check still ends through
                // reportResult, using the same code 070303 as result 100801.
                if (!updater.customNeedsUpdate && !updater.duicoreNeedsUpdate && TextUtils.isEmpty(fatalErrorCode)) {
                    Logger.logInfoObjects(UpdateProxy.TAG, "checkUpdate -> not need check duicore and custom no new version , and no error, return 070303");
                    fatalErrorCode = "070303";
                }

                if (!TextUtils.isEmpty(fatalErrorCode)) {
                    UpdateProxy.getCallback(updater.proxy).handleError(fatalErrorCode);
                    return;
                }

                // 检查空间是否足够，需要 5 倍空间
                long totalPackageSize = 0L;
                String totalChangeLog = "";
                if (updater.duicoreNeedsUpdate) {
                    // A missing metaData counts as a fixed fallback size: 52428800 bytes for
                    // duicore and 20971520 for custom.
                    totalPackageSize += (null != UpdateProxy.getState(updater.proxy).duicoreParams.metaData) ? UpdateProxy.getState(updater.proxy).duicoreParams.metaData.getPackageSize() : 52428800L;
                }
                if (updater.customNeedsUpdate) {
                    // The published change logs come only from custom, so when only duicore
                    // updates an empty string is sent.
                    totalChangeLog = UpdateProxy.getState(updater.proxy).customParams.changeLogs;
                    totalPackageSize += (null != UpdateProxy.getState(updater.proxy).customParams.metaData) ? UpdateProxy.getState(updater.proxy).customParams.metaData.getPackageSize() : 20971520L;
                }
                // 如果空间小于 5 倍即失败
                long requiredStorage = totalPackageSize * 5L;
                // Example: both packages without metaData give 52428800 + 20971520 = 73400320
                // bytes, so 367001600 bytes of freeStorage are needed. Any smaller value reports
                // 070320.
                if (requiredStorage > UpdateProxy.getState(updater.proxy).availableStorage) {
                    Logger.logFatalObjects(UpdateProxy.TAG, "checkUpdate -> now storage is " + UpdateProxy.getState(updater.proxy).availableStorage + ", but need " + requiredStorage);
                    UpdateProxy.getCallback(updater.proxy).handleError("070320");
                    return;
                }

                // 通知 UI
                JSONObject payload = new JSONObject();
                // payload.put can throw JSONException, which the catch below reports as 070302.
                payload.put("changeLogs", totalChangeLog);
                UpdateTopicUtil.publishStickyUpdateFound(UpdateProxy.getBusClient(updater.proxy), payload);

                Log.i(UpdateProxy.TAG, "checkUpdate -> success...");

                // 2.3 如果 duicore 有更新，立即下载，不再检查 custom 版本，等下载完了手动检查
                if (updater.duicoreNeedsUpdate) {
                    // Both downloads get totalPackageSize as their total, so progress spans the
                    // two packages. When duicore is due, DownloadCallback starts custom only after
                    // duicore finishes.
                    updater.triggerDownload(UpdateProxy.getState(updater.proxy).duicoreParams, "duicore", 0, totalPackageSize);
                } else {
                    // 2.4 如果 duicore 无更新，custom 如果有更新，转到更新
                    if (updater.customNeedsUpdate) {
                        updater.triggerDownload(UpdateProxy.getState(updater.proxy).customParams, "custom", 0, totalPackageSize);
                    }
                }
            } catch (Exception e) {
                // Any exception thrown above, such as one from parsing or from a null field
                // access, is reported as 070302.
                AIJavaException.printException(e);
                Log.i(UpdateProxy.TAG, "checkUpdate -> catch error...");
                UpdateProxy.getCallback(updater.proxy).handleError("070302");
            }
        } else {
            Log.i(UpdateProxy.TAG, "checkUpdate -> result is null...");
            UpdateProxy.getCallback(updater.proxy).handleError("070302");
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(UpdateProxy.TAG, "checkUpdate -> error. code = " + errCode + ", msg = " + errMsg);
        // Transport-level failures are reported as 070305, separately from the error IDs carried
        // in a response body.
        UpdateProxy.getCallback(updater.proxy).handleError("070305");
    }
}
