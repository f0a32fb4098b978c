/*
 * Describes one wakeup word: its pinyin, name, action, two thresholds, type, priority and
 * greeting. The threshold getters replace unset or non-positive values with a fallback, either a
 * fixed 0.127 or a default the caller supplies. getGreeting turns the loosely typed greeting field
 * into a JSONArray, so readers should use these getters rather than the raw public fields.
 */
package com.quavador.libcomm.bean.wakeup;

import com.quavador.dui.manager.AIJavaException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WordBean {
    public String pinyin;
    public float threshold;
    public String name;
    public String action;
    /**
     * Starts at the same 0.127 that getThresh2 falls back to. threshold starts at 0, so its getter
     * returns the fallback until it is set above zero.
     */
    public float thresh2 = 0.127f;
    public int dcheck = 0;
    public String type;
    public int major = 0;
    public boolean incrementWord = false;
    public String priority = "0"; //唤醒词优先级
    /**
     * Accepts any object: getGreeting handles a List directly and otherwise works from the
     * object's toString.
     */
    public Object greeting;

    public String getAction() {
        return action;
    }

    public int getDcheck() {
        return dcheck;
    }

    /**
     * When greeting is a List, this returns a new JSONArray built element by element, so
     * ["hi","hey"] keeps its order. Any other object is turned into a string and parsed only if it
     * starts with '['; "hello" yields null. A parse failure is logged and also yields null, as
     * does a null greeting.
     */
    public JSONArray getGreeting() {
        JSONArray jsonArray = null ;
        if (greeting != null) {
            if (greeting instanceof List) {
                List list = (List) greeting;
                jsonArray = new JSONArray();
                for (int kk = 0 ; kk <list.size() ; kk++) {
                    jsonArray.put(list.get(kk));
                }
                return jsonArray ;
            } else {
                //String
                String str = greeting.toString() ;
                if (str.startsWith("[")) {
                    try {
                        jsonArray = new JSONArray(str);
                    } catch (JSONException e) {
                        AIJavaException.printException(e);
                    }
                }
                return jsonArray ;
            }
        } else {
            return null ;
        }
    }

    public int getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Values of 0 or below fall back, so setThresh2(-1f) reads back as 0.127f.
     */
    public float getThresh2() {
        return thresh2 <= 0 ? 0.127f : thresh2;
    }

    /**
     * An unset threshold is 0, so this returns 0.127f; after setThreshold(0.3f) it returns 0.3f.
     */
    public float getThreshold() {
        return threshold <= 0 ? 0.127f : threshold;
    }

    public String getType() {
        return type;
    }

    public boolean isIncrementWord() {
        return incrementWord;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDcheck(int dcheck) {
        this.dcheck = dcheck;
    }

    public void setGreeting(Object greeting) {
        this.greeting = greeting;
    }

    public void setIncrementWord(boolean incrementWord) {
        this.incrementWord = incrementWord;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * 设置唤醒词优先级，默认为0
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setThresh2(float thresh2) {
        this.thresh2 = thresh2;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "WordBean{" +
                "pinyin='" + pinyin + '\'' +
                ", threshold=" + threshold +
                ", name='" + name + '\'' +
                ", action='" + action + '\'' +
                ", thresh2=" + thresh2 + '\'' +
                ", dcheck=" + dcheck + '\'' +
                ", greeting=" + greeting +
                ", type='" + type + '\'' +
                ", major=" + major + '\'' +
                ", incrementWord=" + incrementWord + '\'' +
                ", priority=" + priority + '\'' +
                '}';
    }

    /**
     * Same rule as getThresh2() but with the caller's fallback: thresh2 of 0 and a defaultVal of
     * 0.2f give 0.2f.
     */
    public float getThresh2(float defaultVal) {
        return thresh2 <= 0 ? defaultVal : thresh2;
    }

    public float getThreshold(float defaultVal) {
        return threshold <= 0 ? defaultVal : threshold;
    }
}
