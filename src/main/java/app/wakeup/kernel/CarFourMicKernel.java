/*
 * Routes the per-channel audio that the Sspe multi-beam callback delivers into the kernel's
 * listener. Indices 0–7 are stored as bf buffers and 8–11 as sspe buffers. Index 3 triggers a
 * merged four-channel bf emit, index 11 triggers the sspe emit, and index 7 (only when
 * AssetResources.enabled) pairs bf buffers. When AssetResources.enabled is false, each chunk is
 * also forwarded on its own. The fields persist across callbacks, so each emit uses the most
 * recent chunk stored for every index, whichever callback stored it.
 */
package app.wakeup.kernel;

import app.core.AssetResources;
import app.recorder.ArrayMerger;
import app.recorder.MiscUtils;
import app.wakeup2.ProcessorListener;

import com.quavador.common.Log;
import com.quavador.kernel.Sspe;

public final class CarFourMicKernel extends KernelBase {

    /**
     * Each holds the array passed to the callback itself, not a copy, for indices 8–11.
     */
    public byte[] sspeData8, sspeData9, sspeData10, sspeData11;
    /**
     * Latest chunk for indices 0–7, stored by reference; they stay null until that index first
     * arrives.
     */
    public byte[] bfData0, bfData1, bfData2, bfData3, bfData4, bfData5, bfData6, bfData7;

    public CarFourMicKernel(ProcessorListener listener) {
        super("CarFourMicSspeKernel", listener);
    }

    @Override
    public final Object[] getCallbacks() {
        // The base callbacks are extended with one more row holding this kernel's three callback
        // objects.
        Object[] base = super.getCallbacks();
        return MiscUtils.concatArrays(base, new Object[][]{
                {new MultiBfCallback(), new KernelCallback(), new KernelHandler()}
        });
    }

    final class MultiBfCallback implements Sspe.multibf_callback {
        public CarFourMicKernel owner = CarFourMicKernel.this;

        public MultiBfCallback() {}

        @Override
        public final int run(int idx, byte[] chunk, int len) {
            // Forwarding happens before storage and for every index, so an index outside 0–11 is
            // still forwarded even though the switch ignores it.
            if (!AssetResources.enabled) {
                CarFourMicKernel.forwardRawBf(owner, idx, chunk, len);
            }

            // 存储各通道数据
            switch (idx) {
                case 0: owner.bfData0 = chunk; break;
                case 1: owner.bfData1 = chunk; break;
                case 2: owner.bfData2 = chunk; break;
                case 3: owner.bfData3 = chunk; break;
                case 4: owner.bfData4 = chunk; break;
                case 5: owner.bfData5 = chunk; break;
                case 6: owner.bfData6 = chunk; break;
                case 7: owner.bfData7 = chunk; break;
                case 8: owner.sspeData8 = chunk; break;
                case 9: owner.sspeData9 = chunk; break;
                case 10: owner.sspeData10 = chunk; break;
                case 11: owner.sspeData11 = chunk; break;
            }

            // 触发各种BF组合
            if (idx == 3) {
                CarFourMicKernel.emitBfGroup(owner);
            }

            if (idx == 11) {
                CarFourMicKernel.emitSspeOutput(owner);
            }

            // VAD模式下处理8通道
            if (AssetResources.enabled && idx == 7) {
                CarFourMicKernel.processBfVadData(owner);
            }

            // Always reports 0, whatever index arrived.
            return 0;
        }
    }

    /**
     * onAudioFlag receives the caller's array, while onAudio receives a copy of its first length
     * bytes; arraycopy throws IndexOutOfBoundsException if length exceeds data.length.
     */
    public static void forwardRawBf(CarFourMicKernel kernel, int channelIdx, byte[] data, int length) {
        byte[] bufCopy = new byte[length];
        System.arraycopy(data, 0, bufCopy, 0, length);

        if (kernel.listener != null) {
            kernel.listener.onAudioFlag(data, false);
        }

        // 根据配置转发特定BF通道
        if (((kernel.micMode != 1 && kernel.sspeMode != 1) || channelIdx == 0)
                && ((kernel.micMode != 2 && kernel.sspeMode != 2) || channelIdx == 1)
                && (kernel.sspeMode != 3 || channelIdx == 2)
                && (kernel.sspeMode != 4 || channelIdx == 3)) {
            if (kernel.listener != null) {
                kernel.listener.onAudio(bufCopy, 0);
            }
        }
    }

