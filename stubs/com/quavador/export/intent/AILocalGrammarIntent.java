// Stand-in for the engine library's com.quavador.export.intent.AILocalGrammarIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One grammar build: the grammar text and the file to write the compiled network to.
 */
public class AILocalGrammarIntent {
    private String outputPath;
    private String content;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
