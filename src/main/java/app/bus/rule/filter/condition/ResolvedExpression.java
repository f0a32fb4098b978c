/*
 * Holds placeholder-substituted text together with the number of substitutions made.
 */
package app.bus.rule.filter.condition;

public class ResolvedExpression implements Comparable<ResolvedExpression> {

    public ResolvedExpression(
            String text,
            int replacements) {
        this.text = text;
        this.replacements = replacements;
    }

    public int getReplacements() {
        return this.replacements;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int compareTo(ResolvedExpression o) {
        // Sorts by descending replacement count. Equal counts compare as equal.
        return Integer.compare(o.getReplacements(), this.getReplacements());
    }

    public final int replacements;
    public final String text;
}
