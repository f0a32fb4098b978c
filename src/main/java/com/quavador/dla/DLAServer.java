/*
 * Public entry point: a process-wide singleton that forwards each call to one DLAServerProxy after
 * checking state. bind requires the bus node to be ready. unbind and publishMsg also require an
 * existing binding. A failed check throws DLAException before the proxy acts. init must run first,
 * since it supplies the context and config that the other calls use.
 */
package com.quavador.dla;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.quavador.dla.callback.MsgObserver;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;
import com.quavador.dla.storage.AppContext;

public class DLAServer {
    private DLAServerProxy instance;

    private DLAServer() {
        instance = new DLAServerProxy();
    }

    public static DLAServer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isBound() {
        return instance.isBound();
    }

    public void init(Context context, DLAConfig config, DLAInitListener listener) {
        Log.d("DLAServer", "init");
        // Keeps the application context rather than the caller's, so a passed-in Activity is not
        // held by the singleton.
        AppContext.setContext(context.getApplicationContext());
        instance.init(context.getApplicationContext(), config, listener);
    }

    public Bitmap bind(DLABindListener listener) throws DLAException {
        Log.d("DLAServer", "bind");
        instance.checkBusConnected();
        return instance.bind(listener);
    }

    public void unbind(DLAUnbindListener listener) throws DLAException {
        Log.d("DLAServer", "unbind");
        instance.checkBusConnected();
        instance.checkBound();
        instance.unbind(listener);
    }

    public void setMsgObserver(MsgObserver observer) {
        Log.d("DLAServer", "setMsgObserver");
        instance.setMsgObserver(observer);
    }

    public void publishMsg(DLAAction action) throws DLAException {
        // Publishes with no payload; an action that declares a bind class then fails the proxy's
        // type check with IllegalArgumentException.
        publishMsg(action, null);
    }

    public <T> void publishMsg(DLAAction action, T data) throws DLAException {
        Log.d("DLAServer", "publishMsg");
        instance.checkBusConnected();
        instance.checkBound();
        instance.publish(action, data);
    }

    public void release() {
        Log.d("DLAServer", "release");
        instance.release();
    }


    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, and class initialization
     * makes that thread-safe.
     */
    static final class SingletonHolder {
        static final DLAServer INSTANCE = new DLAServer();
    }

}
