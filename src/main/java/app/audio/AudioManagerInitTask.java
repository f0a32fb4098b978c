/*
 * Fetches the AudioManager system service into the player's speakers field on whatever thread runs
 * this task, then counts down the latch. Because the countdown follows the assignment, a thread
 * released by the latch finds speakers already set.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.concurrent.CountDownLatch;

public class AudioManagerInitTask implements Runnable {

    public final PlayerNode player;
    public final CountDownLatch latch;

    public AudioManagerInitTask(PlayerNode player, CountDownLatch latch) {
        this.player = player;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Obtain the AudioManager, then release the waiting thread
        player.audioManager =
                (AudioManager) player.context.getSystemService(Context.AUDIO_SERVICE);
        latch.countDown();
    }
}
