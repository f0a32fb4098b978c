// Stands in for ExoPlayer 2 (not served): only the members app.audio.player calls. There is no player
// behind it, so building one fails and PlayerProxy falls back to MediaPlayerImpl.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        throw new UnsupportedOperationException("ExoPlayer is not available");
    }
}
