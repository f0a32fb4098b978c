/*
 * Turns one placeholder token into a value taken from a JSON message. Hash tokens are looked up in
 * the message's slot object, dollar tokens are rewritten into a path expression and evaluated, and
 * any other token yields the message itself.
 */
package app.bus.rule.filter.condition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONObject;

public class ValueResolver {

    public static final Pattern indexPattern = Pattern.compile("\\[\\d+\\]");

    public static Object resolveValue(JSONObject message, String token) {

        Object ret = message;

        if (message == null) {
            return null;
        }

        // Any '#' in the token routes to the slot lookup, e.g. '#code#' reads key 'code'.
        if (token.contains("#")) {

            return message.getJSONObject("slot").get(
                    token.replace("#", ""));
        }

        // 表达式中的下标从 1 开始，转换为从 0 开始
        final Matcher m = indexPattern.matcher(token);
        // Every bracketed index is shifted down by one, e.g. '$list[2].id$' becomes '$list[1].id$'.
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            final int s = m.start();
            final int e = m.end();
            final String idxTxt = token.substring(s, e);
            final Integer idx = Integer.valueOf(
                    idxTxt.substring(1, idxTxt.length() - 1)
            );
            m.appendReplacement(sb, String.format("[%d]", idx - 1));
        }
        m.appendTail(sb);
        token = sb.toString();

        if (token.startsWith("$") && token.endsWith("$")) {

            // The last character is dropped and each '$' becomes '$.', so '$a.b$' reaches the
            // evaluator as '$.a.b'.
            ret = JSONPath.eval(message, token.substring(0, token.length() - 1).replace("$", "$."));
        }
        return ret;
    }
}
