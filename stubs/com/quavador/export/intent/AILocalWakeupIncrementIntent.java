// Stand-in for the engine library's com.quavador.export.intent.AILocalWakeupIncrementIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * Start settings of the increment (scene hot-word) wake-up engine. threshold is the lowest
 * confidence the engine reports.
 */
public class AILocalWakeupIncrementIntent {
    private boolean useContinuousRecognition;
    private int maxSpeechTime;
    private double threshold;
    private int noSpeechTime;
    private boolean useFiller;
    private double fillerPenaltyScore;

    public void setUseContinuousRecognition(boolean useContinuousRecognition) {
        this.useContinuousRecognition = useContinuousRecognition;
    }

    public boolean isUseContinuousRecognition() {
        return useContinuousRecognition;
    }

    public void setMaxSpeechTime(int maxSpeechTime) {
        this.maxSpeechTime = maxSpeechTime;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setNoSpeechTime(int noSpeechTime) {
        this.noSpeechTime = noSpeechTime;
    }

    public void setUseFiller(boolean useFiller) {
        this.useFiller = useFiller;
    }

    public void setFillerPenaltyScore(double fillerPenaltyScore) {
        this.fillerPenaltyScore = fillerPenaltyScore;
    }
}
