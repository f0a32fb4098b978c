/*
 * Builds a nested hot-word JSON body in three layers. HotWord objects carry action, origin,
 * threshold, custom keys and segments. Slots groups hot words under one slot name, and HotWords
 * collects slot objects under "hotWords" next to a "scene" key. Each layer renders its child at
 * the moment the child is added, so a child must be fully configured before it is passed up. For
 * example, scene "home" with slot "device" holding a hot word with action "open" and segment
 * "lamp" gives {"scene":"home","hotWords":[{"device":[{"action":"open","segment":["lamp"]}]}]}.
 */
package com.quavador.dui.dds.agent.wakeup.word;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热词参数，生成包含 "scene" 和 "hotWords" 的json体
 */
public class HotWords {

    public JSONObject mSlotsObj;
    public JSONArray mSlotsArr;

    public HotWords() {
        mSlotsObj = new JSONObject();
        mSlotsArr = new JSONArray();
    }

    /**
     * 获取由各个{@link Slots#getSlotsObj()}组合成的json数据
     *
     * @return hotWords json体
     */
    public JSONObject getHotWordsObj() {
        // The key is rewritten from the current array on every call, so a call made after further
        // addSlots calls reflects them.
        try {
            mSlotsObj.put("hotWords", mSlotsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSlotsObj;
    }

    /**
     * 添加{@link com.quavador.dui.dds.agent.wakeup.word.HotWords.Slots}来组合成**hotWords** json体
     *
     * @param slots {@link com.quavador.dui.dds.agent.wakeup.word.HotWords.Slots}
     * @return HotWords this
     */
    public HotWords addSlots(Slots slots) {
        // getSlotsObj runs here, so setSlot must already have been called; a Slots with no slot
        // name contributes an empty object.
        JSONObject slotsObj = slots.getSlotsObj();
        mSlotsArr.put(slotsObj);
        return this;
    }

    /**
     * 设置hotWords的场景
     *
     * @param scene 场景
     * @return HotWords
     */
    public HotWords setScene(String scene) {
        try {
            mSlotsObj.put("scene", scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 一个slot及其对应的热词列表
     */
    public static class Slots {
        /**
         * Separate from HotWords.mSlotsObj; this object maps the single slot name to its hot-word
         * array.
         */
        public JSONObject mSlotsObj;
        public JSONArray mSlotsArry;
        public String slot;

        public Slots() {
            mSlotsObj = new JSONObject();
            mSlotsArry = new JSONArray();
        }

        /**
         * 获取该slot的json数据
         *
         * @return 以slot为key、{@link Slots#mSlotsArry}为值的json体
         */
        public JSONObject getSlotsObj() {
            try {
                // A null or empty slot name writes nothing, and calling again after setSlot with a
                // different name adds a second key instead of renaming the first.
                if (!TextUtils.isEmpty(slot)) {
                    mSlotsObj.put(slot, mSlotsArry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mSlotsObj;
        }

        /**
         * 添加一个{@link HotWord}到该{@link Slots}
         *
         * @param hotWord HotWord
         * @return Slots
         */
        public Slots addHotWord(HotWord hotWord) {
            // The hot word is rendered now, so its segments must be added before this call to be
            // included.
            JSONObject hotWordJson = hotWord.getHotWordObj();
            mSlotsArry.put(hotWordJson);
            return this;
        }

        /**
         * 设置slot名称
         *
         * @param slot slot名称
         * @return Slots
         */
        public Slots setSlot(String slot) {
            this.slot = slot;
            return this;
        }
    }

    /**
     * 单个热词，通过{@link Slots#addHotWord(HotWord)}加入{@link Slots#mSlotsArry}
     */
    public static class HotWord {
        public JSONObject mHotWordObj;
        public JSONArray mSegmentArr;

        public HotWord() {
            mHotWordObj = new JSONObject();
        }

        /**
         * 获取热词聚合后的json体
         *
         * @return 热词json体
         */
        private JSONObject getHotWordObj() {
            // The segment array exists only after addSegment has been called, so a word without
            // segments has no "segment" key.
            if (mSegmentArr != null) {
                try {
                    mHotWordObj.put("segment", mSegmentArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mHotWordObj;
        }

        /**
         * 自定义字段
         *
         * @param key   key
         * @param value value
         * @return HotWord
         */
        public HotWord addCustom(String key, String value) {
            try {
                // Any key may be written here, including "action" or "origin", and later setters
                // or segment rendering overwrite the same key.
                mHotWordObj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 添加一个segment
         */
        public HotWord addSegment(String segment) {
            if (mSegmentArr == null) {
                mSegmentArr = new JSONArray();
            }
            mSegmentArr.put(segment);
            return this;
        }

        /**
         * 设置热词的action
         *
         * @param action action
         * @return HotWord
         */
        public HotWord setAction(String action) {
            try {
                mHotWordObj.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

        /**
         * 设置热词的origin
         *
         * @param origin origin
         * @return HotWord
         */
        public HotWord setOrigin(String origin) {
            try {
                mHotWordObj.put("origin", origin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 设置热词阈值
         *
         * @param threshold 阈值
         * @return HotWord
         */
        public HotWord setThreshold(float threshold) {
            // The float is widened to a double; NaN or infinite values raise a JSONException,
            // which is printed, and the key is left unset.
            try {
                mHotWordObj.put("threshold", threshold);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }


    }
}
