/*
 * Owns one CodecManager built from the constructor flag and forwards start, stop, release and feed
 * calls to it, each skipped when mUtil is null.
 */
package com.quavador.kernel;

import app.codec.CodecManager;

public class InitAudio {
    public CodecManager mUtil;

    public InitAudio(int flag) {
        this.mUtil = new CodecManager(flag);
    }

    public void release() {
        if (this.mUtil != null) {
            this.mUtil.release();
        }
    }

    public void start() {
        if (this.mUtil != null) {
            this.mUtil.flush();
        }
    }

    public void stop() {
        if (this.mUtil != null) {
            this.mUtil.finish();
        }
    }

    public byte[] syncFeed(byte[] data) {
        if (this.mUtil != null) {
            return this.mUtil.process(data);
        }
        // Reached only if the public mUtil field was set to null after construction.
        return null;
    }
}
