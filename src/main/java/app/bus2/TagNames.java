/*
 * Log tag constants, each built by prefixing a component name with TAG_PREFIX. Every tag here
 * therefore starts with "dds-" and can be filtered together.
 */
package app.bus2;

public interface TagNames {
    String TAG_PREFIX = "dds-";
    String TAG_BUS_MANAGER = TAG_PREFIX + "BusManager";

    String TAG_LOG = TAG_PREFIX + "Log";
    String TAG_LDM = TAG_PREFIX + "Ldm";

    String TAG_AGENT = TAG_PREFIX + "Agent";
    String TAG_RECORDER = TAG_PREFIX + "recorder";
    String TAG_DDS_WORKER = TAG_PREFIX + "DDSWorker";
    String TAG_PCM_UTIL = TAG_PREFIX + "PcmUtil";
    String TAG_TOKEN_MANAGER = TAG_PREFIX + "TokenManager";
    String TAG_LOCAL_KEYS = TAG_PREFIX + "LocalKeys";
    String TAG_UPLOAD = TAG_PREFIX + "upload";
    String TAG_PLAYER_AUDIO_TRACK = TAG_PREFIX + "player-AudioTrack";
}
