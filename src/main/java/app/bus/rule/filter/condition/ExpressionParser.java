/*
 * Compiles a textual filter rule into a predicate tree over JSON messages, and substitutes
 * placeholders in template strings. parse splits a rule on ' and ' and then ' or ', then hands
 * each atom to parseCondition. parseCondition separates the field placeholder, the operator word
 * and the arguments, and asks the factory for a configured condition. resolvePlaceholders and
 * evaluate work on free text: each #...# or $...$ token is resolved through ValueResolver, rounds
 * repeat while dollar tokens remain, and unresolved hash parts are then stripped. No mutable state
 * is kept; the factory, patterns and operator list are shared constants.
 */
package app.bus.rule.filter.condition;

import app.filter.Operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.alibaba.fastjson.JSONObject;

public class ExpressionParser {

    public static FilterPredicate<JSONObject> parse(String code) {

        final String rule = code.trim();

        FilterPredicate<JSONObject> ret = null;

        // ' and ' binds loosest. Each and-part is parsed for ' or ', and the parts are joined with
        // or(), which builds an AndCondition, so 'A or B and C' gives (A OR B) AND C.
        if (rule.contains(" and ")) {
            for (String fe : rule.split(" and ")) {

                if (ret == null) {
                    ret = parseOr(fe);
                } else {
                    ret = ret.or(parseOr(fe));
                }
            }
        } else if (rule.contains(" or ")) {
            // Without ' and ', the or-parts are joined with and(), which builds an OrCondition.
            for (String fe : rule.split(" or ")) {
                if (ret == null) {
                    ret = parseCondition(fe);
                } else {
                    ret = ret.and(parseCondition(fe));
                }
            }
        } else {
            ret = parseCondition(rule);
        }
        return ret;
    }

    public static FilterPredicate<JSONObject> parseOr(String code) {

        final String rule = code.trim();

        FilterPredicate<JSONObject> ret = null;

        if(rule.contains(" or ")) {
            for (String fe : rule.split(" or ")) {
                if (ret == null) {
                    ret = parseCondition(fe);
                } else {
                    ret = ret.and(parseCondition(fe));
                }
            }
        } else {
            ret = parseCondition(rule);
        }

        return ret;
    }

    public static FilterPredicate<JSONObject> parseCondition(String condition) {

        // Parses one atom of the form 'field op args'. For example, '$a.b$ OP 5' loses its tokens
        // to become 'OP 5', so op is 'OP' and args is ['5']; the operator text starts at index 6,
        // and the field is the text before it, trimmed, '$a.b$'.
        Matcher matcher = tokenPattern.matcher(condition);

        final List<String> placeholders = new ArrayList<>(2);

        while (matcher.find()) {
            final int s = matcher.start();
            final int e = matcher.end();
            final String token = condition.substring(s, e);

            placeholders.add(token);
        }

        final String fieldCheckExple = condition.replaceAll(tokenPattern.pattern(), "").trim();
        // The text after the field placeholder, with any later placeholders kept in place.
        final String argsTxt = condition.replaceFirst(tokenPattern.pattern(), "").trim();

        String op = "";

        String[] args = new String[]{""};

        // With no space left, the arguments can come only from the placeholders after the first,
        // e.g. '$a$ OP $b$' gives args ['$b$']. Otherwise args stays [''], so single-argument
        // operators receive an empty string.
        if (fieldCheckExple.contains(" ")) {

            final String[] words = argsTxt.split(" ");
            op = words[0];

            args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, words.length - 1);
        } else {
            // op
            op = fieldCheckExple;
            // arg
            if (placeholders.size() > 1) {
                args = placeholders.subList(1, placeholders.size()).toArray(new String[0]);
            }
        }

        // When no token precedes the operator text, opPos is 0, or -1 if the text is not found,
        // and the whole condition becomes the field text.
        final int opPos = condition.indexOf(argsTxt);

        String fieldTxt = condition;
        if (opPos > 0) {
            fieldTxt = condition.substring(0, opPos).trim();
        }

        Operator fOp = null;
        // The op word must equal an operator code exactly, because no case folding or trimming is
        // applied.
        for (Operator opt : operators) {
            if (opt.getSymbol().equals(op)) {
                fOp = opt;
            }
        }

