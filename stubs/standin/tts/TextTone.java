// Stand-in helper shared by the TTS engine and server stand-ins (no vendor counterpart): audio made from text.
/*
 * One tone per character of the text (SSML tags removed): 150 ms scaled by the speed, where a
 * smaller speed is faster, with a pitch that follows the character; whitespace and punctuation
 * are silence of the same length. The volume scales the loudness, 100 being about a quarter of
 * full scale. Output is 16-bit little-endian mono PCM.
 */
package standin.tts;

public final class TextTone {

    public static byte[] pcm(String text, int sampleRate, float speed, int volume) {
        String plain = text == null ? "" : text.replaceAll("<[^>]*>", "");
        if (speed <= 0) {
            speed = 1;
        }
        int perChar = (int) (sampleRate * 0.15f * speed);
        double amplitude = 8000 * Math.min(Math.max(volume, 0), 400) / 100.0;
        byte[] out = new byte[plain.length() * perChar * 2];
        for (int c = 0; c < plain.length(); c++) {
            char ch = plain.charAt(c);
            if (!Character.isLetterOrDigit(ch)) {
                continue;
            }
            double frequency = 300 + (ch % 40) * 10;
            for (int i = 0; i < perChar; i++) {
                int s = (int) (amplitude * Math.sin(2 * Math.PI * frequency * i / sampleRate));
                int at = (c * perChar + i) * 2;
                out[at] = (byte) s;
                out[at + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }
}
