// Stand-in for the engine library's com.quavador.export.listeners.AILocalAntiSpoofListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

public interface AILocalAntiSpoofListener extends BaseListener {
    void onResults(AIResult result);
}
