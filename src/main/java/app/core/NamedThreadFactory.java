/*
 * Creates threads that all carry the same name, namePrefix, and a set priority that defaults to 5
 * (Thread.NORM_PRIORITY).
 */
package app.core;

import app.recorder.Strings;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public String namePrefix;
    public int priority;

    public NamedThreadFactory() {
        this.priority = 5;
    }

    public NamedThreadFactory(String namePrefix) {
        this.priority = 5;
        this.namePrefix = Strings.normalize(namePrefix) + "-F";
    }

    public NamedThreadFactory(String namePrefix, int priority) {
        this.priority = 5;
        this.namePrefix = Strings.normalize(namePrefix) + "-F";
        this.priority = priority;
    }

    /**
     * Stores the name unchanged, without normalizing it or adding the "-F" suffix, at the default
     * priority of 5.
     */
    public static NamedThreadFactory create(String str) {
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory();
        namedThreadFactory.namePrefix = str;
        return namedThreadFactory;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // namePrefix must be non-null here, because Thread rejects a null name with a
        // NullPointerException; the no-argument constructor leaves it null.
        Thread thread = new Thread(runnable, this.namePrefix);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        // A priority outside 1 to 10, given through the two-argument constructor, makes
        // setPriority throw IllegalArgumentException.
        if (thread.getPriority() != this.priority) {
            thread.setPriority(this.priority);
        }
        return thread;
    }
}
