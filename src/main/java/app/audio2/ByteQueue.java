/*
 * Keeps a FIFO of byte chunks bounded by their total size, dropping the oldest chunk once the byte
 * total has reached capacity.
 */
package app.audio2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ByteQueue {
    public int capacity; // 总容量
    public LinkedList<byte[]> chunks;

    public ByteQueue(int totalCapacity) {
        this.chunks = new LinkedList<>();
        this.capacity = totalCapacity;
    }

    private boolean isFull() {
        return totalBytes() >= capacity;
    }

    /**
     * Only one chunk is dropped, and only when the queue is already full, so the total can exceed
     * capacity. With capacity 10, chunks of 6 and 6 give 12, and a third enqueue drops the first.
     */
    public boolean enqueue(byte[] chunk) {
        if (chunk == null) return false;
        if (chunk.length == 0) return false;

        if (isFull()) {
            chunks.remove();
        }
        return chunks.offer(chunk);
    }


    public List<byte[]> toList() {
        return new ArrayList<>(chunks); // 返回副本
    }

    public int totalBytes() {
        int total = 0;
        for (byte[] chunk : chunks) {
            total += chunk.length;
        }
        return total;
    }

    public void clear() {
        chunks.clear();
    }
}
