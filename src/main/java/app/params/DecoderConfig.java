/*
 * Holds decoder switches and strings as public mutable fields with plain getters and setters, none
 * of which validate input. toJson reads a subset of these fields and flattens them into one string
 * of key=value pairs, each ending in a semicolon, stored under the "env" key of a new JSON object.
 * Booleans are written as 1 or 0, and optional strings are appended only when TextUtils.isEmpty
 * reports them non-null and non-empty. Each toJson call builds a fresh object from the current
 * field values, so changes made afterwards never reach an object that was already returned.
 */
package app.params;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: DecoderConfig<p>
 * Description: 解码器模式配置类<p>
 */
public final class DecoderConfig extends BaseConfig{

    /**
     * Initializers are the defaults; an untouched instance serializes to
     * use_xbnf_rec=0;use_conf_dnn=1;use_pinyin=0;use_frame_split=0;hold_conf=1;use_rawrec=0;filter_slot_oneshot=0;
     * since every optional string is empty or null and useFiller is false.
     */
    public boolean useXbnfRec = false;
    public boolean useConfDnn = true;
    public boolean usePinyin = false;
    public boolean useAutoCorrect = false;
    public boolean useFrameSplit = false;
    public boolean holdConf = true;
    public String dynamicList = "";
    public boolean useFiller = false;
    /**
     * Written by toJson only while useFiller is true.
     */
    public float fillerPenaltyScore = 2f;
    public double threshold = 0.6d;
    /**
     * Has no initializer, so it starts at 0.
     */
    public int maxResults;
    public String expandFn = "";
    public boolean autoExpand = false;
    public String blacklist = "";
    public boolean useCandidateSort = true;
    public String recWordSeparator = "";
    public boolean enableDebug = false;
    public double minScore = 0d;
    public boolean useCache = false;
    /**
     * Starts as null, which toJson treats as empty, and is appended without added quotes.
     */
    public String activeDecoderList;
    public Map<String, Double> weights;
    /**
     * Appended only when useOneShotJson is also true, so clearing that flag suppresses a set
     * value.
     */
    public String oneShotJson;
    public boolean useRawRec = false;
    /**
     * toJson never writes the entries; only presence counts, and a non-null array of length 1 or
     * more turns filter_slot_oneshot into 1.
     */
    public String[] slotFilters;
    public boolean useOneShotJson = true;
    public boolean getUseCandidateSort() {
        return useCandidateSort;
    }

    public String getExpandFn() {
        return expandFn;
    }

    public boolean getUseConfDnn() {
        return useConfDnn;
    }

    public boolean getUsePinyin() {
        return usePinyin;
    }

    public boolean getHoldConf() {
        return holdConf;
    }

    public Map<String, Double> getWeights() {
        return weights;
    }

    public double getThreshold() {
        return threshold;
    }

    public double getMinScore() {
        return minScore;
    }
    /**
     * @param penalty 惩罚分数
     */
    public void setFillerPenaltyScore(float penalty) {
        this.fillerPenaltyScore = penalty;
    }

    /**
     * @param score 最低分数
     */
    public void setMinScore(double score) {
        this.minScore = score;
    }

    /**
     * @param useOneShotJson 是否使用一句话点播json格式
     */
    public void setUseOneShotJson(boolean useOneShotJson) {
        this.useOneShotJson = useOneShotJson;
    }

    /**
     * @param useCache 是否使用缓存
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * @param autoExpand 是否自动扩展
     */
    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /**
     * @param enabled 是否启用候选排序
     */
    public void setUseCandidateSort(boolean enabled) {
        this.useCandidateSort = enabled;
    }

    /**
     * 使用原始结果
     */
    public void setUseRawRec(boolean useRawRec) {
        this.useRawRec = useRawRec;
    }

    /**
     * 启用xbnf识别
     */
    public void setUseXbnfRec(boolean useXbnfRec) {
        this.useXbnfRec = useXbnfRec;
    }

    /**
     * 启用DNN置信度计算
     */
    public void setUseConfDnn(boolean useConfDnn) {
        this.useConfDnn = useConfDnn;
    }

