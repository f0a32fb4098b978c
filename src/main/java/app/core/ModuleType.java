/*
 * Lists the dm, nlu and asr modules, each with its code string.
 */
package app.core;

public enum ModuleType {
    DM("dm"),
    NLU("nlu"),
    ASR("asr");

    public String code;

    private ModuleType(String code) {
        this.code = code;
    }
}
