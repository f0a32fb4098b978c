/*
 * Parameters of one voiceprint step: the mode, where the audio is saved, and for fed audio the
 * range it covers and the speech state (SPEECH_END on the last chunk).
 */
package app.core.params;

public final class VprintParams {
    public static final int SPEECH_END = 1;

    public enum Mode {
        VERIFY
    }

    public Mode mode;
    public String saveDir;
    public int resStart;
    public int resEnd;
    public int speechState;

    public static final class Builder {
        private final VprintParams params = new VprintParams();

        public Builder setMode(Mode mode) {
            params.mode = mode;
            return this;
        }

        public Builder setSaveDir(String saveDir) {
            params.saveDir = saveDir;
            return this;
        }

        public Builder setResStart(int resStart) {
            params.resStart = resStart;
            return this;
        }

        public Builder setResEnd(int resEnd) {
            params.resEnd = resEnd;
            return this;
        }

        public Builder setSpeechState(int speechState) {
            params.speechState = speechState;
            return this;
        }

        public VprintParams build() {
            VprintParams copy = new VprintParams();
            copy.mode = params.mode;
            copy.saveDir = params.saveDir;
            copy.resStart = params.resStart;
            copy.resEnd = params.resEnd;
            copy.speechState = params.speechState;
            return copy;
        }
    }
}
