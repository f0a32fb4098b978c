/*
 * Turns condition text into a Predicate over JSONObject. parse splits on " and " first, then on "
 * or ", and recurses on each piece, so AND groups loosest. parseCondition handles one comparison:
 * it removes #...# and $...$ placeholders, reads the leftover words as operator and arguments,
 * matches the operator symbol against Operator, and configures a FieldRule through FACTORY.
 * resolvePlaceholders works apart from this: it writes placeholder values from an item into a
 * string.
 */
package app.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.alibaba.fastjson.JSONObject;

/**
 * 条件表达式解析. 解释参数
 *
 */
public class ConditionParser {

    /**
     * Each create call returns a new FieldRule, so rules parsed here never share state.
     */
    public static final ConditionFactory<JSONObject> FACTORY = new DefaultConditionFactory();
    public static final List<Operator> OPERATORS = Arrays.asList(Operator.values());

    /**
     * Matches #...# with no # inside, or $...$ made of word characters, dots and brackets, for
     * example #score# or $content[1].id$.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\#[^\\#]+\\#|\\$[\\w\\.\\[\\]]+\\$");


    /**
     * 将目标是表达式转换为谓词
     *
     * @param expr 目标是表达式字符串
     * @return 谓词
     */
    public static Predicate<JSONObject> parse(String expr) {
        // Trimming keeps surrounding whitespace out of the key and operator of a single condition.
        expr = expr.trim();
        Predicate<JSONObject> target = null;
        // Because AND is split first, "a or b and c" becomes (a or b) AND c, and the recursive
        // call parses "a or b". The connector must be lowercase with one space on each side.
        if (expr.contains(" and ")) {
            String[] andItems = expr.split(" and ");
            for (String item : Arrays.asList(andItems)) {
                // Pieces fold left to right: the first piece seeds target and each later piece is
                // chained onto it.
                if (target == null) {
                    target = parse(item);
                } else {
                    target = target.and(parse(item));
                }
            }
            return target;
        } else if (expr.contains(" or ")) {
            String[] orItems = expr.split(" or ");
            for (String item : Arrays.asList(orItems)) {
                if (target == null) {
                    target = parse(item);
                } else {
                    target = target.or(parse(item));
                }
            }
            return target;
        } else {
            // With no connector left, the whole text is one comparison.
            return parseCondition(expr);
        }
    }


    /**
     * 将目标是表达式转换为谓词
     *
     * @param expr 目标是表达式字符串
     * @return 谓词
     */
    public static Predicate<JSONObject> parseCondition(String expr) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(expr);

        // Placeholders are kept in order. The first is normally the key. Those after it become the
        // operands when the operator has no spaces around it.
        List<String> placeholders = new ArrayList<>(2);

        while (matcher.find()) {
            placeholders.add(expr.substring(matcher.start(), matcher.end()));
        }

        String rest = expr.replaceAll(PLACEHOLDER_PATTERN.pattern(), "").trim();
        // The text after the key placeholder, with any later placeholders kept in place.
        String args = expr.replaceFirst(PLACEHOLDER_PATTERN.pattern(), "").trim();

        String op = null;
        // A single empty argument by default keeps objects[0] valid for one-value operators when
        // no value was written.
        Object[] objects = new Object[]{""};
        // A space in the remainder means the first word is the operator and the rest are
        // arguments. For "$age$ X 1 5", rest is "X 1 5", op is X and objects is [1, 5].
        if (rest.contains(" ")) {
            String[] items = args.split(" ");
            op = items[0];
            objects = new String[items.length - 1];
            System.arraycopy(items, 1, objects, 0, items.length - 1);
        } else if (placeholders.size() > 1) {
            op = rest;
            objects = placeholders.subList(1, placeholders.size()).toArray(new String[0]);
        } else {
            op = rest;
        }

        // 键为原表达式中操作符部分之前的内容
        int index = expr.indexOf(args);
        String key = "";
        // Spaces before the operator are trimmed from the key. For "$age$ X 18", the operator
        // starts at 6, so key is "$age$". When index is 0 or -1, the whole expression becomes the key.
        if (index > 0) {
            key = expr.substring(0, index).trim();
        } else {
            key = expr;
        }
        // Linear scan over all constants; if two symbols were equal, the last match would win.
        Operator optr = null;
        for (Operator candidate : OPERATORS) {
            if (candidate != null && candidate.getSymbol() != null) {
                if (candidate.getSymbol().equals(op)) {
                    optr = candidate;
                }
            }
        }

        // One-value operators take objects[0], and between, contains and in take the whole array.
        if (optr != null) {
            switch (optr) {
                case always:
                    return FACTORY.create(key).always();
                case exist:
                    return FACTORY.create(key).exists();
                case required:
                    return FACTORY.create(key).required();
                case equal:
                    return FACTORY.create(key).equalTo(objects[0]);
                case ne:
                    return FACTORY.create(key).notEqual(objects[0]);
                case le:
                    return FACTORY.create(key).lessOrEqual(objects[0]);
                case ge:
                    return FACTORY.create(key).greaterOrEqual(objects[0]);
                case lh:
                    return FACTORY.create(key).lessThan(objects[0]);
                case gh:
                    return FACTORY.create(key).greaterThan(objects[0]);
                case between:
                    return FACTORY.create(key).between(objects);
                case contains:
                    return FACTORY.create(key).contains(objects);
                case in:
                    return FACTORY.create(key).in(objects);
                // A matched operator with no case here gets none.
                default:
                    return FACTORY.create(key).none();
            }
        } else {
            // For an unknown operator, the whole expression becomes the key and the rule gets
            // none.
            return FACTORY.create(expr).none();
        }
    }

    /**
     * 解析表达式占位符
     *
     */
    public static ParsedExpression resolvePlaceholders(String expression, JSONObject item) {
        // Matching runs on the original text while replacements build up in currentExpression.
        // Each replace swaps every occurrence of that placeholder, and count counts matches, not
        // distinct names. With slot a = 3, "#a# + #a#" gives "3 + 3" and count 2.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(expression);
        int count = 0;
        String currentExpression = expression;
        while (matcher.find()) {
            String find = expression.substring(matcher.start(), matcher.end());
            Object filed = ValueResolver.resolveValue(item, find);
            // A placeholder that resolves to null stays in the text and is not counted.
            if (filed != null) {
                currentExpression = currentExpression.replace(find, filed.toString());
                count++;
            }

        }
        return new ParsedExpression(currentExpression, count);
    }

}
