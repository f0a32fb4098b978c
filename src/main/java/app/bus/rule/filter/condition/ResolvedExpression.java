/*
 * Holds placeholder-substituted text together with the number of substitutions made.
 */
package app.bus.rule.filter.condition;

import java.security.SecureRandom;

public class ResolvedExpression implements Comparable<ResolvedExpression> {

    public static final SecureRandom random = new SecureRandom();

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

    // 按替换次数计分，附加随机部分
    private int randomScore(int replacements) {
        return replacements * 10 + random.nextInt(10);
    }

    public final int replacements;
    public final String text;
}
