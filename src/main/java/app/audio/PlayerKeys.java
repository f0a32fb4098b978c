/*
 * String keys shared by player messages for stream type, module, PCM data, upload device, URL and
 * AEC enabling; the class holds only constants.
 */
package app.audio;

public class PlayerKeys {

    /**
     * Stream type key
     */
    public static final String TYPE = "type";
    /**
     * Module key
     */
    public static final String MODULE = "module";
    /**
     * PCM data key
     */
    public static final String PCM = "pcm";
    public static final String UPLOAD_DEVICE = "upload.device";
    public static final String URL = "url";
    /**
     * AEC enable key
     */
    public static final String AEC_ENABLE = "aecenable";
}
