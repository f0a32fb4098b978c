/*
 * Sspe kernel for a single mic (mic code 4097): the base callbacks only.
 */
package app.wakeup.kernel;

import app.wakeup2.ProcessorListener;

public final class SingleMicKernel extends KernelBase {

    public SingleMicKernel(ProcessorListener listener) {
        super("SingleMicSspeKernel", listener);
    }
}
