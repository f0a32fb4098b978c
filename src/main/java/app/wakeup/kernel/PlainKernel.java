/*
 * Sspe kernel for any mic code without a kernel of its own: the base callbacks only.
 */
package app.wakeup.kernel;

import app.wakeup2.ProcessorListener;

public final class PlainKernel extends KernelBase {

    public PlainKernel(ProcessorListener listener) {
        super("SspeKernel", listener);
    }
}
