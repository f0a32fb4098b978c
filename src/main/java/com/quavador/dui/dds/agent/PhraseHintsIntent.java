/*
 * A group of phrase hints for recognition. Agent.updatePhraseHints serialises these with gson,
 * field by field; no caller in the tree builds one yet, so it declares no fields of its own.
 */
package com.quavador.dui.dds.agent;

public class PhraseHintsIntent {
}
