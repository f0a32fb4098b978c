package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AICloudLASREngine;

/**
 * 任务创建回调。
 */
public final class TaskCreateRunnable implements Runnable {
	/**
	 * Holds a task creation outcome (taskId, audioId and an AIError) for later delivery through
	 * onTaskCreate on the thread that runs this Runnable. The target comes from
	 * AICloudLASREngine.do_.a(listener); a null target skips delivery.
	 */
	public AICloudLASREngine.do_ listener;
	public String taskId;
	public String audioId;
	public AIError error;

	/**
	 * TaskCreateRunnable
	 * @param listener AICloudLASREngine.do_
	 * @param taskId 任务id
	 * @param audioId audioId
	 * @param error 错误信息
	 */
	public TaskCreateRunnable(AICloudLASREngine.do_ listener,
							  String taskId, String audioId, AIError error) {
		this.listener = listener;
		this.taskId = taskId;
		this.audioId = audioId;
		this.error = error;
	}

	@Override
	public final void run() {
		if (null != AICloudLASREngine.do_.a(listener)) {
			// The arguments follow the constructor order: taskId, audioId, error.
			AICloudLASREngine.do_.a(listener).onTaskCreate(taskId, audioId, error);
		}
	}
}