        if (fOp != null) {

            switch (fOp) {
                case none:
                    return factory.provide(fieldTxt).none();
                case always:
                    return factory.provide(fieldTxt).always();
                case exist:
                    return factory.provide(fieldTxt).exists();
                case required:
                    return factory.provide(fieldTxt).required();
                case equal:
                    return factory.provide(fieldTxt).equal(args[0]);
                case ne:
                    return factory.provide(fieldTxt).notEqual(args[0]);
                case le:
                    return factory.provide(fieldTxt).lessOrEqual(args[0]);
                case ge:
                    return factory.provide(fieldTxt).greaterOrEqual(args[0]);
                case lh:
                    return factory.provide(fieldTxt).lessThan(args[0]);
                case gh:
                    return factory.provide(fieldTxt).greaterThan(args[0]);
                case between:
                    return factory.provide(fieldTxt).between(args);
                case contains:
                    return factory.provide(fieldTxt).contains(args);
                case in:
                    return factory.provide(fieldTxt).in(args);
                case notin:
                    return factory.provide(fieldTxt).notIn(args);
                case regex:
                    return factory.provide(fieldTxt).regex(args[0]);
                default:
                    return factory.provide(fieldTxt).none();
            }
        }

        // An unrecognised op falls back to a none condition on the whole, unsplit atom text.
        return factory.provide(condition).none();
    }

    public static ResolvedExpression resolvePlaceholders(String expression, JSONObject p) {

        // Tokens are found in the original expression, and each resolved value replaces every
        // occurrence of its token. The count rises once per match that has a non-null value, so a
        // token appearing twice counts twice, and unresolvable tokens stay in the text.
        Matcher matcher = tokenPattern.matcher(expression);

        String rs = expression;
        int c = 0;
        while (matcher.find()) {
            final int s = matcher.start();
            final int e = matcher.end();
            final String token = expression.substring(s, e);

            Object value = ValueResolver.resolveValue(p, token);

            if (value != null) {
                rs = rs.replace(token, value.toString());
                c++;
            }
        }

        return new ResolvedExpression(rs, c);
    }

    public static String evaluate(String input, JSONObject p) {
        ResolvedExpression text = resolvePlaceholders(input, p);

        // 替换出的值中可能仍含 $...$ 表达式，最多再解析四轮
        final String f = input;
        // Each extra round runs only if the text before the previous round still held a dollar
        // token: the input gates round two, s1 gates round three, s2 round four and s3 round five.
        Matcher m = dollarPattern.matcher(f);
        if (m.find()) {
            final String s1 = text.getText();
            text = resolvePlaceholders(s1, p);

            final String s2 = text.getText();
            Matcher m2 = dollarPattern.matcher(s1);
            if (m2.find()) {
                text = resolvePlaceholders(text.getText(), p);

                final String s3 = text.getText();
                Matcher m3 = dollarPattern.matcher(s2);
                if (m3.find()) {
                    text = resolvePlaceholders(text.getText(), p);

                    Matcher m4 = dollarPattern.matcher(s3);
                    if (m4.find()) {
                        text = resolvePlaceholders(text.getText(), p);
                    }
                }

            }
        }

        // 丢弃以 # 结尾的片段，并去掉其余片段中的 #...# 占位
        StringBuffer sb = new StringBuffer();
        // Pieces ending in '#' are dropped, e.g. 'a=1&b=#x#' yields 'a=1'. In kept pieces only the
        // first #...# token is removed.
        for(String t: text.getText().split("&")) {
            if(!t.endsWith("#")) {
                Matcher m2 = hashPattern.matcher(t);
                if (m2.find()) {
                    t = t.replace(t.substring(m2.start(), m2.end()), "");
                }
                sb.append(t).append("&");
            }
        }

        // Removes the trailing '&'; if every piece was dropped, the result is an empty string.
        if(sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    public static final BuilderProvider<JSONObject> factory = new ConditionFactory();
    /**
     * tokenPattern accepts either placeholder form, and the two patterns below are its halves,
     * used separately for hash cleanup and for gating the extra rounds.
     */
    public static final Pattern tokenPattern = Pattern.compile("\\#[^\\#]+\\#|\\$[\\w\\.\\[\\]]+\\$");
    public static final Pattern hashPattern = Pattern.compile("\\#[^\\#]+\\#");
    public static final Pattern dollarPattern = Pattern.compile("\\$[\\w\\.\\[\\]]+\\$");

    /**
     * The enum values, listed once and scanned in full by parseCondition for each atom.
     */
    public static final List<Operator> operators = Arrays.asList(Operator.values());
}
