/*
 * Declares an empty class with no fields or methods.
 */
package app.tts.proxy;

public class TtsPlaceholder {

}
