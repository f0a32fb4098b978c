// Stands in for ExoPlayer 2 (not served): only the members app.audio.player calls; it plays nothing.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message) {
        super(message);
    }
}
