/*
 * A rule on one JSONObject field. test looks up key in the target through ValueResolver, resolves
 * placeholder arguments against the same target, and passes both to the operator's matches.
 */
package app.filter;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.JSONObject;

public class FieldRule extends AbstractRule<JSONObject> {

    public final String key;

    public FieldRule(String key) {
        this.key = key;
    }

    /**
     * Builds a new array in which each string argument that is a whole placeholder, such as "$b$",
     * is replaced by its value in target. Other arguments pass through. A string like "x$b$" stays
     * literal because matches() needs the full string. If values is null, the result is null.
     */
    public Object[] resolveArgs(JSONObject target) {
        Object[] arr = getValues();
        if (arr != null) {
            List<Object> list = new ArrayList<>(arr.length);
            for (Object object : arr) {
                if (CharSequence.class.isAssignableFrom(object.getClass())) {
                    if (ConditionParser.PLACEHOLDER_PATTERN.matcher(object.toString()).matches()) {
                        object = ValueResolver.resolveValue(target, object.toString());
                    }
                }
                list.add(object);
            }

            arr = list.toArray();
        }
        return arr;
    }

    /**
     * 执行前会先替换数据,生成最终的数据和参数, 再判断
     *
     * @param target 目标数据
     */
    @Override
    public boolean test(JSONObject target) {
        return getMethod().matches(ValueResolver.resolveValue(target, key), resolveArgs(target));
    }

}
