/*
 * Plain data holders for one synthesis job: a session pairs a Credentials object with a
 * TtsRequest, and the request bundles the text with a SynthOptions and an AudioParams. No method
 * validates or copies anything. Every field is public, so callers may also assign fields directly.
 * A getter returns whatever was last stored, or null, zero or false if nothing was set.
 */
package app.tts.http;

public class TtsSession {

    /**
     * Despite its name this field holds the Credentials, and callback below holds the TtsRequest.
     * getClient and getCallback return them unchanged.
     */
    public Credentials client;
    public TtsRequest callback;

    public TtsRequest getCallback() {

        return callback;
    }

    public Credentials getClient() {
        return client;
    }

    public void setClient(Credentials client) {
        this.client = client;
    }

    public void setCallback(TtsRequest callback) {
        this.callback = callback;
    }

    /**
     * Username and password are stored exactly as set, with no trimming or null checks.
     */
    public static class Credentials {

        public String username;
        public String password;

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Any of text, options and audio may be left null. Nothing here checks that a request is
     * complete before it is used.
     */
    public static class TtsRequest {

        public String text;

        public SynthOptions options;

        public AudioParams audio;

        public void setOptions(SynthOptions options) {
            this.options = options;
        }

        public String getText() {
            return text;
        }

        public SynthOptions getOptions() {
            return options;
        }

        public AudioParams getAudio() {
            return audio;
        }

        public void setAudio(AudioParams audio) {
            this.audio = audio;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Integer settings stay 0 until set. The int volume here is independent of the double
         * volume in SynthOptions.
         */
        public static class AudioParams {

            public int channels;
            public String locale;
            public String voice;
            public int volume;
            public int sampleRate;

            public String getVoice() {
                return voice;
            }

            public void setLocale(String locale) {
                this.locale = locale;
            }

            public String getLocale() {
                return locale;
            }

            public int getChannels() {
                return channels;
            }

            public int getVolume() {
                return volume;
            }

            public void setVoice(String speaker) {
                this.voice = speaker;
            }

            public int getSampleRate() {
                return sampleRate;
            }

            public void setVolume(int volume) {
                this.volume = volume;
            }

            public void setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
            }

            public void setChannels(int channel) {
                this.channels = channel;
            }
        }

        /**
         * Until set, the string options stay null, speed and volume stay zero, and enabled stays
         * false.
         */
        public static class SynthOptions {

            public String apiKey;
            public String format;
            public String encoding;
            public String language;
            /**
             * This is a double, unlike the int volume in AudioParams. The two are stored
             * separately, and setting one leaves the other unchanged.
             */
            public double volume;
            public int speed;
            public boolean enabled;

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public double getVolume() {
                return volume;
            }

            public String getLanguage() {
                return language;
            }

            public void setFormat(String format) {
                this.format = format;
            }

            public String getFormat() {
                return format;
            }

            public int getSpeed() {
                return speed;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public void setEncoding(String encoding) {
                this.encoding = encoding;
            }

            public String getEncoding() {
                return encoding;
            }

            public void setVolume(double volume) {
                this.volume = volume;
            }

            public String getApiKey() {
                return apiKey;
            }

            public void setApiKey(String apiKey) {
                this.apiKey = apiKey;
            }
        }
    }

}
