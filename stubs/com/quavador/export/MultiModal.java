// Stand-in for the engine library's com.quavador.export.MultiModal (vendor SDK, not available).
package com.quavador.export;

/**
 * Data from another modality (a touch, a screen state) handed to the dialog, as JSON text.
 */
public class MultiModal {
    private final String data;

    public MultiModal(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
