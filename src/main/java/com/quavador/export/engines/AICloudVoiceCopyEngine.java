/*
 * Offers cloud voice-copy operations, such as fetching text, uploading recordings, training,
 * querying, customizing and deleting a speaker, by forwarding each one to a CopyCallback made in
 * the constructor. A shared instance is built lazily under the class lock by getInstance, though
 * the public constructor also lets other instances exist, each with its own callback. init passes
 * the config and listener to that callback. Unlike the rest, stop goes to the process-wide
 * CustomTtsSource rather than to the callback.
 */
package com.quavador.export.engines;

import app.cloud.CopyCallback;
import app.core.bus.CustomTtsSource;

import com.quavador.export.config.AICloudVoiceCopyConfig;
import com.quavador.export.listeners.AICloudVoiceCopyListener;

import java.util.ArrayList;

@Deprecated
public class AICloudVoiceCopyEngine {
    public CopyCallback core;
    public static AICloudVoiceCopyEngine instance;


    public static synchronized AICloudVoiceCopyEngine getInstance() {
        // The check and the creation both run inside the synchronized method, so concurrent first
        // calls still end up with a single instance.
        if (instance == null) {
            instance = new AICloudVoiceCopyEngine();
        }
        return instance;
    }

    public AICloudVoiceCopyEngine() {
        core = new CopyCallback();
    }

    public void stop() {
        if (core != null) {
            // Stops the shared CustomTtsSource singleton, not the callback; the null check on core
            // only decides whether the stop happens.
            CustomTtsSource.getInstance().stop();
        }
    }

    public synchronized void init(AICloudVoiceCopyConfig config, AICloudVoiceCopyListener listener) {
        if(core != null){
            core.init(config,listener);
        }
    }

    public void destroy() {
        if (core != null) {
            core.destroy();
        }
    }


    public void getText(){
        if (core != null) {
            core.getText();
        }
    }

    public void upload(String taskName, String taskDesc, String fileName, String speakerId) {
        if (core != null) {
            core.upload(taskName, taskDesc, fileName, speakerId);
        }
    }

    public void training(String taskId, String modelName, String dataSetId, ArrayList<String> shareList, ArrayList<String> cancalShareList) {
        if (core != null) {
            core.training(taskId, modelName, dataSetId, shareList,cancalShareList);
        }
    }

    public void query(String speakerId) {
        if (core != null) {
            core.query(speakerId);
        }
    }

    public void customize(String speakerId, String taskId) {
        if (core != null) {
            core.customize(speakerId, taskId);
        }
    }

    public void delete(String speakerId) {
        if (core != null) {
            core.delete(speakerId);
        }
    }

}
