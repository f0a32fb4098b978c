// Stand-in for the engine library's com.quavador.export.engines2.AICloudLASREngine (vendor SDK, not available): the members engine/callback uses.
package com.quavador.export.engines2;

import com.quavador.AIError;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cloud long-audio recognition: a file is uploaded (audio id), a task is created on it (task id),
 * its progress and result are queried. The HTTP replies are handled by engine/callback, which
 * writes ids and progress into the task record h, saves it through g and reports to f.
 */
public class AICloudLASREngine {

    /** Callbacks of the engine; a(listener) is the listener to call, null for none. */
    public interface do_ {
        void onInit(int code, String message);

        void onUploadFileProcess(String fileName, int progress);

        void onUploadFileResult(String fileName, String audioId, AIError error);

        void onTaskCreate(String taskName, String taskId, AIError error);

        void onTaskProcess(String taskId, int progress, AIError error);

        void onTaskResult(String taskId, String result, AIError error);

        static do_ a(do_ listener) {
            return listener;
        }
    }

    /** One task as it is kept: the file, its audio id, the task id and the progress. */
    public static class LasrSqlEntity {
        public String filePath;
        public String audioId;
        public String taskId;
        public int progress;

        public void setAudioId(String audioId) {
            this.audioId = audioId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /** The task records, one row per file. */
    public static class LasrSqlHelper {
        public final Map<String, LasrSqlEntity> rows = new LinkedHashMap<>();

        public synchronized void update(LasrSqlEntity entity) {
            LasrSqlEntity row = new LasrSqlEntity();
            row.filePath = entity.filePath;
            row.audioId = entity.audioId;
            row.taskId = entity.taskId;
            row.progress = entity.progress;
            rows.put(String.valueOf(entity.filePath), row);
        }
    }

    public String b_4 = "AICloudLASREngine";
    public do_ f;
    public LasrSqlHelper g;
    public LasrSqlEntity h;
    // an upload is running
    public AtomicBoolean i = new AtomicBoolean(false);

    /** The error for a reply whose errno is not 0. */
    public static AIError a(int errno) {
        return new AIError(errno, "lasr server errno " + errno);
    }

    /** The error for an unsuccessful HTTP reply: its status and body. */
    public static AIError b(int httpCode, String body) {
        return new AIError(70911, "http " + httpCode + (body == null ? "" : " " + body));
    }

    /** The upload is done: reports the audio id the record now holds. */
    public static void g(AICloudLASREngine engine) {
        LasrSqlEntity entity = engine.h;
        if (engine.f != null) {
            engine.f.onUploadFileResult(entity == null ? null : entity.filePath,
                    entity == null ? null : entity.audioId, null);
        }
    }
}
