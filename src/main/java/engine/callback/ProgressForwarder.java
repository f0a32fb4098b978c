/*
 * Implements AICloudASRSentenceEngine.if_ so that each a(process) call, such as the per-chunk
 * calls FileRequestBody makes while writing, is logged and passed straight to onProgress on the
 * engine's field d. The call runs on the caller's thread, and it is skipped when d is null.
 */
package engine.callback;

import com.quavador.export.engines2.AICloudASRSentenceEngine;

import speech.util.common.text.StringUtils;

/**
 * 识别进度转发。
 * 用于将上传进度转发为识别进度。
 *
 * @see AICloudASRSentenceEngine.if_
 * @see AICloudASRSentenceEngine.do_
 */
public final class ProgressForwarder implements AICloudASRSentenceEngine.if_ {
	public AICloudASRSentenceEngine engine;

	/**
	 * ProgressForwarder
	 * @param engine AICloudASRSentenceEngine
	 */
	public ProgressForwarder(AICloudASRSentenceEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void a(int process) {
		StringUtils.log(process, "process ", engine.b_4);
		AICloudASRSentenceEngine.do_ l = engine.d;
		if (l != null) {
			l.onProgress(process);
		}
	}
}
