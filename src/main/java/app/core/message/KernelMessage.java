/*
 * One message for a kernel thread: what it asks for and its argument.
 */
package app.core.message;

public class KernelMessage {
    public int what;
    public Object obj;

    public KernelMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
