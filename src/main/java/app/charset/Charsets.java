/*
 * The charsets MiscUtils encodes with.
 */
package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Charsets {
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
