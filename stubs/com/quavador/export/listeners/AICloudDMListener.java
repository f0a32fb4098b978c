// Stand-in for the engine library's com.quavador.export.listeners.AICloudDMListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

/**
 * The dialog service's messages, each as the JSON text it arrived as.
 */
public interface AICloudDMListener extends BaseListener {
    void onResults(AIResult result);
}
