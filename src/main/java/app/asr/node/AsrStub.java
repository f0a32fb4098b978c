/*
 * Declares an empty public class with no fields or methods.
 */
package app.asr.node;

public class AsrStub {
}
