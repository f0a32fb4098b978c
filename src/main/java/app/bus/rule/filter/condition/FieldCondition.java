/*
 * A condition on one field of a JSON message: the field and any placeholder arguments are read
 * through this package's ValueResolver, then the operator compares them. The same rule as
 * app.filter.FieldRule, on this package's condition types.
 */
package app.bus.rule.filter.condition;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class FieldCondition extends AbstractCondition<JSONObject> {

    public final String key;

    public FieldCondition(String key) {
        this.key = key;
    }

    public Object[] resolveArgs(JSONObject target) {
        Object[] arr = getValues();
        if (arr != null) {
            List<Object> list = new ArrayList<>(arr.length);
            for (Object object : arr) {
                if (object instanceof CharSequence
                        && ExpressionParser.tokenPattern.matcher(object.toString()).matches()) {
                    object = ValueResolver.resolveValue(target, object.toString());
                }
                list.add(object);
            }
            arr = list.toArray();
        }
        return arr;
    }

    @Override
    public boolean test(JSONObject target) {
        return getMethod().matches(ValueResolver.resolveValue(target, key), resolveArgs(target));
    }
}
