/*
 * Builds a table that turns each PCM_ENCODE_TYPE constant's ordinal into a fixed small integer for
 * switch statements, filled once when the class loads.
 */
package app.switchmap;

import com.quavador.export.intent.AICloudLASRRealtimeIntent;

// Maps PCM_ENCODE_TYPE ordinals to switch case indices.
public final class PcmEncodeSwitchMap {
    /**
     * Sized from values().length so every ordinal is a valid index, and any constant not assigned
     * below stays 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE = new int[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // only that slot at 0; for example OGG maps to 1 and MP3 to 4.
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.OGG.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.OGG_OPUS.ordinal()] = 2;
        } catch (NoSuchFieldError error2) {
        }
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.WAV.ordinal()] = 3;
        } catch (NoSuchFieldError error3) {
        }
        try {
            $SwitchMap$com$quavador$export$intent$AICloudLASRRealtimeIntent$PCM_ENCODE_TYPE[AICloudLASRRealtimeIntent.PCM_ENCODE_TYPE.MP3.ordinal()] = 4;
        } catch (NoSuchFieldError error4) {
        }
    }


}
