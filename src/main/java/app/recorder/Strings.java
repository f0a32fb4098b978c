/*
 * Name helpers for threads and timers: a null name becomes an empty one, other names are kept.
 */
package app.recorder;

public class Strings {

    public static String normalize(String name) {
        return name == null ? "" : name;
    }

    public static String resolve(String name) {
        return normalize(name);
    }
}
