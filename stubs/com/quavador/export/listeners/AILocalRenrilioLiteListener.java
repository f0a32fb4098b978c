// Stand-in for the engine library's com.quavador.export.listeners.AILocalRenrilioLiteListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

public interface AILocalRenrilioLiteListener extends BaseListener {
    void onResults(AIResult result);
}
