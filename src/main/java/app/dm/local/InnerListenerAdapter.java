/*
 * Listener subclass that keeps a reference to the HotWordEngine it belongs to.
 */
package app.dm.local;

/**
 * {@link IncrementWakeupEngine.HotWordEngine.WakeupListener} 的空子类, 仅在构造器中保存外部引擎的引用.
 */
public class InnerListenerAdapter extends IncrementWakeupEngine.HotWordEngine.WakeupListener {
    public final IncrementWakeupEngine.HotWordEngine wrappedListener;

    public InnerListenerAdapter(IncrementWakeupEngine.HotWordEngine wrappedListener) {
        // WakeupListener is an inner class, so its constructor needs an explicit enclosing
        // HotWordEngine instance.
        wrappedListener.super();
        this.wrappedListener = wrappedListener;
    }
}
