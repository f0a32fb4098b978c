/*
 * Generic pool that hands out and takes back reusable objects, tracking idle ones in cachePool and
 * handed-out ones in userPool under shared integer keys. The constructor pre-fills the idle set by
 * calling the subclass's create, so create runs before subclass fields are initialized. acquire
 * moves an idle object to the in-use set, or makes a new one while the total stays under
 * maxCapacity; release moves it back after restore.
 */
package com.cyratra.yz_duivoice.windowsView.pool;

import android.util.SparseArray;

/**
 * 自定义对象池
 */

public abstract class ObjectPool<T> {
    private SparseArray<T> cachePool = null; //缓存中的对象
    private SparseArray<T> userPool = null; //在使用的对象
    private int initialCapacity = 5; //初始大小
    private int maxCapacity = 10; //最大容量

    public ObjectPool(int capacity, int initialCapacity) {
        this.maxCapacity = capacity;
        this.initialCapacity = initialCapacity;
        initialization();
    }

    public ObjectPool(int capacity) {
        // The initial fill is half the capacity, rounded down: capacity 7 gives 3.
        this(capacity, capacity / 2);
    }

    /**
     * 初始化配置
     */
    private void initialization() {
        cachePool = new SparseArray<>();
        userPool = new SparseArray<>();
        for (int i = 0; i < initialCapacity; i++) {
            // Uses keys 0 to initialCapacity-1, so with 5 the idle set starts as keys 0 to 4.
            cachePool.put(i, create());
        }
    }

    /**
     * 创建
     *
     * @return
     */
    public abstract T create();

    /**
     * 查询缓存中是否有空余对象，如果有就从集合中拿出，然后加入使用集合中标记使用，如果没有再判断容量够不够
     * 如果够就New一个对象添加到使用集合，如果不够就返回NULL
     *
     * @return
     */
    public T acquire() {
        T mT = null;

        synchronized (cachePool) {
            int size = cachePool.size();
            // Takes the first idle object and keeps its key when moving it to the in-use set.
            for (int i = 0; i < size; i++) {
                int key = cachePool.keyAt(i);
                mT = cachePool.get(key);
                if (mT != null) {
                    userPool.put(key, mT);
                    cachePool.remove(key);
                    return mT;
                }
            }

            if (mT == null) {
                // Reached only when no idle object is left. With maxCapacity 10 and 5 pre-filled,
                // the first five calls reuse keys 0 to 4, the sixth creates key 5, and once 10 are
                // in use it returns null.
                if (userPool.size() + size < maxCapacity) {
                    if (userPool.size() + size == maxCapacity) {
                        return null;
                    } else {
                        mT = create();
                        //从使用集合计算size用这个size+缓存集合Size = 总容量
                        userPool.put(userPool.size() + size, mT);
                    }
                }
            }
            return mT;
        }
    }

    /**
     * 从使用集合中找到这个对象，然后重置数据
     * 然后从使用集合移除，放入到缓存集合中
     *
     * @param resource
     */
    public void release(T resource) {
        if (resource == null) {
            return;
        }

        synchronized (cachePool) {
            // indexOfValue matches by reference, so only the very object that was acquired is found.
            int valueIndex = userPool.indexOfValue(resource);
            int keyIndex = valueIndex >= 0 ? userPool.keyAt(valueIndex) : valueIndex;
            // Runs before the object re-enters the idle set, so a subclass can clear it here.
            restore(resource);
            cachePool.put(keyIndex, resource);
            userPool.remove(keyIndex);
        }
    }

    /**
     * 重置对象数据，子类按需重写
     *
     * @param resource
     */
    public void restore(T resource) {

    }
}
