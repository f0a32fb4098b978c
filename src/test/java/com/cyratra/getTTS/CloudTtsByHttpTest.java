/*
 * Points the app's TTS_SERVER setting at a local CloudTtsServer, records player events through a
 * MediaUtils listener, then synthesises two texts in turn, waiting after each for its prepared and
 * completion events. Each file size is read right after its own playback, before the next request.
 * The server's recorded request bodies are checked last.
 */
package com.cyratra.getTTS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.Utils.MediaUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.tts.CloudTtsServer;

/**
 * The app's own cloud TTS, from its start: TTSHttpClient posts the text to the synthesis server
 * (the cloud TTS stand-in, at the setting TTS_SERVER), saves the audio it answers and has
 * MediaUtils play it to the end; the audio's length follows the text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudTtsByHttpTest {

    private CloudTtsServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudTtsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textIsSynthesisedSavedAndPlayed() throws Exception {
        // The client finds its server through this setting, so it is written before any getTTS
        // call.
        SPUtils.getInstance(YZ_DUIVoiceApplication.getApplication()).put("TTS_SERVER", server.url());
        // Callbacks add to this list while the await condition reads it; a copy-on-write list
        // allows both without locking.
        final List<String> events = new CopyOnWriteArrayList<>();
        MediaUtils.getInstance().addMediaListener(new MediaUtils.OnMediaListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                events.add("completion");
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                events.add("error");
                return false;
            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }
        });
        // Every text is saved to this same path, so its length must be read before the next text
        // overwrites it.
        File saved = new File("/sdcard/Music/tts/tts.mp3");
        long[] lengths = new long[2];
        String[] texts = {"晴", "今天\"晴\"，明天多云转小雨"};
        for (int i = 0; i < texts.length; i++) {
            // Each played text adds two events, prepared and completion: for i = 1, played = 2 and
            // the wait lasts until four events are in.
            final int played = i + 1;
            TTSHttpClient.getInstance().getTTS(texts[i]);
            // Runs the main looper until the condition holds, failing with "timed out" after 10 s.
            AppFromStart.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() >= 2 * played;
                }
            }, 10000);
            lengths[i] = saved.length();
        }

        // The exact order also proves that no error came and that the second text was not prepared
        // before the first completed.
        assertEquals("[prepared, completion, prepared, completion]", events.toString());
        // The second text has 13 characters against the first text's one, so its audio must be
        // more than four times as long; the message shows both lengths.
        assertTrue(lengths[0] + " < " + lengths[1], lengths[0] > 0 && lengths[0] * 4 < lengths[1]);
        // The second request must carry the text's quotes escaped as backslash-quote, as inside a
        // JSON string.
        assertTrue(server.requests().get(1), server.requests().get(1).contains("今天\\\"晴\\\""));
    }
}
