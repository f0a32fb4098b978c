/*
 * Shared wakeup constants: ids, modes, on/off flags, levels, audio formats, voiceprint action
 * names and ready-made maxVolumeState JSON payloads.
 */
package app.wakeup.callback;

public interface WakeupConstants {
    int INVALID_ID = -1;
    int STATE_IDLE = 0;
    int MODE_ALTERNATE = 1;
    int MODE_NORMAL = 0;

    int FLAG_DISABLED = 0;
    int FLAG_ENABLED = 1;
    int LEVEL_THREE = 3;
    int LEVEL_FOUR = 4;
    /**
     * Prebuilt JSON strings, so callers need not build the object; the two differ only in the
     * maxVolumeState value.
     */
    String MAX_VOLUME_OFF_JSON = "{\"maxVolumeState\": 0}";
    String MAX_VOLUME_ON_JSON = "{\"maxVolumeState\": 1}";

    String FORMAT_WAV = "wav";
    String FORMAT_MP3 = "mp3";

    String ACTION_REGISTER = "register";
    String ACTION_UNREGISTER = "unregister";
    String ACTION_TEST = "test";
    String ACTION_UPDATE = "update";

    String LEVEL_LOW = "low";
    String LEVEL_HIGH = "high";
}
