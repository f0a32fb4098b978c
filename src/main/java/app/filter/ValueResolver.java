/*
 * Resolves a key against a JSONObject. #name# reads name from the target's slot object, and $path$
 * is evaluated through JSONPath after index and extra adjustments. Any other key
 * returns the target itself. A null target returns null before the key is looked at.
 */
package app.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONObject;

/**
 * 动态值解释器. 根据传入的参数 , 解释出真实值.
 *
 */
public class ValueResolver {


    /**
     * json 索引 . 如: [0] , [1]
     */
    public static final Pattern INDEX_PATTERN = Pattern.compile("\\[\\d+\\]");

    /**
     * 根据target
     * 如果参数包含 # , 从 slot 中获取对应的值
     * 如果参数以 $ 开头并以 $ 结尾 , 从入力中  获取对应的值
     * 否则返回目标自身
     *
     * @param target 目标json
     * @param key    可以是 json path
     */
    public static Object resolveValue(JSONObject target, String key) {
        if (target == null) {
            return target;
        }
        // A # anywhere selects the slot lookup, and all hashes are removed, so "#a#" reads slot
        // key "a".
        if (key.contains("#")) {
            String keyX = key.replace("#", "");
            return target.getJSONObject("slot").get(keyX);
        } else {
            Matcher matcher = INDEX_PATTERN.matcher(key);
            // Indexes are written 1-based and shifted down by one: "$content[1].id$" becomes
            // "$content[0].id$". Every index found in the key is shifted.
            StringBuffer shifted = new StringBuffer();
            while (matcher.find()) {
                // 符合索引匹配, 修正索引偏移
                String indexKey = key.substring(matcher.start(), matcher.end());
                String shiftedIndexKey = String.format("[%d]", (Integer.valueOf(indexKey.substring(1, indexKey.length() - 1)) - 1));
                matcher.appendReplacement(shifted, Matcher.quoteReplacement(shiftedIndexKey));
            }
            matcher.appendTail(shifted);
            key = shifted.toString();
            // The path is made by dropping the final $ and turning each remaining $ into "$.", so
            // "$extra.level$" becomes "$.extra.level".
            if (key.startsWith("$") && key.endsWith("$")) {
                // An extra path is tried at top level first. If that gives null, the target has
                // content and count is positive, every "extra" in the key becomes
                // "content[0].extra". This runs after index shifting, so the inserted [0] is used
                // as written.
                if (key.startsWith("$extra.")) {
                    // 需要查询 extra 原始数据中是否存在
                    Object exVal = JSONPath.eval(target, key.substring(0, (key.length() - 1)).replace("$", "$."));
                    if (exVal == null) {
                        //顶层不存在记录,去content[0].extra中进行查询
                        if (target.containsKey("content")) {
                            int cnt = target.getIntValue("count");
                            if (cnt > 0) {
                                key = key.replace("extra", "content[0].extra");
                            }
                        }
                    }
                }
                // The top-level result from the extra check is not reused; the final key is always
                // evaluated again.
                return JSONPath.eval(target, key.substring(0, (key.length() - 1)).replace("$", "$."));
            }
        }
        return target;
    }


}
