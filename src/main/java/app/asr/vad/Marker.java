/*
 * Empty class with no fields or methods.
 */
package app.asr.vad;

public class Marker {
}
