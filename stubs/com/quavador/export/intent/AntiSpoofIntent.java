// Stand-in for the engine library's com.quavador.export.intent.AntiSpoofIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One anti-spoofing run: where its audio is saved, and for each fed chunk the range it covers and
 * its speech state (1 on the last chunk).
 */
public class AntiSpoofIntent {
    private String antiSpoofSaveDir;
    private int resStart;
    private int resEnd;
    private int speechState;

    public String getAntiSpoofSaveDir() {
        return antiSpoofSaveDir;
    }

    public void setAntiSpoofSaveDir(String antiSpoofSaveDir) {
        this.antiSpoofSaveDir = antiSpoofSaveDir;
    }

    public int getResStart() {
        return resStart;
    }

    public void setResStart(int resStart) {
        this.resStart = resStart;
    }

    public int getResEnd() {
        return resEnd;
    }

    public void setResEnd(int resEnd) {
        this.resEnd = resEnd;
    }

    public int getSpeechState() {
        return speechState;
    }

    public void setSpeechState(int speechState) {
        this.speechState = speechState;
    }
}
