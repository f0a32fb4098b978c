/*
 * Relays voice-activity events from a VAD engine to local ASR topics for global wakeup, using
 * state held by the owning VadRunner's outer GlobalAsrWakeup. A speech begin publishes a local ASR
 * start, each buffer is written to the wakeup buffer and published as PCM, and a speech end
 * publishes an empty PCM chunk. The relays first check isRunning and drop events that arrive while
 * it is false. Init success and errors start VAD again depending on the running, enabled and
 * dialog flags.
 */
package app.asr.vad;

import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.business.topic.LanveVelTopicUtil;

import app.bus2.Logger;
import app.util.StringUtils;

public class VadEventListener
  implements IVadEngine.VadListener
{
  public final GlobalAsrWakeup.VadRunner owner;
  /**
   * Reused for every speech end and never written, so each end event needs no new allocation.
   */
  public final byte[] emptyBuffer = new byte[0];

  public VadEventListener(GlobalAsrWakeup.VadRunner param) { this.owner = param; }

  @Override
  public void onInit(int param)
  {
    Logger.logInfoObjects(GlobalAsrWakeup.TAG, StringUtils.concat("onInit status: ", param));

    // Only status 0 while wakeup is running starts VAD; any other status is just logged.
    if ((param == 0) && (GlobalAsrWakeup.isRunning(this.owner.outer)))
      this.owner.startVad();
  }

  @Override
  public void onError(String param, String param1)
  {
    Logger.logInfoObjects(GlobalAsrWakeup.TAG, "onError id: ", param, " errMsg: ", param1, "mIsGlobalEnable", Boolean.valueOf(GlobalAsrWakeup.isGlobalEnable(this.owner.outer)), "mIsInDialog", Boolean.valueOf(GlobalAsrWakeup.isInDialog(this.owner.outer)));

    // VAD is paused on every error. It restarts only when global wakeup is enabled and a dialog is
    // in progress; otherwise it stays paused.
    this.owner.pauseVad();
    if (!GlobalAsrWakeup.isGlobalEnable(this.owner.outer)) {
      Logger.logInfoObjects(GlobalAsrWakeup.TAG, "now is disable, ignore");

      return;
    }

    if (GlobalAsrWakeup.isInDialog(this.owner.outer)) {
      this.owner.startVad();
    }
  }

  @Override
  public void onVadBegin()
  {
    Logger.logInfoObjects(GlobalAsrWakeup.TAG, "onVadBegin");

    if (!GlobalAsrWakeup.isRunning(this.owner.outer)) {
      Logger.logInfoObjects(GlobalAsrWakeup.TAG, "ignore VadBegin");

      return;
    }

    if ((GlobalAsrWakeup.getWakeupBuffer(this.owner.outer) != null) && (GlobalAsrWakeup.getWakeupBuffer(this.owner.outer).currentSize > 0)) {
      // Count is reset to 0 at each speech start, so onBuffer's later writes are counted from zero
      // for this segment.
      GlobalAsrWakeup.WakeupBuffer.setCount(GlobalAsrWakeup.getWakeupBuffer(this.owner.outer), 0);
    }

    LanveVelTopicUtil.publishLanveVelStart(GlobalAsrWakeup.getStartTarget(this.owner.outer), "global_asr_wakeup", false);
  }

  @Override
  public void onVadEnd()
  {
    Logger.logInfoObjects(GlobalAsrWakeup.TAG, "onVadEnd");

    if (!GlobalAsrWakeup.isRunning(this.owner.outer)) {
      Logger.logInfoObjects(GlobalAsrWakeup.TAG, "ignore VadEnd");

      return;
    }

    LanveVelTopicUtil.publishLanveVelPcm(GlobalAsrWakeup.getEndTarget(this.owner.outer), this.emptyBuffer, "global_asr_wakeup");
  }

  @Override
  public void onBuffer(byte[] data)
  {
    if (!GlobalAsrWakeup.isRunning(this.owner.outer)) {
      return;
    }

    // data may be null here; the log then shows -1, and the null is still written and published
    // below.
    Logger.logSampledTrace(GlobalAsrWakeup.TAG, StringUtils.builder("onBuffer data.length: ").append(data == null ? -1 : data.length).toString(), new Object[0]);

    if (GlobalAsrWakeup.getWakeupBuffer(this.owner.outer) != null) {
      GlobalAsrWakeup.WakeupBuffer.write(GlobalAsrWakeup.getWakeupBuffer(this.owner.outer), data);
    }

    // PCM is published even when there is no wakeup buffer to write into.
    LanveVelTopicUtil.publishLanveVelPcm(GlobalAsrWakeup.getPcmTarget(this.owner.outer), data, "global_asr_wakeup");
  }

  @Override
  public void onRms(float ari)
  {
  }
}