    public static void emitSspeOutput(CarFourMicKernel kernel) {
        // The group is built only once indices 8, 9 and 10 have each arrived at least once.
        byte[][] sspeData = (kernel.sspeData8 != null && kernel.sspeData9 != null && kernel.sspeData10 != null)
                ? new byte[][]{kernel.sspeData8, kernel.sspeData9, kernel.sspeData10, kernel.sspeData11}
                : null;

        // Sent only in micMode 3 while the engine state is inactive. The merged buffer is copied
        // twice so the listener gets two independent arrays.
        if (sspeData != null && kernel.micMode == 3 && !kernel.engineState.isActive()) {
            byte[] sspeCombined = ArrayMerger.merge(sspeData);
            byte[] cmpData = new byte[sspeCombined.length];
            System.arraycopy(sspeCombined, 0, cmpData, 0, sspeCombined.length);
            byte[] refData = new byte[sspeCombined.length];
            System.arraycopy(sspeCombined, 0, refData, 0, sspeCombined.length);

            if (kernel.listener != null) {
                kernel.listener.onAudioPair(cmpData, refData);
            }
        }
    }

    public static void emitBfGroup(CarFourMicKernel kernel) {
        // Same readiness rule as the sspe group: indices 0, 1 and 2 must have been stored.
        byte[][] bfGroup = (kernel.bfData0 != null && kernel.bfData1 != null && kernel.bfData2 != null)
                ? new byte[][]{kernel.bfData0, kernel.bfData1, kernel.bfData2, kernel.bfData3}
                : null;

        if (bfGroup != null) {
            // micMode 0 or 4 without an sspe mode (sspeMode -1). When not enabled, one copy goes
            // to onAudio; when enabled and inactive, two copies go to onAudioPair; when enabled
            // and active, nothing is sent.
            if ((kernel.micMode == 0 || kernel.micMode == 4) && kernel.sspeMode == -1) {
                byte[] bfCombined = ArrayMerger.merge(bfGroup);
                byte[] cmpData = new byte[bfCombined.length];
                System.arraycopy(bfCombined, 0, cmpData, 0, bfCombined.length);

                if (!AssetResources.enabled || kernel.engineState.isActive()) {
                    if (!AssetResources.enabled && kernel.listener != null) {
                        kernel.listener.onAudio(cmpData, 0);
                    }
                } else {
                    byte[] refData = new byte[bfCombined.length];
                    System.arraycopy(bfCombined, 0, refData, 0, bfCombined.length);
                    if (kernel.listener != null) {
                        kernel.listener.onAudioPair(cmpData, refData);
                    }
                }
            }

            // micMode 3 sends the merged array itself, with no copy, and only when not enabled.
            if (kernel.micMode == 3 && !AssetResources.enabled) {
                byte[] bfCombined = ArrayMerger.merge(bfGroup);
                if (kernel.listener != null) {
                    kernel.listener.onAudio(bfCombined, 0);
                }
            }
        }
    }

    public static void processBfVadData(CarFourMicKernel kernel) {
        // When active, beams 4–7 merged are paired with beams 0–3 merged, without checking the
        // buffers for null.
        if (kernel.engineState.isActive()) {
            byte[] activeMerge = ArrayMerger.merge(4,
                    kernel.bfData0, kernel.bfData1, kernel.bfData2, kernel.bfData3);
            byte[] combinedMerge = ArrayMerger.merge(4,
                    kernel.bfData4, kernel.bfData5, kernel.bfData6, kernel.bfData7);
            if (kernel.listener != null) {
                kernel.listener.onAudioPair(combinedMerge, activeMerge);
            }
        } else {
            byte[][] bfAllList = {
                    kernel.bfData0, kernel.bfData1, kernel.bfData2, kernel.bfData3,
                    kernel.bfData4, kernel.bfData5, kernel.bfData6, kernel.bfData7
            };

            // When inactive, all eight beams must have arrived; otherwise the step is logged and
            // skipped.
            for (byte[] d : bfAllList) {
                if (d == null) {
                    Log.i("SspeKernel", "processBfVadData return");
                    return;
                }
            }

            // The eight-beam merge goes to onAudioFlag with true, in contrast to the false used
            // for raw forwarding.
            byte[] allMerge = ArrayMerger.merge(8, bfAllList);
            if (kernel.listener != null) kernel.listener.onAudioFlag(allMerge, true);

            // Each mode pairs beam k+4 with beam k (k = 0..3). The checks are independent, so
            // micMode 1 with sspeMode 2 sends two pairs.
            if (kernel.micMode == 1 || kernel.sspeMode == 1) {
                if (kernel.listener != null) {
                    kernel.listener.onAudioPair(bfAllList[4], bfAllList[0]);
                }
            }

            if (kernel.micMode == 2 || kernel.sspeMode == 2) {
                if (kernel.listener != null) {
                    kernel.listener.onAudioPair(bfAllList[5], bfAllList[1]);
                }
            }

            if (kernel.sspeMode == 3) {
                if (kernel.listener != null) {
                    kernel.listener.onAudioPair(bfAllList[6], bfAllList[2]);
                }
            }

            if (kernel.sspeMode == 4) {
                if (kernel.listener != null) {
                    kernel.listener.onAudioPair(bfAllList[7], bfAllList[3]);
                }
            }
        }
    }
}
