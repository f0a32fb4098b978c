/*
 * Turns vocabulary and contact payloads from the bus into cloud vocabulary uploads. Each public
 * entry point first publishes an update-vocab notice and then builds its request. Contacts are
 * split into gram arrays plus a sys.联系人 vocabulary, and vocabulary entries may be segmented and
 * have name:alias forms expanded in uploadVocab before VocabUploader2 sends them. The UploadResult
 * is then published with the request id, and a connection reload is published only on success.
 * JSON errors are caught and printed in the public methods, so a malformed payload publishes no
 * result.
 */
package app.upload;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.bean.upload.UploadResult;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.UploadTopicUtil;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.util2.contact.ContactSegmenter;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词典与联系人上传
 */
public class VocabUploader {

    public static final String vocabTag = LogTags.withUploadTag("vocabProxy");
    public BusClient busClient;
    /**
     * Performs the actual cloud upload; setSessionId forwards the caller's id to it as its user
     * id.
     */
    public VocabUploader2 cloudUploader;

    public VocabUploader(BusClient busClient, Map<String, Object> config) {
        this.busClient = busClient;
        // 云端词典上传器
        cloudUploader = new VocabUploader2(config);
    }

    public void setSessionId(String sessionId) {
        cloudUploader.setUserId(sessionId);
    }

    /**
     * 上传词条，必要时先分词
     */
    private UploadResult uploadVocab(JSONObject content) throws JSONException {
        Logger.logDebugObjects(vocabTag, "handleVocab ", content.toString());
        String sysContact = "sys.联系人";

        JSONArray contentArray = content.optJSONArray("vocabs");
        String curMethod = content.optString("method");
        // A POST with no vocabs array skips the cloud call and returns a blank UploadResult;
        // DELETE or OVERRIDE without an array still goes through.
        if (contentArray == null && TextUtils.equals(curMethod, "POST")) {//POST 且没有词条时直接返回
            return new UploadResult();
        }

        /*--- 词典分词 [begin] ---*/
        String vocabName = content.optString("vocabName");
        boolean needSegment = content.optBoolean("needSegment");
        String segment = PlayerConfig.getInstance().getStringConfig("USE_CONTACT_VOCAB_SEGMENT", "true");
        // 需要分词
        boolean isNeedSeg = ((!segment.equals("false") && TextUtils.equals(sysContact, vocabName)) || needSegment) && contentArray != null;
        // Segmentation runs when the switch is not the text "false" and the vocabulary is sys.联系人,
        // or when needSegment is true, and never without a vocabs array. For example, a sys.联系人
        // upload with the switch unset uses the default "true" and is segmented.
        if (isNeedSeg) {
            // 是联系人词典且启用了分词(开关开启)，或要求分词
            JSONArray sgVocabs = ContactSegmenter.getInstance().applySegRules(contentArray, "cdm");
            // Rule-based segmentation is tried first; only a null result falls back to per-entry
            // punctuation stripping and substring expansion, which replaces each entry with all of
            // its substrings.
            if (sgVocabs == null) {
                // 规则分词得到null ==> 逐条分词
                sgVocabs = new JSONArray();
                for (int i = 0; i < contentArray.length(); i++) {
                    String cn = contentArray.getString(i);
                    // 对联系人数据进行分词
                    cn = ContactSegmenter.getInstance().stripPunctuation(cn);
                    List<String> substrings = ContactSegmenter.getInstance().getSubstrings(cn, "cdm");
                    for (String str : substrings) {
                        sgVocabs.put(str);
                    }
                }
            }
            contentArray = sgVocabs;
        }
        /*--- 词典分词 [end] ---*/

        // 匹配形如 渔具有鱼竿:鱼饵,渔具绳这种格式的词条
        if (contentArray != null && contentArray.length() > 0) {
            // Each alias becomes one alias:name entry, and the bare name is added after them. Only
            // the text before the first colon and the text between the first and second colons are
            // used, so "a:b:c" yields "b:a" and "a", and "c" is dropped.
            JSONArray parsedArray = new JSONArray();
            for (int i = 0; i < contentArray.length(); i++) {
                String nameWithAlias = contentArray.optString(i);
                if (nameWithAlias.contains(":")) { // 匹配到别名, eg: "渔具有鱼竿:鱼饵,渔具绳"
                    String[] nameAndAliases = nameWithAlias.split(":", -1); // ["渔具有鱼竿", "鱼饵,渔具绳"]
                    String name = nameAndAliases[0]; // 渔具有鱼竿
                    String[] aliases = nameAndAliases[1].isEmpty() ? new String[0] : nameAndAliases[1].split(","); // [鱼饵, 渔具绳]
                    for (String alias : aliases) { // 云端识别的 鱼饵:渔具有鱼竿 鱼绳:渔具有鱼竿, 同时“渔具有鱼竿”也可以识别
                        parsedArray.put(alias + ":" + name);
                    }
                    parsedArray.put(name);
                } else {
                    parsedArray.put(nameWithAlias);
                }
            }
            // The expanded list replaces vocabs in the caller's own object, so the caller sees the
            // segmented and expanded entries after this returns.
            content.put("vocabs", parsedArray);
        }

        return cloudUploader.uploadVocab(content);
    }

