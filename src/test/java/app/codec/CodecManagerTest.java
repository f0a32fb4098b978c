package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * PCM encoded for the cloud and decoded back: Opus (the codec CloudDmEngine uses for ogg_opus and
 * the external recorder's decoder) is real, so a tone survives the round trip; the Speex path
 * (ogg) shrinks PCM to the size its buffers allow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodecManagerTest {

    /** One second of a 440 Hz tone, 16 kHz 16-bit mono. */
    private static byte[] tone() {
        byte[] pcm = new byte[32000];
        for (int i = 0; i < 16000; i++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static byte[] run(CodecManager codec, byte[] input, int chunk) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.flush();
        for (int pos = 0; pos < input.length; pos += chunk) {
            byte[] piece = codec.process(Arrays.copyOfRange(input, pos, Math.min(pos + chunk, input.length)));
            out.write(piece, 0, piece.length);
        }
        codec.finish();
        for (byte[] rest : codec.drain()) {
            out.write(rest, 0, rest.length);
        }
        codec.release();
        return out.toByteArray();
    }

    private static double energy(byte[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i + 1 < to; i += 2) {
            short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * (double) s;
        }
        return sum / ((to - from) / 2);
    }

    @Test
    public void opusRoundTripKeepsTheTone() {
        byte[] pcm = tone();
        byte[] opus = run(new CodecManager(CodecManager.TYPE_OPUS_ENCODER_FEC), pcm, 640);
        assertTrue(opus.length > 0 && opus.length < pcm.length / 6);

        byte[] back = run(new CodecManager(CodecManager.TYPE_OPUS_DECODER), opus, 100);
        assertEquals(pcm.length, back.length);
        double in = energy(pcm, 8000, 24000);
        double out = energy(back, 8000, 24000);
        assertTrue("energy " + out + " vs " + in, out > in * 0.5 && out < in * 1.5);
    }

    @Test
    public void speexPathEncodesToAnEighth() {
        byte[] pcm = tone();
        byte[] encoded = run(new CodecManager(CodecManager.TYPE_SPEEX_DECODER), pcm, 640);
        assertEquals(pcm.length / 8, encoded.length);
    }
}
