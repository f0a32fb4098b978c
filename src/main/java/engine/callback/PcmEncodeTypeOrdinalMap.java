/*
 * Maps PCM_ENCODE_TYPE ordinals to fixed numbers: WAV to 1, MP3 to 2 and OGG_OPUS to 3. A lookup
 * by ordinal therefore gives a stable number, and any other constant's entry stays 0.
 */
package engine.callback;

import com.quavador.export.intent.AICloudLASRRealtimeIntent;

public final class PcmEncodeTypeOrdinalMap {
    public static final int[] $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE = new int[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.values().length];
    static {
        // A constant absent at run time throws NoSuchFieldError, which is caught here, so only its
        // own entry stays 0 and class loading goes on.
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.WAV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.MP3.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.OGG_OPUS.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
