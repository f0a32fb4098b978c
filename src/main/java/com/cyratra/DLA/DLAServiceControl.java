/*
 * The voice service's handle on the phone link (DLAServer): whether a phone is bound, and status
 * messages to it by their action name (the DLAAction values, e.g. "prev", "sound", "play_dui").
 * Only what DUIVoiceControlService calls; the link's set-up, binding and the phone's commands are
 * the phone-link part's.
 */
package com.cyratra.DLA;

import android.util.Log;

import com.quavador.dla.DLAServer;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;

public class DLAServiceControl {

    private static final String TAG = DLAServiceControl.class.getName();

    private static final DLAServiceControl instance = new DLAServiceControl();

    private DLAServiceControl() {
    }

    public static DLAServiceControl getInstance() {
        return instance;
    }

    public boolean isBound() {
        return DLAServer.getInstance().isBound();
    }

    /**
     * A message with one number, e.g. ("sound", 30).
     */
    public void publishMsg(String type, int value) {
        Log.d(TAG, "publishMsg: type = " + type + "   value = " + value);
        publish(type);
    }

    /**
     * A message about the music now playing.
     */
    public void publishMsg(String type, String musicLink, String imgLink, String musicName, int duration,
                           String album, String artist, String from) {
        Log.d(TAG, "publishMsg: type = " + type + "   musicName = " + musicName + "   artist = " + artist
                + "   album = " + album + "   duration = " + duration + "   from = " + from
                + "   musicLink = " + musicLink + "   imgLink = " + imgLink);
        publish(type);
    }

    /**
     * Actions without a payload class are sent; the payload beans of the others are not in the
     * tree yet, so those are only logged.
     */
    private void publish(String type) {
        DLAAction action = DLAAction.getActionByVal(type);
        if (action == null) {
            Log.w(TAG, "publish: unknown type " + type);
            return;
        }
        if (action.getBindClazz() != null) {
            Log.w(TAG, "publish: no payload for " + action + " yet");
            return;
        }
        try {
            DLAServer.getInstance().publishMsg(action);
        } catch (DLAException e) {
            Log.w(TAG, "publish: phone link not ready: " + e.getMessage());
        }
    }
}
