/*
 * Tests MediaPlayerImpl directly on Robolectric's ShadowMediaPlayer, with a Recorder that logs
 * each callback in order. The shadow's playback only advances when the test idles the main looper,
 * so each step is reached by idling for a set time.
 */
package app.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A URL played through MediaPlayerImpl: prepared, started and completed; an unplayable URL reports an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerImplTest {

    /**
     * Logs each callback as a string, with states as Player2's int constants.
     */
    static class Recorder implements Player2.PlayerListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onState(int state) {
            events.add("state " + state);
        }

        @Override
        public void onError(Exception e) {
            events.add("error");
        }
    }

    @Test
    public void aUrlIsPreparedPlayedAndCompleted() {
        String url = "http://127.0.0.1/song.mp3";
        // The media lasts 1000 ms and takes 10 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
        Recorder recorder = new Recorder();
        MediaPlayerImpl player = new MediaPlayerImpl();

        player.prepare(url, recorder);
        // Idling 20 ms passes the 10 ms preparation, so the prepared callback fires. Playback is
        // then checked, which shows that prepare also starts the player.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("state " + Player2.PREPARED, recorder.events.get(0));
        assertTrue(player.mediaPlayer.isPlaying());

        // Idling 1100 ms passes the 1000 ms duration, so completion is the second event.
        ShadowLooper.idleMainLooper(Duration.ofMillis(1100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("state " + Player2.COMPLETED, recorder.events.get(1));
        player.release();
    }

    @Test
    public void aUrlWithoutMediaReportsAnError() {
        Recorder recorder = new Recorder();
        MediaPlayerImpl player = new MediaPlayerImpl();

        // No media info is registered for this URL, and the test expects the first callback to be
        // onError once the looper has run.
        player.prepare("http://127.0.0.1/missing.mp3", recorder);
        ShadowLooper.idleMainLooper();

        assertEquals("error", recorder.events.get(0));
        player.release();
    }
}
