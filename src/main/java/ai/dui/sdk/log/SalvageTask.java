/*
 * One log upload: the archive name, the path of the zipped logs, the reclaim task ids it answers
 * (null when none were pending) and the caller's description.
 */
package ai.dui.sdk.log;

import java.util.List;

public class SalvageTask {

    public final String name;
    public final String zipPath;
    public final List<Integer> taskIds;
    public String description;

    public SalvageTask(String name, String zipPath, List<Integer> taskIds) {
        this.name = name;
        this.zipPath = zipPath;
        this.taskIds = taskIds;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
