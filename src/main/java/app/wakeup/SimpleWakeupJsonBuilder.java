/*
 * Turns a WakeupWord into a JSONObject, copying each field only when it is non-empty, so a missing
 * value is left out rather than rejected. Two config flags, read once in the constructor, control
 * whether threshold2 and dcheck may be written. The factory returns this builder for one wakeup
 * type. Its toJsonArray always returns null, so callers must convert words one at a time with
 * toJson.
 */
package app.wakeup;

import android.text.TextUtils;

import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;

public class SimpleWakeupJsonBuilder implements WakeupJsonBuilder {

    public static final String TAG = "CreateEngine";
    public String engineName;

    /**
     * Holds the builder made by the latest create call; each call replaces it.
     */
    public static SimpleWakeupJsonBuilder instance;

    public boolean highVolumeCheck = false;
    public boolean dcheckEnabled = false;

    public SimpleWakeupJsonBuilder(String engineName) {
        this.engineName = engineName;
        // The flags are read once here, so a later config change affects only builders created
        // after it.
        highVolumeCheck = PlayerConfig.getInstance().getBooleanConfig("HIGH_VOLUME_CHECK");
        dcheckEnabled = PlayerConfig.getInstance().getBooleanConfig("D_CHECK");
    }

    public static SimpleWakeupJsonBuilder create(String engineName) {
        instance = new SimpleWakeupJsonBuilder(engineName);
        return instance;
    }

    @Override
    public JSONObject toJson(WakeupWord wakeupWord) {
        try {
            JSONObject jsonObject = new JSONObject();

            // A null word gives an empty object, not null; null is returned only when building the
            // JSON throws.
            if (wakeupWord == null) {
                return jsonObject;
            }

            if (!TextUtils.isEmpty(wakeupWord.name)) {
                jsonObject.put("name", wakeupWord.name);
            }
            if (!TextUtils.isEmpty(wakeupWord.pinyin)) {
                jsonObject.put("pinyin", wakeupWord.pinyin);
            }
            if (!TextUtils.isEmpty(wakeupWord.threshold)) {
                jsonObject.put("threshold", wakeupWord.threshold);
            }
            // 是否开启高低音检测
            if (highVolumeCheck) {
                if (!TextUtils.isEmpty(wakeupWord.threshold2)) {
                    jsonObject.put("threshold2", wakeupWord.threshold2);
                }
            }
            // greetingList is read with no null check, so it must be non-null. An empty list adds
            // no greeting key.
            if (wakeupWord.greetingList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String greeting : wakeupWord.greetingList) {
                    jsonArray.put(greeting);
                }
                jsonObject.put("greeting", jsonArray);
            }

            if (dcheckEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.dcheck)) {
                    jsonObject.put("dcheck", wakeupWord.dcheck);
                }
            }

            return jsonObject;
        } catch (JSONException e) {
            Logger.error(TAG, engineName + " failed due to JSONException");
            AIJavaException.printException(e);
        }
        return null;
    }

    @Override
    public JSONArray toJsonArray(List<WakeupWord> wakeupWordList) {
        return null;
    }
}
