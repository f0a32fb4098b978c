/*
 * Reads audio in fixed chunks while AudioTool.a(tool) is true, writes each non-empty chunk to the
 * WAV writer, and closes the writer. AudioTool's static f, if set, gets onRecordStart before the
 * loop and onRecordStop after the close.
 */
package engine.callback;

import com.quavador.common.WavFileWriter;
import com.quavador.export.engines2.AICloudRenrilioEngine;

/*
 * 类名: AudioRecordLoop
 * 描述: 录音循环
 */
public final class AudioRecordLoop implements Runnable {

    public AICloudRenrilioEngine.AudioTool tool;
    public int sampleRate;
    public WavFileWriter writer;

    public AudioRecordLoop(AICloudRenrilioEngine.AudioTool audioTool, int sampleRate, WavFileWriter wavFileWriter) {
        this.tool = audioTool;
        this.sampleRate = sampleRate;
        this.writer = wavFileWriter;
    }

    @Override
    public final void run() {
        // 每次读取 100ms 的 16bit 音频数据
        int bufferSize = ((this.sampleRate << 1) * 100) / 1000;
        // At 16000 Hz, (16000 << 1) * 100 / 1000 gives 3200 bytes.
        byte[] buffer = new byte[bufferSize];
        AICloudRenrilioEngine.do_ startListener = AICloudRenrilioEngine.AudioTool.f;
        if (startListener != null) {
            startListener.onRecordStart();
        }
        while (AICloudRenrilioEngine.AudioTool.a(this.tool)) {
            int i = 0;
            try {
                if (AICloudRenrilioEngine.AudioTool.b(this.tool) != null) {
                    i = AICloudRenrilioEngine.AudioTool.b(this.tool).read(buffer, 0, bufferSize);
                }
            } catch (Exception e) {
            }
            // A failed read is swallowed and leaves i at 0, so the loop just polls again. Only the
            // i bytes read are copied, because the buffer may be partly filled.
            if (i > 0) {
                byte[] chunk = new byte[i];
                System.arraycopy(buffer, 0, chunk, 0, i);
                this.writer.write(chunk);
            }
        }
        this.writer.close();
        AICloudRenrilioEngine.do_ stopListener = AICloudRenrilioEngine.AudioTool.f;
        if (stopListener != null) {
            stopListener.onRecordStop();
        }
    }
}
