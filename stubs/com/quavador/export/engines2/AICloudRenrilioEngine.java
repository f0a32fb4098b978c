// Stand-in for the engine library's com.quavador.export.engines2.AICloudRenrilioEngine (vendor SDK, not available): the members engine/callback uses.
package com.quavador.export.engines2;

import android.media.AudioRecord;

/**
 * Cloud voiceprint: its recorder (AudioTool) records while recording is set, from its
 * AudioRecord, and tells the listener f when recording starts and stops.
 */
public class AICloudRenrilioEngine {

    /** Callbacks of the engine; a(listener) is the listener to call, null for none. */
    public interface do_ {
        void onRecordStart();

        void onRecordStop();

        void onError(int code, String message);

        static do_ a(do_ listener) {
            return listener;
        }
    }

    public static class AudioTool {
        public static do_ f;

        public volatile boolean recording;
        public AudioRecord audioRecord;

        /** Whether the recorder is still recording. */
        public static boolean a(AudioTool tool) {
            return tool.recording;
        }

        /** The AudioRecord it reads from. */
        public static AudioRecord b(AudioTool tool) {
            return tool.audioRecord;
        }
    }
}
