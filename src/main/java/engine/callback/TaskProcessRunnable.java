package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AICloudLASREngine;

/**
 * 任务进度回调。
 */
public final class TaskProcessRunnable implements Runnable {
	/**
	 * Holds a task's progress together with an AIError and delivers them later through
	 * onTaskProcess on the thread that runs this Runnable. The target is resolved through
	 * AICloudLASREngine.do_.a(listener), and a null target skips the call.
	 */
	public AICloudLASREngine.do_ listener;
	public String  taskId;
	public int     progress;
	public AIError error;

	/**
	 * TaskProcessRunnable
	 *
	 * @param listener AICloudLASREngine.do_
	 * @param taskId 任务id
	 * @param progress 进度
	 * @param error 错误信息
	 */
	public TaskProcessRunnable(AICloudLASREngine.do_ listener,
							   String taskId, int progress, AIError error) {
		this.listener = listener;
		this.taskId = taskId;
		this.progress = progress;
		this.error = error;
	}

	@Override
	public final void run() {
		if (null != AICloudLASREngine.do_.a(listener)) {
			// The arguments follow the constructor order: taskId, progress, error.
			AICloudLASREngine.do_.a(listener).onTaskProcess(taskId, progress, error);
		}
	}
}
