/*
 * Runs a message loop that turns queued kernel messages into calls on one SslKernelHandler,
 * created in the constructor. Each message's what code picks the handler method, and its obj
 * carries the argument: StartParams for start, a BaseConfig for native events, a byte array for
 * audio. On start the handler gets a new ListenerBridge, through which results flow back to the
 * SslListener given to the constructor.
 */
package app.ssl;

import app.core.bus.CustomTtsSource;
import app.engine.config.StartParams;
import app.core.KernelThread;
import app.params.BaseConfig;
import app.core.message.KernelMessage;

import com.quavador.AIError;

/**
 * SSL 内核线程，按消息类型分发给处理接口
 *
 * @see SslListener 结果回调
 * @see SslKernelHandler 内核处理接口
 */
public final class SslKernel extends KernelThread {
    /**
     * The bridge reads this through the static getListener and checks it for null before each
     * call.
     */
    public SslListener listener;
    public SslKernelHandler handler;

    public SslKernel(SslListener listener) {
        super("SSLKernel", listener);
        this.listener = listener;
        this.handler = new CustomTtsSource();
    }

    @Override
    public final void run() {
        super.run();
        KernelMessage message;
        // The loop ends when pollMessage returns null; messages are handled one at a time in queue
        // order, so handler calls from this thread never overlap.
        while ((message = pollMessage()) != null) {
            switch (message.what) {
                case 3:
                    if (handler != null) {
                        handler.cancel();
                    }
                    break;
                case 9:
                    // Code 9 expects a byte array in obj; any other type throws ClassCastException
                    // at this cast.
                    final byte[] audio = (byte[]) message.obj;
                    if (handler != null) {
                        handler.onAudio(audio);
                    }
                    break;
                case 2:
                    final BaseConfig config = (BaseConfig) message.obj;
                    if (handler != null) {
                        handler.onNativeEvent(config);
                    }
                    break;
                case 1:
                    final StartParams startParams = (StartParams) message.obj;
                    if (handler != null) {
                        // Each start gets its own bridge, which reads the kernel's listener at the
                        // moment each result arrives.
                        handler.start(startParams, new ListenerBridge());
                    }
                    break;
                case 7:
                    if (handler != null) {
                        handler.stop();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * 将结果回调给上层监听器
     */
    final class ListenerBridge implements SslResultCallback {
        private SslKernel getOwner() {
            return SslKernel.this;
        }

        @Override
        public final void onInit(int status) {
            // The listener is reread for every result, so while it is null the result is dropped.
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onInit(status);
            }
        }

        @Override
        public final void onVadStart(String buffer) {
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onVadStart(buffer);
            }
        }

        @Override
        public final void onBufferReceived(byte[] buffer) {
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onBufferReceived(buffer);
            }
        }

        @Override
        public final void onProgress(int num) {
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onProgress(num);
            }
        }

        @Override
        public final void onVadEnd(String vadBuffer) {
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onVadEnd(vadBuffer);
            }
        }

        @Override
        public final void onError(AIError error) {
            if (getListener(getOwner()) != null) {
                getListener(getOwner()).onError(error);
            }
        }
    }

    public static SslListener getListener(SslKernel sslKernel) {
        return sslKernel.listener;
    }
}
