/*
 * Thrown by the SDK's calls when DDS has not finished starting, so the call cannot be served yet.
 */
package com.quavador.dui.dds.exceptions;

public class DDSNotInitCompleteException extends Exception {

    public DDSNotInitCompleteException() {
        super("DDS not init complete");
    }
}
