/*
 * Collection helper for strings.
 */
package lib.common.util.collection;

import java.util.Collection;
import java.util.Collections;

public class StringUtils {

    /**
     * Adds each item to c.
     */
    public static void addAll(Collection<String> c, String... items) {
        Collections.addAll(c, items);
    }
}
