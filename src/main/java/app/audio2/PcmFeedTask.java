/*
 * Appends one block of PCM to the dump file chosen by its type code, running on the PcmDumper
 * worker thread.
 */
package app.audio2;

import app.bus2.Logger;

import com.quavador.libbase.file.FileIOUtils;

public class PcmFeedTask implements Runnable {
    public final PcmDumper owner;
    public final int type;
    public final byte[] data;

    public PcmFeedTask(PcmDumper owner, int type, byte[] data) {
        this.owner = owner;
        this.type = type;
        this.data = data;
    }


    @Override
    public void run() {
        String callerTag = Logger.getCallerTag();
        Logger.logSampledDefault(callerTag, PcmDumper.TAG, "feed type = ", type);

        // File paths are read from the owner when the task runs, not when it was posted, so a
        // restart in between sends queued data to the new files. An unknown type writes nothing.
        if (type == PcmDumper.TYPE_IN) {
            FileIOUtils.writeFileFromBytesByChannel(PcmDumper.getInFile(owner), data, true, true);//追加写入
        } else if (type == PcmDumper.TYPE_OUT) {
            FileIOUtils.writeFileFromBytesByChannel(PcmDumper.getOutFile(owner), data, true, true);//追加写入
        } else if (type == PcmDumper.TYPE_OUT_2) {
            FileIOUtils.writeFileFromBytesByChannel(PcmDumper.getOutFile2(owner), data, true, true);//追加写入
        } else if (type == PcmDumper.TYPE_IN_2) {
            FileIOUtils.writeFileFromBytesByChannel(PcmDumper.getInFile2(owner), data, true, true);//追加写入
        }
    }
}
