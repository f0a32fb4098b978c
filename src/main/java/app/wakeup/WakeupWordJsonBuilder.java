/*
 * Converts WakeupWords into JSON with a field set chosen by the chainable with* calls, which the
 * factory makes before handing the builder out. When enabled, name, pinyin and action are required
 * and throw IllegalArgumentException if empty, while an empty threshold gets a default. Config
 * flags read in the constructor decide whether threshold2, dcheck and major may appear.
 * toJsonArray calls toJson for each word and adds a priority to each result.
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

public class WakeupWordJsonBuilder implements WakeupJsonBuilder {

    public static final String TAG = "CreateEngine";
    public String engineName;

    public boolean nameEnabled = false;
    public boolean pinyinEnabled = false;
    public boolean thresholdEnabled = false;
    public boolean greetingEnabled = false;
    public boolean actionEnabled = false;

    public boolean highVolumeCheck = false;
    public boolean dcheckEnabled = false;
    public boolean majorEnabled = false;

    /**
     * HIGH_VOLUME_CHECK, D_CHECK and MAJOR are read once, so each builder keeps the config values
     * from the time it was made.
     */
    public WakeupWordJsonBuilder(String engineName) {
        this.engineName = engineName;
        highVolumeCheck = PlayerConfig.getInstance().getBooleanConfig("HIGH_VOLUME_CHECK");
        dcheckEnabled = PlayerConfig.getInstance().getBooleanConfig("D_CHECK");
        majorEnabled = PlayerConfig.getInstance().getBooleanConfig("MAJOR");
    }

    public static WakeupWordJsonBuilder create(String engineName) {
        return new WakeupWordJsonBuilder(engineName);
    }

    public WakeupWordJsonBuilder withGreeting() {
        greetingEnabled = true;
        return this;
    }

    public WakeupWordJsonBuilder withPinyin() {
        pinyinEnabled = true;
        return this;
    }

    public WakeupWordJsonBuilder withThreshold() {
        thresholdEnabled = true;
        return this;
    }

    public WakeupWordJsonBuilder withName() {
        nameEnabled = true;
        return this;
    }

    public WakeupWordJsonBuilder withAction() {
        actionEnabled = true;
        return this;
    }

    @Override
    public JSONObject toJson(WakeupWord wakeupWord) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (nameEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.name)) {
                    jsonObject.put("name", wakeupWord.name);
                } else {
                    // IllegalArgumentException is unchecked, so it passes the JSONException catch
                    // and reaches the caller. The partly built object is dropped.
                    throw new IllegalArgumentException(engineName + " words is null");
                }
            }
            if (pinyinEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.pinyin)) {
                    jsonObject.put("pinyin", wakeupWord.pinyin);
                } else {
                    throw new IllegalArgumentException(engineName + " pinyin is null");
                }
            }
            // An empty threshold is written back to the word as "0", which changes the caller's
            // WakeupWord. threshold2 then copies it: with an empty threshold and an empty
            // threshold2, both become "0". threshold2 is written only when threshold is enabled.
            if (thresholdEnabled) {
                if (TextUtils.isEmpty(wakeupWord.threshold)) {
                    wakeupWord.threshold = "0";
                }
                jsonObject.put("threshold", wakeupWord.threshold);
                // 是否开启高低音检测
                if (highVolumeCheck) {
                    if (TextUtils.isEmpty(wakeupWord.threshold2)) {
                        wakeupWord.threshold2 = wakeupWord.threshold;
                    }
                    jsonObject.put("threshold2", wakeupWord.threshold2);
                }
            }
            if (actionEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.action)) {
                    jsonObject.put("action", wakeupWord.action);
                } else {
                    throw new IllegalArgumentException(engineName + " actions is null");
                }
            }
            // When enabled, the greeting key is always written, as an empty array if there are no
            // greetings. greetingList must be non-null.
            if (greetingEnabled) {
                JSONArray jsonArray = new JSONArray();
                for (String greeting : wakeupWord.greetingList) {
                    jsonArray.put(greeting);
                }
                jsonObject.put("greeting", jsonArray);
            }

            // dcheck and major are optional: an empty value just leaves the key out, and no
            // exception is thrown.
            if (dcheckEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.dcheck)) {
                    jsonObject.put("dcheck", wakeupWord.dcheck);
                }
            }

            if (majorEnabled) {
                if (!TextUtils.isEmpty(wakeupWord.major)) {
                    jsonObject.put("major", wakeupWord.major);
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
        // A null list gives an empty array. Each element must be non-null, since toJson reads its
        // fields directly.
        JSONArray jsonArray = new JSONArray();
        if (wakeupWordList != null) {
            for (WakeupWord wakeupWord : wakeupWordList) {
                JSONObject jsonObject = toJson(wakeupWord);
                // 添加特有属性
                try {
                    // priority appears only in the list form; toJson alone never writes it.
                    jsonObject.put("priority", wakeupWord.getPriority());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }
}
