/*
 * Messages a recognizer hands to its handler; the recognizers' switch tables in engine/callback
 * map these types.
 */
package sdk.core.message;

public class MessageHandler {

    public enum MessageType {
        MSG_RESULTS, MSG_BEGINNING_OF_SPEECH, MSG_END_OF_SPEECH, MSG_RMS_CHANGED, MSG_DOA_RESULT
    }
}
