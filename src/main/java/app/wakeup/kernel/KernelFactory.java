/*
 * Chooses a kernel by mic code and returns a new instance on every call.
 */
package app.wakeup.kernel;

import android.util.Log;

import app.wakeup2.ProcessorListener;

public final class KernelFactory {
    public String TAG = KernelFactory.class.getSimpleName();

    public final Kernel createKernel(ProcessorListener listener, int mic) {
        Log.i(TAG, "getSspeKernel: " + mic);
        // 4097 selects SingleMicKernel and 4098 selects CarFourMicKernel; any other code falls
        // back to PlainKernel.
        switch (mic) {
            case 4097:
                return new SingleMicKernel(listener);
            case 4098:
                return new CarFourMicKernel(listener);
            default:
                return new PlainKernel(listener);
        }
    }
}
