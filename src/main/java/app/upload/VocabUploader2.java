/*
 * Sends vocabulary and context data to a cinfo HTTP service and turns the responses into results.
 * Both upload methods build their endpoint with buildUrl, which needs a device name from AuthProxy
 * and appends product, device, alias key, auth parameters and, when set, the user id. uploadVocab
 * sends one POST and maps HTTP status codes to error ids, while uploadContext sends one request
 * per map entry with the caller's HTTP method.
 */
package app.upload;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.bean.upload.UploadResult;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.http.AIHttpClient;
import app.http.HttpResult;
import app.prefs.LogTags;
import app.util.StringUtils;

/**
 * 存储上报操作
 */

public class VocabUploader2 {

    public static final String LOG_TAG = LogTags.withUploadTag("upRes");

    private Map<String, Object> deviceInfo;
    /**
     * The default base is replaced by UPLOAD_ADDR when that config is non-empty.
     */
    private String cinfoUrl = "https://upload.example/cinfo/v1";
    private String userId;

    public VocabUploader2(Map<String, Object> deviceInfo) {
        this.deviceInfo = deviceInfo;

        String cUrl = PlayerConfig.getInstance().getStringConfig("UPLOAD_ADDR");
        if (!TextUtils.isEmpty(cUrl))
            cinfoUrl = cUrl;

        // A non-String userId value throws ClassCastException here.
        userId = (String) this.deviceInfo.get("userId");
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param vocabInfo 词条信息
     */
    public UploadResult uploadVocab(JSONObject vocabInfo) throws JSONException {

        Logger.logDebugObjects(LOG_TAG, StringUtils.appendTo(vocabInfo, StringUtils.builder("uploadVocab = ")));

        UploadResult uploadResult = new UploadResult();

        // optString gives an empty string when a key is missing, and buildUrl then leaves out the
        // name segment.
        String vocabName = vocabInfo.optString("vocabName");
        String option = vocabInfo.optString("method");

        String urlWithQueryParam = buildUrl("vocabs", vocabName);

        // buildUrl returns empty only when the device name is missing, which is reported as an
        // auth failure.
        if (TextUtils.isEmpty(urlWithQueryParam)) {
            // 构建url业务字段为空
            uploadResult.setSuccess(false);
            uploadResult.setErrId("071803");
            uploadResult.setErrMsg("Auth Failed");
            return uploadResult;
        }
        // new payload body
        JSONObject bodyJsonObj = new JSONObject();
        JSONObject payload = new JSONObject();
        // OVERRIDE is sent as mode override; any other method goes under option, lowercased, so
        // Delete becomes delete.
        if (TextUtils.equals(option, "OVERRIDE")) {
            payload.put("mode", option.toLowerCase());
        } else {
            payload.put("option", option.toLowerCase());
        }
        payload.put("type", "vocab");
        payload.put("data", vocabInfo.optJSONArray("vocabs"));
        payload.put("numberExtension", vocabInfo.optBoolean("numberExtension"));

        bodyJsonObj.put("payload", payload);
        Logger.logDebugObjects(LOG_TAG, StringUtils.concat("uploadVocab url ", urlWithQueryParam));
        Logger.logDebugObjects(LOG_TAG, StringUtils.appendTo(bodyJsonObj, StringUtils.builder("uploadVocab body ")));

        // When ENABLE_LOCAL_DDS is on, postRequest returns a new, unfilled HttpResult, so success
        // then depends on that object's defaults.
        HttpResult ok = postRequest(urlWithQueryParam, bodyJsonObj.toString(), null);

        boolean vOk = ok != null && ok.isSuccess();

        uploadResult.setSuccess(vOk);
        // A null response counts as code 404, which falls into the Network Invalid branch.
        int code = ok != null ? ok.getCode() : 404;

        Logger.logDebugObjects(LOG_TAG, "ok and code: " + vOk + "\t" + code);

        if (!vOk) {
            if (ok != null)
                Logger.logDebugObjects(LOG_TAG, StringUtils.builder("uploadVocab getErrorMsg: ").append(ok.getErrorMsg()).toString());
            // 401 maps to 071803, 400 to 071804, and every other failing code to 071801.
            if (code == 401) {
                uploadResult.setErrMsg("Auth Failed");
                uploadResult.setErrId("071803");
            } else if (code == 400) {
                uploadResult.setErrId("071804");
                uploadResult.setErrMsg("Unexpected upload content");
            } else {
                uploadResult.setErrMsg("Network Invalid");
                uploadResult.setErrId("071801");
            }
        } else {
            Logger.logDebugObjects(LOG_TAG, "upload vocab success");
        }

        return uploadResult;
    }


    /**
     * @param vocabInfoMap 词条信息
     */
    public HttpResult uploadContext(Map<String, Object> vocabInfoMap, String method) {

        Logger.logDebugObjects(LOG_TAG, StringUtils.builder("deviceInfo map is ").append(vocabInfoMap.toString()).toString());
        Logger.logDebugObjects(LOG_TAG, StringUtils.concat("http method is ", method));

        // send
        HttpResult ok = new HttpResult();

        // Each entry sends the body {"payload": value} to context/<key>; the first failed response
        // is returned at once, otherwise the last response, and an empty map returns the fresh
        // HttpResult.
        for (Map.Entry<String, Object> entry : vocabInfoMap.entrySet()) {

            String key = entry.getKey();
            Object val = entry.getValue();

            String urlWithQueryParam = buildUrl("context", key);

            Logger.logDebugObjects(LOG_TAG, StringUtils.concat("cinfo url is : ", urlWithQueryParam));

            // The error id is placed in the error message, because HttpResult has no separate id
            // here.
            if (TextUtils.isEmpty(urlWithQueryParam)) {
                ok.setSuccess(false);
                ok.setErrorMsg("071803");
                return ok;
            }
            // new payload body
            JSONObject bodyJsonObj = new JSONObject();
            // If put throws, that entry is skipped and ok keeps the previous response.
            try {
                bodyJsonObj.put("payload", val);
                ok = AIHttpClient.getInstance().executeRequest(method, urlWithQueryParam, bodyJsonObj.toString(), null);
                if (ok == null || !ok.isSuccess()) {
                    return ok;
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return ok;
    }

    /**
     * Example: mode vocabs, vn city gives
     * <cinfoUrl>/vocabs/city?productId=P&deviceName=D&aliasKey=A&<auth>&userId=U; no value is
     * URL-encoded.
     */
    private String buildUrl(String mode, String vn) {

        StringBuilder urlWithQueryParam = new StringBuilder();

        String deviceName = AuthProxy.getInstance().getDeviceName();

        if (TextUtils.isEmpty(deviceName)) return "";

        String auth = AuthProxy.getInstance().getAuthParams();
        String productId = AuthProxy.getInstance().getProductId();
        String aliasKey = PlayerConfig.getInstance().getStringConfig("ALIAS_KEY");

        urlWithQueryParam.append(cinfoUrl).append("/").append(mode);

        if (!TextUtils.isEmpty(vn)) {
            urlWithQueryParam.append("/").append(vn);
        }

        StringUtils.appendQuoted(urlWithQueryParam, "?productId=", productId, "&deviceName=", deviceName)
                .append("&aliasKey=")
                .append(aliasKey)
                .append("&")
                .append(auth);

        if (!TextUtils.isEmpty(userId)) {
            urlWithQueryParam.append("&userId=").append(userId);
        }
        return urlWithQueryParam.toString();
    }

    private HttpResult postRequest(String url, String body, Map<String, Object> header) {

        // With the local mode flag on, no network request is made.
        if (PlayerConfig.getInstance().getBooleanConfig("ENABLE_LOCAL_DDS")) {
            // 本地dds模式，不发送请求
            return new HttpResult();
        }

        return AIHttpClient.getInstance().postSync(url, body, header);
    }
}
