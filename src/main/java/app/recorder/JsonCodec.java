/*
 * Text of a JSON resource as MiscUtils parses it. The slot map resources are plain JSON, so the
 * text is handed on as it is read.
 */
package app.recorder;

final class JsonCodec {
    private JsonCodec() {
    }

    static String decode(String content) {
        return content;
    }
}
