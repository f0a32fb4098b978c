/*
 * String building helpers used for log messages, paths and tags.
 */
package app.util;

public class StringUtils {

    /**
     * Joins the parts into one string; null parts read "null".
     */
    public static String concat(Object... parts) {
        return appendToString(new StringBuilder(), parts);
    }

    /**
     * A new builder that already holds the parts.
     */
    public static StringBuilder builder(Object... parts) {
        return appendQuoted(new StringBuilder(), parts);
    }

    /**
     * Appends the parts to sb and returns sb.
     */
    public static StringBuilder appendQuoted(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /**
     * Appends the parts to sb and returns its text.
     */
    public static String appendToString(StringBuilder sb, Object... parts) {
        return appendQuoted(sb, parts).toString();
    }

    /**
     * Appends value to sb and returns its text.
     */
    public static String appendTo(Object value, StringBuilder sb) {
        return sb.append(value).toString();
    }
}
