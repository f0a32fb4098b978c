/*
 * Holds process-wide settings and counters as plain mutable statics; only sequence, an
 * AtomicInteger that starts at Integer.MAX_VALUE, offers atomic updates.
 */
package app.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class RecordConfig {
    public static boolean enabled;
    public static String label;
    public static int pendingCount = 0;
    public static int errorCount = 0;
    public static String lastMessage = "";
    public static boolean ready = false;
    public static AtomicInteger sequence = new AtomicInteger(Integer.MAX_VALUE);
    public static int maxErrors = 0;

    static {
        RecordConfig.label = "";
        boolean loaded = AssetResources.loaded;
    }
}