    /**
     * Runs the vocabs entries in order, stops at the first failed result and returns it; otherwise
     * it returns the last result, which is null when vocabs is empty.
     */
    private UploadResult applyVocabActions(JSONObject content) throws JSONException {
        UploadResult result = null;
        JSONArray array = content.optJSONArray("vocabs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            JSONObject vocabObj = new JSONObject();
            // Every per-entry request carries the batch's reqId, so all uploads of one batch
            // report under the same id.
            vocabObj.put("reqId", content.optString("reqId"));
            vocabObj.put("vocabName", obj.optString("name"));
            vocabObj.put("numberExtension", obj.optBoolean("numberExtension"));
            // An unrecognized action uploads nothing and leaves result as it was, so the previous
            // entry's result is checked again.
            switch (obj.optString("action")) {
                case "ACTION_INSERT":
                    vocabObj.put("method", "POST");
                    vocabObj.put("vocabs", obj.optJSONArray("contents"));
                    result = uploadVocab(vocabObj);
                    break;
                case "ACTION_REMOVE":
                    vocabObj.put("method", "DELETE");
                    vocabObj.put("vocabs", obj.optJSONArray("contents"));
                    result = uploadVocab(vocabObj);
                    break;
                case "ACTION_CLEAR_AND_INSERT":
                    vocabObj.put("method", "OVERRIDE");
                    vocabObj.put("vocabs", obj.optJSONArray("contents"));
                    result = uploadVocab(vocabObj);
                    break;
                // Clear-all sends an empty array rather than none, and because uploadVocab skips
                // only a POST without an array, this OVERRIDE with no entries reaches the cloud
                // uploader.
                case "ACTION_CLEAR_ALL":
                    vocabObj.put("method", "OVERRIDE");
                    vocabObj.put("vocabs", new JSONArray());
                    result = uploadVocab(vocabObj);
                    break;
            }
            if (result != null && !result.isSuccess()) {
                Logger.logInfoObjects(vocabTag, "upload vocab failed, data = ", obj.toString());
                return result;
            }

        }

        Logger.logDebugObjects(vocabTag, "upload vocab success...");
        return result;
    }

