/*
 * Runnable that the writer's background handler runs to put one key/value pair into the owning
 * store's database, skipping the write when that store reference is null.
 */
package app.costtime;

public class LocalKeysSaveTask implements Runnable {

    public final LocalKeysStore.LocalKeysWriter writer;
    public final String key;

    public final String value;

    public LocalKeysSaveTask(LocalKeysStore.LocalKeysWriter writer, String key, String value) {
        this.writer = writer;
        this.key = key;
        this.value = value;
    }


    @Override
    public void run() {
        if (LocalKeysStore.getStore(writer.owner) != null) {
            LocalKeysStore.getStore(writer.owner).put(key,value);
        }
    }
}
