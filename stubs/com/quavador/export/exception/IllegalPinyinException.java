// Stand-in for the engine library's com.quavador.export.exception.IllegalPinyinException (vendor
// SDK, not available).
package com.quavador.export.exception;

/**
 * Thrown when a wake word's pinyin is not valid.
 */
public class IllegalPinyinException extends RuntimeException {
    public IllegalPinyinException() {
    }

    public IllegalPinyinException(String message) {
        super(message);
    }
}