    public void uploadVocabs(JSONObject content) {
        Logger.logDebugObjects(vocabTag, "upoadVocabs = ", content.toString());
        // The update-vocab notice goes out before any work, even if the payload later fails.
        UploadTopicUtil.publishUpdateVocab(busClient);
        try {
            String reqId = content.optString("reqId");
            UploadResult result = applyVocabActions(content);
            if (result == null) {
                result = new UploadResult();
            }
            publishUploadResult(reqId, result);
            notifyConnectionReload(result);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }


    public void uploadVocabEntry(JSONObject content) {
        Logger.logDebugObjects(vocabTag, "upoadVocab = ", content.toString());
        UploadTopicUtil.publishUpdateVocab(busClient);
        try {
            String reqId = content.optString("reqId");
            // The whole payload, including its method and vocabName, goes straight to uploadVocab.
            UploadResult result = uploadVocab(content);


            publishUploadResult(reqId, result);
            notifyConnectionReload(result);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * 参数顺序相反的联系人上传
     */
    private UploadResult uploadContactVocabReversed(String contacts, String reqId) throws JSONException {
        return uploadContactVocab(reqId, contacts);
    }

    private UploadResult uploadContactVocab(String reqId, String contacts) throws JSONException {
        //开始处理联系人
        if (TextUtils.isEmpty(contacts)) {
            Logger.logFatalObjects(vocabTag, "invalid contacts, ignore");
            return new UploadResult();
        }
        // contacts must be a JSON array of objects with name, phone, type and flag; a malformed
        // string throws a JSONException, which uploadContacts catches.
        JSONArray contactArray = new JSONArray(contacts);

        JSONObject gramObj = new JSONObject();//构造gram语法上传
        JSONArray showContacts = new JSONArray();
        JSONArray data = new JSONArray();
        JSONArray types = new JSONArray();
        JSONArray extraList = new JSONArray();

        JSONArray contactDetail = new JSONArray();

        for (int i = 0; i < contactArray.length(); i++) {
            JSONObject contactObj = contactArray.getJSONObject(i);
            String contactName = contactObj.optString("name");
            String contactPhone = contactObj.optString("phone");
            String contactType = contactObj.optString("type");
            String contactExtra = contactObj.optString("flag");
            // A contact missing a name or phone is skipped, so it is left out of both the gram
            // and the vocabulary.
            if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(contactPhone)) {
                Logger.logInfoObjects(vocabTag, "empty name or phone, ignore.");
                continue;
            }
            contactName = ContactSegmenter.getInstance().stripPunctuation(contactName);//分词
            // Names are split into substrings, so one contact adds several names but only one
            // operator, type, flag and number; names is therefore not index-aligned with the other
            // four arrays.
            List<String> contactNameSeg = ContactSegmenter.getInstance().getSubstrings(contactName, "cdm");

            // Every "+86" in the number is removed before trimming, so "+86 123" becomes "123",
            // and the operator is looked up from the result.
            contactPhone = contactPhone.replace("+86", "").trim();
            //计算运营商
            String operator = ContactSegmenter.getInstance().getOperatorByPrefix(contactPhone);
            for (String item : contactNameSeg) {
                showContacts.put(item);
            }
            data.put(operator);
            types.put(contactType);
            extraList.put(contactExtra);
            contactDetail.put(contactPhone);
        }
        gramObj.put("names", showContacts);
        gramObj.put("operators", data);
        gramObj.put("types", types);
        gramObj.put("flags", extraList);
        gramObj.put("nums", contactDetail);
        Logger.logDebugObjects(vocabTag, "gram string -> ", gramObj.toString());
        // The gram is published before the vocabulary upload, whatever that upload's result turns
        // out to be.
        DmsTopicUtil.publishUpdateGram(busClient, gramObj);


        JSONObject vocabObj = new JSONObject();//构造词典语法上传
        vocabObj.put("type", "vocab");
        vocabObj.put("vocabName", "sys.联系人");
        // The already segmented names are sent as a POST to sys.联系人, and uploadVocab segments them
        // again unless the switch is "false".
        vocabObj.put("vocabs", showContacts);
        vocabObj.put("method", "POST");
        vocabObj.put("reqId", reqId);
        return uploadVocab(vocabObj);
    }

    private void notifyConnectionReload(UploadResult result) {
        // A null or failed result publishes no reload.
        if (result != null && result.isSuccess()) {
            Logger.logDebugObjects(vocabTag, "sendConnectionReload...");
            DmsTopicUtil.publishConnectionReload(busClient);
        }
    }


    public void uploadContacts(String contacts, String reqId) {
        Logger.logDebugObjects(vocabTag, "uploadContacts reqId = ", reqId, ", contacts = ", contacts);
        UploadTopicUtil.publishUpdateVocab(busClient);
        try {
            UploadResult result = uploadContactVocabReversed(contacts, reqId);
            publishUploadResult(reqId, result);
            notifyConnectionReload(result);
            // The sticky upload.contacts message is removed only after the result is published; a
            // JSONException skips the removal.
            busClient.removeSticky("upload.contacts");
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * result must be non-null here; it is published on the system upload-result topic as a success
     * flag, request id, error id and message.
     */
    private void publishUploadResult(String reqId, UploadResult result) throws JSONException {
        JSONObject resultJson = new JSONObject();
        resultJson.put("result", result.isSuccess());
        resultJson.put("reqId", reqId);
        resultJson.put("errId", result.getErrId());
        resultJson.put("errMsg", result.getErrMsg());
        SysTopicUtil.publishSysUploadResult(busClient, resultJson.toString());
    }

}