    /**
     * 启用拼音
     */
    public void setUsePinyin(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    /**
     * 启用分帧
     */
    public void setUseFrameSplit(boolean useFrameSplit) {
        this.useFrameSplit = useFrameSplit;
    }

    /**
     * 是否保留分数信息
     */
    public void setHoldConf(boolean holdConf) {
        this.holdConf = holdConf;
    }

    /**
     * 是否自动纠错
     */
    public void setUseAutoCorrect(boolean useAutoCorrect) {
        this.useAutoCorrect = useAutoCorrect;
    }


    /**
     * 启用填充词处理
     */
    public void setUseFiller(boolean useFiller) {
        this.useFiller = useFiller;
    }


    /**
     * @param activeDecoderList 激活的解码器列表
     */
    public void setActiveDecoderList(String activeDecoderList) {
        this.activeDecoderList = activeDecoderList;
    }

    /**
     * 黑名单
     */
    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    /**
     * 设置识别结果中词之间的分隔符
     */
    public void setRecWordSeparator(String wrdSep) {
        this.recWordSeparator = wrdSep;
    }

    /**
     * 设置expand_fn
     */
    public void setExpandFn(String expandFn) {
        this.expandFn = expandFn;
    }

    /**
     * 设置动态词表
     */
    public void setDynamicList(String dl) {
        this.dynamicList = dl;
    }
    /**
     * 设置动态词表
     */
    public void setDynamicListText(String dl) {
        // Writes the same field as setDynamicList, so whichever of the two is called last decides
        // the value.
        this.dynamicList = dl;
    }

    /**
     * 是否使用缓存
     */
    public boolean getUseCache() {
        return useCache;
    }

    /**
     * 返回是否自动扩展
     */
    public boolean getAutoExpand() {
        return autoExpand;
    }

    public void setWeights(Map<String, Double> weights) {
        this.weights = weights;
    }

    @Override
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try{
            StringBuilder builder = new StringBuilder();
            // Locale.ROOT keeps the formatted digits ASCII whatever the device locale is.
            builder.append(String.format(Locale.ROOT, "use_xbnf_rec=%d;", useXbnfRec ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "use_conf_dnn=%d;", useConfDnn ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "use_pinyin=%d;", usePinyin ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "use_frame_split=%d;", useFrameSplit ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "hold_conf=%d;", holdConf ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "use_rawrec=%d;", useRawRec ? 1 : 0));
            builder.append(String.format(Locale.ROOT, "filter_slot_oneshot=%d;", slotFilters != null && slotFilters.length > 0 ? 1 : 0));
            // With the default penalty 2f, %s prints the float as 2.0, giving
            // use_filler=1;filler_penalty_score=2.0;.
            if (useFiller) {
                builder.append("use_filler=1;");
                builder.append(String.format("filler_penalty_score=%s;", fillerPenaltyScore));
            }
            if (!TextUtils.isEmpty(dynamicList)) {
                // A value that already begins and ends with a double quote is passed through,
                // while one like a,b is wrapped to give dynamic_list="a,b";.
                if (dynamicList.startsWith("\"") && dynamicList.endsWith("\"")) {
                    builder.append(String.format("dynamic_list=%s;", dynamicList));
                } else {
                    builder.append(String.format("dynamic_list=\"%s\";", dynamicList));
                }
            }
            if (!TextUtils.isEmpty(recWordSeparator)) {
                // Unlike dynamicList and blacklist, the separator is always wrapped in quotes,
                // with no check for existing ones.
                builder.append(String.format("rec_wrd_sep=\"%s\";", recWordSeparator));
            }
            if (!TextUtils.isEmpty(blacklist)) {
                if (blacklist.startsWith("\"") && blacklist.endsWith("\"")) {
                    builder.append(String.format("blacklist=%s;", blacklist));
                } else {
                    builder.append(String.format("blacklist=\"%s\";", blacklist));
                }
            }
            if (!TextUtils.isEmpty(expandFn)) {
                // expandFn, oneShotJson and activeDecoderList are inserted raw, so any quoting
                // they need must already be in the stored string.
                builder.append(String.format("expand_fn=%s;", expandFn));
            }
            if (!TextUtils.isEmpty(oneShotJson) && useOneShotJson) {
                builder.append(String.format("one_shot_json=%s;", oneShotJson));
            }
            if (!TextUtils.isEmpty(activeDecoderList)) {
                builder.append(String.format("active_decoder_list=%s;", activeDecoderList));
            }
            // The whole configuration travels as a single string value, and because every pair
            // ends in a semicolon the string itself ends in one.
            root.put("env", builder.toString());
        } catch (JSONException e){
            // If put throws, the trace is printed and root is returned without an env entry, so
            // callers receive an empty object rather than an exception.
            e.printStackTrace();
        }
        return root;
    }

    public void setThreshold(double threshold) {
        // Stored without a range check; the default is 0.6.
        this.threshold = threshold;
    }
}
