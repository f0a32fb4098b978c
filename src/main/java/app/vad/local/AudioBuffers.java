/*
 * Two pair types that carry primary and secondary channel audio together, either as lists of
 * chunks or as single arrays. hasSecondData is true only when the second channel is present and
 * non-empty, so callers can choose single-channel or two-channel handling.
 */
package app.vad.local;

import java.util.List;

public class AudioBuffers {

    public static class AudioListPair {
        public List<byte[]> first;
        public List<byte[]> second;

        public AudioListPair(List<byte[]> first, List<byte[]> second) {
            this.first = first;
            this.second = second;
        }

        public boolean hasSecondData() {
            return second != null && second.size() > 0;
        }
    }

    public static class AudioPair {
        public byte[] first;
        public byte[] second;

        public AudioPair(byte[] first, byte[] second) {
            this.first = first;
            this.second = second;
        }

        public boolean hasSecondData() {
            return second != null && second.length > 0;
        }
    }
}
