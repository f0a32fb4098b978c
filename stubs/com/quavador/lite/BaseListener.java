// Stand-in for the engine library's com.quavador.lite.BaseListener (vendor SDK, not available).
package com.quavador.lite;

import com.quavador.AIError;

/**
 * The callbacks every engine listener shares: init status (0 = ok) and errors.
 */
public interface BaseListener {
    void onInit(int status);

    void onError(AIError error);
}
