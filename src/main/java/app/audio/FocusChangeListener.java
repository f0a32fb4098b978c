/*
 * Audio focus listener that only logs the owning helper's stream type and the change code; it
 * takes no action on gains or losses.
 */
package app.audio;

import android.media.AudioManager;

import app.bus2.Logger;

public class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    public final PlayerNode.AudioFocusHelper owner;

    public FocusChangeListener(PlayerNode.AudioFocusHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.logDebugObjects("PlayerNode",
                "aios audio - audio focus type: ", owner.streamType,
                ", change: ", focusChange);
    }
}
