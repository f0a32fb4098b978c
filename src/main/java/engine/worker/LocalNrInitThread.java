/*
 * Runs on its own named thread to pick a resource path for an AILocalNREngine, then calls
 * newKernel on it. It reads two strings, a(engine) and b(engine). A non-empty a(engine) is passed
 * to d(engine).c as it is. Otherwise a non-empty b(engine) is copied with Util.copyResource, and
 * the path that Util.getResPath returns for it is passed instead. The last step hands d(engine) to
 * e(engine).newKernel.
 */
package engine.worker;

import android.text.TextUtils;

import app.core.AssetResources;

import speech.util.common.text.StringUtils;

import com.quavador.common.Util;
import com.quavador.export.engines.AILocalNREngine;

/**
 * 单独的本地降噪初始化线程。
 */
public final class LocalNrInitThread extends Thread {
	public AILocalNREngine engine;

	/**
	 * LocalNrInitThread
	 *
	 * @param engine AILocalNREngine
	 * @param threadName 线程name
	 */
	public LocalNrInitThread(AILocalNREngine engine, String threadName) {
		super(threadName);
		this.engine = engine;
	}

	@Override
	public final void run() {

        if (TextUtils.isEmpty(AILocalNREngine.a(engine)) && !TextUtils.isEmpty(AILocalNREngine.b(engine))) {
			// When copyResource returns -1, run() calls onInit(-1) on c(engine) if it is set,
			// writes a log line, and returns early, so newKernel is not reached on this path.
			if (Util.copyResource(AssetResources.context, AILocalNREngine.b(engine)) == -1) {
                if (null != AILocalNREngine.c(engine)) {
                    AILocalNREngine.c(engine).onInit(-1);
                    StringUtils.log(70920, "资源准备失败，请检查是否存放在assets目录下", AILocalNREngine.c(engine));
                }
                return;
            }
			AILocalNREngine.d(engine).c(Util.getResPath(AssetResources.context, AILocalNREngine.b(engine)));
		} else if (!TextUtils.isEmpty(AILocalNREngine.a(engine))) {
			AILocalNREngine.d(engine).c(AILocalNREngine.a(engine));
		} else {
            // When both strings are empty, only a log line is written, with no onInit call, and
            // execution continues to newKernel below.
            if (null != AILocalNREngine.c(engine)) {
                StringUtils.log(70920, "资源准备失败，请检查是否存放在assets目录下", AILocalNREngine.c(engine));
            }
		}

		AILocalNREngine.e(engine).newKernel(AILocalNREngine.d(engine));
	}
}
