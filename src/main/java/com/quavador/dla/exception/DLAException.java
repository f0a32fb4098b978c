/*
 * Checked exception for the DLA layer; the no-argument form carries the fixed MSG text.
 */
package com.quavador.dla.exception;

public class DLAException extends Exception {
    public static final String MSG = "You must init DLA first.";

    public DLAException() {
        super(MSG);
    }

    public DLAException(String msg) {
        super(msg);
    }
}
