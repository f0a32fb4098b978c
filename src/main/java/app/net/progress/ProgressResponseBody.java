/*
 * Wraps an OkHttp response body so that every read through source() reports the total length and
 * the cumulative byte count to a listener. Length and media type pass straight through to the
 * wrapped body.
 */
package app.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody
        extends ResponseBody {
    /**
     * Running total over all reads of this body, shared by every ProgressSource that source()
     * creates.
     */
    public long bytesRead;
    public ResponseBody body;
    public ProgressListener listener;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        return Okio.buffer(new ProgressSource(body.source()));
    }

    private class ProgressSource
            extends ForwardingSource {
        public ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            // -1 marks the end of the stream and is neither counted nor reported; e.g. a 1000-byte
            // body read as 512 then 488 bytes gives callbacks (1000,512) and (1000,1000). A
            // content length of -1, meaning an unknown size, is passed through unchanged.
            if (bytesRead != -1) {
                ProgressResponseBody.this.bytesRead += bytesRead;
                if (ProgressResponseBody.this.listener != null) {
                    ProgressResponseBody.this.listener.onProgress(
                            ProgressResponseBody.this.contentLength(),
                            ProgressResponseBody.this.bytesRead
                    );
                }
            }
            sink.flush();
            return bytesRead;
        }
    }
}
