/*
 * Playback contract: prepare takes a URI and a listener that receives the state codes below or an
 * error, and release ends the instance.
 */
package app.audio.player;

public interface Player2 {

    int COMPLETED = 0;
    int PREPARED = 1;
    int BUFFERING = 2;
    int IDLE = 3;

    interface PlayerListener {
        void onState(int state);

        void onError(Exception e);
    }

    void prepare(String uri, PlayerListener listener);

    void release();

    void stop();

    void setStreamType(int audioStreamType);

    void setAudioAttributes(int audioUsage, int audioContentType);
}
