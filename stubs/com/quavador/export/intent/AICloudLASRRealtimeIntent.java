// Stand-in for the engine library's com.quavador.export.intent.AICloudLASRRealtimeIntent (vendor SDK, not available): the encoding type callers switch on.
package com.quavador.export.intent;

public class AICloudLASRRealtimeIntent {

    /** How the PCM is sent. */
    public enum PCM_ENCODE_TYPE {
        OGG, OGG_OPUS, WAV, MP3
    }
}
