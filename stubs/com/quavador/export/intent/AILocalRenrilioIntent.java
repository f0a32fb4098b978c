// Stand-in for the engine library's local voiceprint engine intent (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.intent;

/**
 * One voiceprint operation: "register", "append", "update", "test", "unregister" or
 * "unregister_all", for a user and wake word, with the number of utterances a registration takes.
 */
public class AILocalRenrilioIntent {
    private String action;
    private String userId;
    private String renrilioWord;
    private int trainNum;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setRenrilioWord(String renrilioWord) {
        this.renrilioWord = renrilioWord;
    }

    public String getRenrilioWord() {
        return renrilioWord;
    }

    public void setTrainNum(int trainNum) {
        this.trainNum = trainNum;
    }

    public int getTrainNum() {
        return trainNum;
    }
}
