/*
 * Relays the result of registering a decoder network to the listener held by the owning
 * LanveVelEngineImpl: success() reports true and failed() reports false, each after logging the
 * decoder's name.
 */
package app.dm.local;

import com.quavador.export.engines2.bean.Decoder;
import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;

public class DecoderUpdateListener implements AIUpdateListener {
    public final LanveVelEngineImpl owner;
    public final Decoder decoder;

    public DecoderUpdateListener(LanveVelEngineImpl lanveVelEngine, Decoder decoder) {
        this.owner = lanveVelEngine;
        this.decoder = decoder;
    }

    @Override
    public void success()
    {
        Logger.logDebugObjects(LanveVelEngineImpl.TAG, decoder
                .getName() + "解码网络注册成功");
        // The listener is looked up on each call. When it is null nothing is reported, and any
        // exception from its callback is caught and printed so it never leaves this method.
        if (LanveVelEngineImpl.getListener(owner) != null) {
            try {
                LanveVelEngineImpl.getListener(owner).onRegisterDecoderCallback(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void failed()
    {
        Logger.logDebugObjects(LanveVelEngineImpl.TAG, decoder
                .getName() + "解码网络注册失败");
        if (LanveVelEngineImpl.getListener(owner) != null) {
            try {
                LanveVelEngineImpl.getListener(owner).onRegisterDecoderCallback(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
