/*
 * An OkHttp RequestBody that streams a file to the sink and, after each chunk, reports the integer
 * percentage written so far through the if_ listener's a(progress). The file's length serves both
 * as the declared content length and as the divisor for that percentage.
 */
package engine.callback;

import com.quavador.export.engines2.AICloudASRSentenceEngine;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 带上传进度通知的文件请求体。
 */
public final class FileRequestBody extends RequestBody {
	public MediaType                    mediaType;
	public File                         file;
	public AICloudASRSentenceEngine.if_ progressListener;

	/**
	 * FileRequestBody
	 *
	 * @param mediaType MediaType
	 * @param file      文件
	 * @param listener  上传进度监听
	 */
	public FileRequestBody(MediaType mediaType, File file,
						   AICloudASRSentenceEngine.if_ listener) {
		super();
		this.mediaType = mediaType;
		this.file = file;
		this.progressListener = listener;
	}

	@Override
	public final long contentLength() {
		return file.length();
	}

	@Override
	public final MediaType contentType() {
		return mediaType;
	}

	@Override
	public final void writeTo(BufferedSink sink) throws IOException {
		try (Source source = Okio.source(file);
			 Buffer buffer = new Buffer()) {
			// The length is read once before the loop. For example, if a 10000-byte file is read
			// as 4096, 4096 and 1808 bytes, the listener receives 40, 81 and 100. An empty file
			// hits -1 at once, so the division never runs and no progress is reported.
			long totalBytesRemaining = contentLength();
			long bytesWritten = 0;
			while (true) {
				// At most 4096 bytes are read per call, and -1 marks the end of the file.
				long sread = source.read(buffer, 4096);
				if (sread == -1) {
					break;
				}

				// write removes exactly sread bytes from buffer, leaving it empty for the next
				// read.
				sink.write(buffer, sread);

				bytesWritten += sread;

				// Multiplying by 100 before dividing keeps the integer percentage exact down to
				// whole units.
				int progress = (int) ((bytesWritten * 100) / totalBytesRemaining);
				progressListener.a(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
