/*
 * Exposes a cloud dialogue engine whose every call is forwarded unchanged to an engines2
 * AICloudDMEngine created when this object is built. Each method first checks that the delegate is
 * non-null, so if the public delegate field is cleared, calls quietly do nothing and isConnected
 * reports false. Lifecycle, audio, intent, feedback and context-update calls all pass their
 * arguments straight through, so the order of calls that matters is whatever the delegate
 * requires. Two methods rename the call, mapping recording start and stop onto the delegate's VAD
 * start and end notifications.
 */
package com.quavador.export.engines;

import com.quavador.export.MultiModal;
import com.quavador.export.ProductContext;
import com.quavador.export.SkillContext;
import com.quavador.export.SkillIntent;
import com.quavador.export.Vocab;
import com.quavador.export.config.AICloudDMConfig;
import com.quavador.export.intent.AICloudDMIntent;
import com.quavador.export.listeners.AICloudDMListener;
import com.quavador.export.listeners.AIUpdateListener;
import com.quavador.export.widget.feedback.FeedbackWidget;

@Deprecated
public class AICloudDMEngine {
    /**
     * Public and mutable, so callers can swap or null it; every method below re-reads it and
     * guards against null.
     */
    public com.quavador.export.engines2.AICloudDMEngine delegate;

    public AICloudDMEngine() {
        // The delegate is obtained once, at construction, from its own factory; nothing in this
        // class ever replaces it afterwards.
        delegate = com.quavador.export.engines2.AICloudDMEngine.createInstance();
    }

    public static AICloudDMEngine createInstance() {
        // Returns a new wrapper on each call rather than a shared one, so each call also gets its
        // own delegate request.
        return new AICloudDMEngine();
    }

    public void stop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    public void init(AICloudDMConfig config, AICloudDMListener listener) {
        if (delegate != null) {
            delegate.init(config, listener);
        }
    }

    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    public void start(AICloudDMIntent intent) {
        if (delegate != null) {
            delegate.start(intent);
        }
    }

    public void notifyWakeup() {
        if (delegate != null) {
            delegate.notifyWakeup();
        }
    }

    public void start() {
        if (delegate != null) {
            delegate.start();
        }
    }

    public void notifyNlgEnd() {
        if (delegate != null) {
            delegate.notifyNlgEnd();
        }
    }

    public void feedback2PRIVCloud(String text, String session) {
        if (delegate != null) {
            delegate.feedback2PRIVCloud(text, session);
        }
    }

    public void triggerIntent(String text, String type, String vocabs, String session) {
        if (delegate != null) {
            delegate.triggerIntent(text, type, vocabs, session);
        }
    }

    public void feedback(FeedbackWidget mFeedbackWidget) {
        if (delegate != null) {
            delegate.feedback(mFeedbackWidget);
        }
    }

    public void triggerIntent(SkillIntent sessionIntents) {
        if (delegate != null) {
            delegate.triggerIntent(sessionIntents);
        }
    }

    public boolean isConnected() {
        // The short-circuit keeps a null delegate from being dereferenced, and in that case the
        // answer is false.
        return delegate != null && delegate.isConnected();
    }

    public void feedData(byte[] data) {
        if (delegate != null) {
            delegate.feedData(data);
        }
    }

    /**
     * Recording start is reported as the delegate's VAD start, with no audio state kept here; the
     * audio itself arrives separately through feedData.
     */
    public void startRecording() {
        if (delegate != null) {
            delegate.notifyVadStart();
        }
    }

    /**
     * Counterpart of startRecording, forwarded as the delegate's VAD end notification.
     */
    public void stopRecording() {
        if (delegate != null) {
            delegate.notifyVadEnd();
        }
    }

    /**
     * The varargs array is handed on as is, so a call with no vocabs passes an empty array.
     */
    public void updateVocabs(AIUpdateListener listener, Vocab... vocabs) {
        if (delegate != null) {
            delegate.updateVocabs(listener, vocabs);
        }
    }

    public void updateSkillContext(AIUpdateListener listener, SkillContext strings) {
        if (delegate != null) {
            delegate.updateSkillContext(listener, strings);
        }
    }

    public void async(MultiModal multiModal) {
        if (delegate != null) {
            delegate.async(multiModal);
        }
    }

    public void setRejectAfterDispatch(AIUpdateListener listener, String[] skillIds, boolean reject) {
        if (delegate != null) {
            delegate.setRejectAfterDispatch(listener, skillIds, reject);
        }
    }

    public void setExcludeDispatch(AIUpdateListener listener, String[] skillIds, String nonBlocking) {
        if (delegate != null) {
            delegate.setExcludeDispatch(listener, skillIds, nonBlocking);
        }
    }

    public void updateProductContext(AIUpdateListener listener, ProductContext productContext) {
        if (delegate != null) {
            delegate.updateProductContext(listener, productContext);
        }
    }
}
