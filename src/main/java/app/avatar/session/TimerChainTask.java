/*
 * Runs the given action, then arms the stop task on the processor's bus client after
 * ProcessorConfig.oneshotEndTime. The new timer id is stored in the processor.
 */
package app.avatar.session;

import app.dialog2.ProcessorConfig;

public class TimerChainTask implements Runnable {
    public final OneshotProcessor processor;
    public final Runnable runnable;
    public final Runnable stopTask;

    public TimerChainTask(OneshotProcessor processor, Runnable runnable, Runnable stopTask) {
        this.processor = processor;
        this.runnable = runnable;
        this.stopTask = stopTask;
    }

    @Override
    public void run() {
        runnable.run();
        this.processor.timerId = this.processor.busClient.setTimer(this.stopTask, ProcessorConfig.oneshotEndTime);
    }
}
