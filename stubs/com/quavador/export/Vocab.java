// Stand-in for the engine library's com.quavador.export.Vocab (vendor SDK, not available).
package com.quavador.export;

import java.util.ArrayList;
import java.util.List;

/**
 * A vocabulary: its name and words.
 */
public class Vocab {
    private final String name;
    private final List<String> contents;

    public Vocab(String name, List<String> contents) {
        this.name = name;
        this.contents = contents == null ? new ArrayList<String>() : contents;
    }

    public String getName() {
        return name;
    }

    public List<String> getContents() {
        return contents;
    }
}
