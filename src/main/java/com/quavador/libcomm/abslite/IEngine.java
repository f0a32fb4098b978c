/*
 * Marker shared by the engine interfaces (wake-up, VAD) that EngineFactory hands out.
 */
package com.quavador.libcomm.abslite;

public interface IEngine {
}
