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
        // Sorts by descending replacement count. The random part is below 10, so a higher count
        // always wins, while equal counts compare in a random direction on each call.
        return this.randomScore(o.getReplacements()) - randomScore(this.getReplacements());
    }

    // 按替换次数排序，同次数时随机
    private int randomScore(int replacements) {
        return replacements * 10 + random.nextInt(10);
    }

    public final int replacements;
    public final String text;
}
