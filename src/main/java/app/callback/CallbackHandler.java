/*
 * Delivers engine callbacks on the Looper given at construction. Each Message's what code becomes
 * an EngineMessageType, a few types go straight to the owner's listener, and the rest go to the
 * owner's dispatchCallback. The listener field is read again for every message, so a null listener
 * drops that callback.
 */
package app.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavador.AIError;
import com.quavador.common.Log;
import com.quavador.export.listeners.ICloudListener;
import com.quavador.lite.BaseListener;

import app.callback.BaseEngine.EngineMessageType;
import app.core.EngineListener;

public final class CallbackHandler extends Handler {
    public BaseEngine owner;

    public CallbackHandler(BaseEngine owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        EngineMessageType engineMessageType = EngineMessageType.fromCode(msg.what);
        if (engineMessageType != null) {
            // RMS change and voiceprint data messages are left out of the debug log, and every
            // other recognized type is logged by name.
            if (engineMessageType != EngineMessageType.MSG_RMS_CHANGED && engineMessageType != EngineMessageType.MSG_RENRILIO_DATA) {
                Log.d("BaseEngine", ">>>>>>[Callback]:" + engineMessageType.name());
            }
            switch (engineMessageType) {
                case MSG_INIT: {
                    BaseListener listener = owner.listener;
                    if (listener != null) {
                        // msg.obj must be an Integer here, because a null fails on unboxing and
                        // any other type fails the cast.
                        listener.onInit((Integer) msg.obj);
                    }
                    break;
                }
                case MSG_CANCEL:
                    owner.removeCallbackMsg();
                    break;
                case MSG_ERROR: {
                    BaseListener listener = owner.listener;
                    if (listener != null) {
                        listener.onError((AIError) msg.obj);
                    }
                    break;
                }
                case MSG_READY_FOR_SPEECH: {
                    EngineListener listener = owner.listener;
                    if (listener != null) {
                        listener.onReadyForSpeech();
                    }
                    break;
                }
                case MSG_CONNECT_STATE: {
                    EngineListener listener = owner.listener;
                    // Connection state reaches only listeners that implement ICloudListener, and
                    // msg.obj must be a Boolean.
                    if (listener != null && (listener instanceof ICloudListener)) {
                        ((ICloudListener) listener).onConnect((Boolean) msg.obj);
                    }
                    break;
                }
                default:
                    // Every other recognized type goes to the owner together with its raw payload.
                    owner.dispatchCallback(engineMessageType, msg.obj);
                    break;
            }
        } else {
            Log.e("BaseEngine", "undefined callback msg , check SDK code!");
        }
    }
}
