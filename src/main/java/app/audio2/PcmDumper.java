/*
 * Dumps raw PCM streams to files for debugging and offers helpers that pull channels out of
 * interleaved 16-bit PCM. setEnable(true) starts a shared worker thread, and its running flag is
 * the global switch that every dumper checks. setDebugPath sets the directory and node name, start
 * derives four file names from them plus a timestamp, and feed posts each block as a PcmFeedTask
 * so file writes happen off the caller's thread. stop only clears the recording flag, so the next
 * feed starts a new set of files.
 */
package app.audio2;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libbase.file.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PcmDumper {
    public static final String TAG = "PcmUtil";
    public static final int TYPE_IN = 0;
    public static final int TYPE_IN_2 = 1;
    public static final int TYPE_OUT = 10;
    public static final int TYPE_OUT_2 = 11;
    public String nodeName;
    public String dirPath;
    public String inFile;
    public String inFile2;
    public String outFile;
    public String outFile2;
    /**
     * Set by start and cleared by stop; feed restarts recording when it finds this false.
     */
    public volatile boolean recording = false;

    public PcmDumper() {
    }

    public static String getInFile(PcmDumper pcmDumper) {
        return pcmDumper.inFile;
    }

    public static String getOutFile(PcmDumper pcmDumper) {
        return pcmDumper.outFile;
    }

    public static String getOutFile2(PcmDumper pcmDumper) {
        return pcmDumper.outFile2;
    }

    public static String getInFile2(PcmDumper pcmDumper) {
        return pcmDumper.inFile2;
    }

    private boolean createDir(String dirPath) {
        return FileUtils.createOrExistsDir(dirPath);
    }

    /**
     * Must run before start, or the names built there contain the text null for the directory and
     * node.
     */
    public void setDebugPath(String fileSavePath, String nodeName) {
        this.dirPath = fileSavePath;
        this.nodeName = nodeName;
        FileUtils.createOrExistsDir(fileSavePath);
        Logger.logDebugObjects(TAG, "setDebug path = ", fileSavePath, ", nodeName = ", nodeName);

    }

    public void startDefault() {
        start("");
    }

    public void stop() {
        recording = false;
    }

    public static boolean isDebugEnabled() {
        return PcmWorker.getInstance().running;
    }

    /**
     * With suffix s the base is dir/node_s_timestamp, and without it dir/node_timestamp. The four
     * files append _in, _in_2, _out or _out_2 plus .pcm.
     */
    public void start(String suffix) {
        if (!isDebugEnabled()) {
            Logger.logDebugObjects(TAG, "PcmUtil.start audio debug is false, return...");
            return;
        }
        String timestamp = getTimestamp();
        StringBuilder stringBuilder = new StringBuilder();

        if (TextUtils.isEmpty(suffix)) {
            stringBuilder.append(dirPath)
                    .append("/")
                    .append(nodeName)
                    .append("_")
                    .append(timestamp);
        } else {
            stringBuilder.append(dirPath)
                    .append("/")
                    .append(nodeName)
                    .append("_").append(suffix).append("_").append(timestamp);
        }


        inFile = stringBuilder + "_in.pcm";
        inFile2 = stringBuilder + "_in_2.pcm";
        outFile = stringBuilder + "_out.pcm";
        outFile2 = stringBuilder + "_out_2.pcm";

        recording = true;

        Logger.logDebugObjects(TAG, "InFileName = ", inFile);
        Logger.logDebugObjects(TAG, "mInFileName2 = ", inFile2);
        Logger.logDebugObjects(TAG, "OutFileName = ", outFile);
        Logger.logDebugObjects(TAG, "mOutFileName2 = ", outFile2);
    }


    //type: 0--> in; 1--> in2; 10--> out; 11--> out2
    public void feed(byte[] data, int type) {
        if (!isDebugEnabled()) {
            Logger.logSampledDefault(Logger.getCallerTag(), PcmDumper.TAG, "PcmUtil.feed audio debug is false, return...");
            return;
        }

        // The block that finds recording off only starts a new set of files and is itself not
        // written.
        if (!recording) {
            startDefault();
            return;
        }

        // inFile is set only by start, so an empty name means start never produced files.
        if (TextUtils.isEmpty(inFile)) {
            return;
        }

        if (TextUtils.isEmpty(dirPath)) {
            Logger.logSampledDefault(Logger.getCallerTag(), PcmDumper.TAG, "PcmUtil.feed audio mFilePath is null, return...");
            return;
        }

        PcmWorker pcmWorker = PcmWorker.getInstance();
        Runnable task = new PcmFeedTask(this, type, data);
        PcmWorker.post(pcmWorker, task);
    }

   /**
    * Disabling quits the worker thread, which makes every dumper's start and feed return early.
    */
   public static void setEnable(boolean enable) {
       Logger.logDebugObjects(TAG, "setEnable = ", enable);
        if (enable) {
            PcmWorker.start(PcmWorker.getInstance());
        } else {
            PcmWorker.stop(PcmWorker.getInstance());
        }
   }

    /**
     * The pattern includes milliseconds, so starts in different milliseconds get distinct file
     * names.
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("MMdd_HH-mm-ss-SSS", Locale.CHINA).format(new Date());
    }


    /**
     * 多通道  分离
     *
     * @param byteBuffer pcm byte数组
     * @param length     所需要分割的长度
     * @param channelNum 通道数
     */
    public static byte[][] splitChannels(final byte[] byteBuffer, final int length, int channelNum) {
        // Samples are 2 bytes. For length 8 and two channels, channel 0 gets bytes 0,1,4,5 and
        // channel 1 gets bytes 2,3,6,7. Each output holds length/channelNum bytes, and only whole
        // frames of 2*channelNum bytes are copied.
        byte[][] newbyte = new byte[channelNum][length / channelNum];
        for (int j = 0; j < channelNum; j++) {
            for (int i = 0; i < length / (2 * channelNum); i++) {
                newbyte[j][i * 2] = byteBuffer[i * 2 * channelNum + 2 * j];
                newbyte[j][i * 2 + 1] = byteBuffer[i * 2 * channelNum + 2 * j + 1];

            }
        }
        return newbyte;
    }

    /**
     * 获取2通道中的一个数据
     *
     * @param byteBuffer  pcm byte数组
     * @param length      所需要分割的长度
     * @param isTwoSource true 取每段的前半部分, false 取后半部分
     */
    public static byte[] extractChannel(byte[] byteBuffer, int length, boolean isTwoSource) {
        // Works in blocks of length*2 bytes and copies one half of each. With length 2 on 8 bytes,
        // true gives bytes 0,1,4,5 and false gives 2,3,6,7. The output is half the input size, and
        // a trailing partial block is not copied, leaving zeros.
        int byteLength = byteBuffer.length;
        int interceptLength = length * 2;
        int halfIntercept = interceptLength / 2;
        byte[] newbyte = new byte[byteLength / 2];

        for (int i = 0; i < byteLength / interceptLength; i++) {
            System.arraycopy(byteBuffer, i * interceptLength + (isTwoSource ? 0 : halfIntercept), newbyte, i * halfIntercept, halfIntercept);
        }
        return newbyte;
    }

    public static byte[] selectChannels(byte[] byteBuffer, int ChannelNum, int... args) {
        int byteLength = byteBuffer.length;
        int argsLength = args.length;
        int newbyteLength = argsLength * 2;
        int interceptLength = ChannelNum * 2;
        // Each frame holds ChannelNum 2-byte samples, and the listed indices are copied in
        // argument order. With ChannelNum 4 and args (0,2), each 8-byte frame contributes bytes
        // 0,1 and 4,5.
        byte[] newByte = new byte[(byteLength / interceptLength) * newbyteLength];

        for (int i = 0; i < byteLength / interceptLength; i++) {
            for (int j = 0; j < argsLength; j++) {
                newByte[i * newbyteLength + j * 2] = byteBuffer[i * interceptLength + args[j] * 2];
                newByte[i * newbyteLength + j * 2 + 1] = byteBuffer[i * interceptLength + args[j] * 2 + 1];
            }
        }

        return newByte;

    }
    /**
     * 用来启动写入数据到文件的线程
     */
    private static class PcmWorker {
        /**
         * One worker thread serves all dumpers through the singleton, and running doubles as the
         * switch read by isDebugEnabled.
         */
        public HandlerThread thread;
        public Handler handler;
        public boolean running;
        public static volatile PcmWorker instance;

        public PcmWorker() {
        }

        public static void start(PcmWorker worker) {
            worker.initThread();
        }

        public static void stop(PcmWorker worker) {
            worker.releaseThread();
        }

        public static boolean isRunning(PcmWorker worker) {
            return worker.running;
        }

        public static void post(PcmWorker worker, Runnable runnable) {
            worker.post(runnable);
        }


        public static PcmWorker getInstance() {
            if (instance == null) {
                synchronized (PcmWorker.class) {
                    if (instance == null) {
                        instance = new PcmWorker();
                    }
                }
            }
            return instance;
        }

        private void initThread() {
            Logger.logDebugObjects(TAG, "PcmUtil initHandlerThread...");
            if (thread != null) {
                thread.quit();
            }
            running = true;
            thread = new HandlerThread("dds-" + TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        /**
         * After release the handler is null, so tasks posted later are dropped instead of queued.
         */
        private void releaseThread() {
            Logger.logDebugObjects(TAG, "PcmUtil release...");
            running = false;
            if(thread!=null){
                thread.quit();
            }
            thread = null;
            handler = null;
        }

        private void post(Runnable runnable) {
            Handler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.post(runnable);
            }
        }
    }


}
