/*
 * Runnable that, when run, calls TtsEngine.publishExitFromDm with the stored FullDuplexDm's outer
 * object and null.
 */
package app.asr.gram;

public class InitRunnable implements Runnable
{
  public final TtsEngine.FullDuplexDm target;

  public InitRunnable(TtsEngine.FullDuplexDm param) {
    this.target = param; }

  @Override
  public void run() {
    TtsEngine.publishExitFromDm(this.target.outer, null);

  }
}
