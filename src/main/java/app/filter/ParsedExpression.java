/*
 * Holds the rewritten text from placeholder substitution and how many placeholder matches resolved
 * to a non-null value.
 */
package app.filter;

public class ParsedExpression {

    public final String text;
    public final int count;

    public ParsedExpression(String text, int count) {
        this.text = text;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }
}
