// Stand-in for the engine library's com.quavador.export.bean.BuildGrammarResult (vendor SDK, not available).
package com.quavador.export.bean;

/**
 * One grammar of a multi-grammar build (only named as a list element type by its callers).
 */
public class BuildGrammarResult {
}
