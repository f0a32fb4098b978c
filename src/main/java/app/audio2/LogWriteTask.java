/*
 * Appends one line ending in CRLF to the owner's log file when run on the log thread, reading the
 * path at run time.
 */
package app.audio2;

import com.quavador.libbase.file.FileIOUtils;

public class LogWriteTask implements Runnable {
    public final LogFileWriter owner;
    public final String line;

    public LogWriteTask(LogFileWriter owner, String line) {
        this.owner = owner;
        this.line = line;
    }

    @Override
    public void run() {
        FileIOUtils.writeFileFromString(LogFileWriter.getLogPath(owner), line + "\r\n", true);

    }
}
