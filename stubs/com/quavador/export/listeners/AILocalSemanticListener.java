// Stand-in for the engine library's local semantic engine listener (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

/**
 * Callbacks of a local semantic engine; onResults carries the understanding as JSON text.
 */
public interface AILocalSemanticListener extends BaseListener {
    void onResults(AIResult result);
}
