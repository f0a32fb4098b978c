/*
 * Declares one accessor through which implementers hand out a FespxProcessor.
 */
package app.callback;

import app.wakeup2.FespxProcessor;

public interface FespxProcessorProvider {
    FespxProcessor getFespxProcessor();
}
