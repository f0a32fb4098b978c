// Stand-in for the engine library's com.quavador.export.intent.AIDmaspIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * Start settings of the multi-channel (dmasp) wake-up engine; it has none of its own.
 */
public class AIDmaspIntent {
}
