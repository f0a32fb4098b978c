/*
 * Work unit for CodecManager.submit: it runs the manager's codec on the whole input and hands the
 * bytes to the listener. The future's value is always null, and with no listener the input is not
 * processed.
 */
package app.codec;

import java.util.concurrent.Callable;

public class EncodeTask implements Callable<byte[]> {
    public final byte[] input;
    public final CodecManager manager;

    public EncodeTask(CodecManager manager, byte[] input) {
        this.manager = manager;
        this.input = input;
    }

    @Override
    public byte[] call() throws Exception {
        if (manager.listener != null) {
            byte[] bytes = manager.codec.process(this.input, this.input.length);
            manager.listener
                    .onResult(bytes);
        }
        return null;
    }
}
