/*
 * Base of the Sspe kernels: the listener that gets their audio, the mic and sspe modes that pick
 * which channels go out (sspeMode -1: none), the engine state, and the callbacks handed to the
 * native kernel (here the config callback; subclasses add their own).
 */
package app.wakeup.kernel;

import app.wakeup2.ProcessorListener;

public abstract class KernelBase extends Kernel {

    /** Whether the engine is active (awake) at the moment. */
    public static final class EngineState {
        public volatile boolean active;

        public boolean isActive() {
            return active;
        }
    }

    public class KernelCallback {
    }

    public class KernelHandler {
    }

    public String tag;
    public ProcessorListener listener;
    public int micMode;
    public int sspeMode = -1;
    public EngineState engineState = new EngineState();

    public KernelBase(String tag, ProcessorListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public Object[] getCallbacks() {
        return new Object[]{new ConfigCallback(this)};
    }
}
