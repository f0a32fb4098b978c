/*
 * Runnable that carries one task's id, result text and error. When run, it hands them to
 * onTaskResult on whatever do_.a returns for the stored listener, and it skips the call if that is
 * null.
 */
package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AICloudLASREngine;

/*
 * 类名: TaskResultNotifier
 * 描述: 通知用户任务结果
 */
public final class TaskResultNotifier implements Runnable {

    public AICloudLASREngine.do_ listener;
    public String taskId;
    public String result;
    /**
     * Result and error are passed on exactly as given, and no null check is made on them.
     */
    public AIError error;

    public TaskResultNotifier(AICloudLASREngine.do_ listener, String taskId, String result, AIError error) {
        this.listener = listener;
        this.taskId = taskId;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        if (AICloudLASREngine.do_.a(this.listener) != null) {
            AICloudLASREngine.do_.a(this.listener).onTaskResult(this.taskId, this.result, this.error);
        }
    }
}
