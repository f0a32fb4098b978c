/*
 * Three FIFO lanes indexed by priority (emergency 0, high 1, normal 2), plus a signals queue of
 * tokens that counts pending work outside emergency mode. poll waits for a token, takes the head
 * of the lowest-indexed non-empty lane, and records that lane in currentQueue for
 * removeFromCurrentQueue. Offering an emergency item switches to emergency mode; poll then reads
 * only lane 0 until the callback's sentinel item is taken last. No method is synchronized, so the
 * flags and currentQueue must be used from one thread or under outside locking.
 */
package app.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.StringUtils;

/**
 * 优先级队列
 *
 * @param <E> 任务的类型
 */
public class PriorityBlockingQueue<E> {

    /**
     * 队列优先级
     */
    public static final int QUEUE_EMERGENCY = 0;
    public static final int QUEUE_HIGH = 1;
    public static final int QUEUE_NORMAL = 2;

    /**
     * tag
     */
    public final String name = "PriorityBlockingQueue";

    /**
     * 队列数量
     */
    public final int QUEUE_COUNT = 3;
    /**
     * All three lanes are created in the constructor, so every index is valid before the first
     * offer.
     */
    public BlockingQueue<E> queues[] = new LinkedBlockingQueue[QUEUE_COUNT];
    /**
     * Tokens are not tied to lanes: each high or normal offer adds one, and entering emergency
     * mode adds one. The count therefore tracks pending work as a whole, not any single lane.
     */
    public BlockingQueue<Integer> signals;

    /**
     * 当前正在处理的队列
     */
    public int currentQueue = QUEUE_NORMAL;
    /**
     * 紧急状态标识
     */
    public boolean emergencyMode = false;
    /**
     * 是否已经回调成功紧急状态
     */
    public boolean emergencyStarted = false;
    /**
     * 紧急状态下等待ASR结果的会话
     */
    public E emergencyItem = null;
    /**
     * 回调接口
     */
    public QueueCallback<E> callback;

    /**
     * 构造方法，初始化回调接口，以及各优先级队列赋值
     * @param callback 回调接口
     */
    public PriorityBlockingQueue(QueueCallback<E> callback) {
        this.callback = callback;
        for (int i = 0; i < QUEUE_COUNT; i++) {
            queues[i] = new LinkedBlockingQueue<>();
        }

        signals = new LinkedBlockingQueue<>();
    }

    /**
     * 优先队列入队方法
     * @param e 优先队列传入的任务
     * @param queueId 队列优先级
     * @return 返回是否入队成功
     */
    public boolean offer(E e, int queueId) {
        boolean offered;

        // An unknown priority, e.g. 7, is treated as normal rather than rejected.
        if (!isValidPriority(queueId)) {
            queueId = QUEUE_NORMAL;
        }

        // A high item fires onEmergencyStart only once, because emergencyStarted stays true until
        // clear. Both high paths add one token, just like normal items.
        if (queueId == QUEUE_EMERGENCY) {
            // 紧急状态标识为false
            if (!emergencyMode) {
                // The sentinel is obtained on the first emergency item only. Emergency mode ends
                // in poll only when the sentinel itself comes out of lane 0, so it must reach
                // that lane, either offered by a caller or re-offered by the removal methods.
                emergencyItem = callback.obtainEmergencyItem();
                // 紧急状态标识变为true
                emergencyMode = true;
                // 存入emergency队列
                offered = queues[QUEUE_EMERGENCY].offer(e);
                // 变现紧急状态入队了
                signals.offer(1);
            } else {
                // 如果队列中存在紧急命令则再次放入紧急命令，等待队列中其他任务完成
                offered = queues[QUEUE_EMERGENCY].offer(e);
            }
        } else if (queueId == QUEUE_HIGH) {
            // 如果未回调成功过紧急状态
            if (!emergencyStarted) {
                // 回调紧急状态开始
                callback.onEmergencyStart();
                // 置emergencyStarted为true
                emergencyStarted = true;
                // 放入高优队列
                offered = queues[queueId].offer(e);
                // 添加到信号量队列
                signals.offer(1);
            } else {
                // 放入高优队列
                offered = queues[queueId].offer(e);
                // 添加到信号量队列准备执行命令
                signals.offer(1);
            }
        } else {
            offered = queues[queueId].offer(e);
            signals.offer(1);
        }
        return offered;
    }

    /**
     * 移除当前队列中的会话e
     * @param e 会话
     */
    public void removeFromCurrentQueue(E e) {
        // Takes items from lane 0 up to and including e, dropping those ahead of it; if e is
        // absent, the whole lane is emptied.
        if (emergencyMode) {
            E emergency;
            do {
                emergency = queues[QUEUE_EMERGENCY].poll();
                if (emergency == null) {
                    break;
                }
            } while (!e.equals(emergency));

            int size = queues[QUEUE_EMERGENCY].size();
            if (size == 0) {
                // emergencyMode is still true, so offer only appends the sentinel and adds no
                // token; poll can then leave emergency mode.
                offer(emergencyItem, QUEUE_EMERGENCY);
            }
        } else {
            // Each item taken from the current lane uses up one token, so items ahead of e are
            // dropped along with their tokens. If the lane runs dry, the token just taken is put
            // back. Example: lane [a,b,c] with 3 tokens; removing b takes a and b and leaves 1
            // token.
            while (signals.poll() != null) {
                E item = queues[currentQueue].poll();
                if (item == null) {
                    signals.offer(1);
                    break;
                }
                if (e.equals(item)) {
                    break;
                }
            }
        }
    }

    /**
     * 信号量入队方法
     */
    public void signal() {
        // Adds a token with no item, which lets a waiting poll return, possibly with null when
        // every lane is empty.
        signals.offer(1);
    }

    /**
     * @return 返回当前队列中会话数量
     */
    public int size() {
        // Counts all three lanes, including the sentinel while it is queued.
        int size = 0;
        for (int i = 0; i < QUEUE_COUNT; i++) {
            size += queues[i].size();
        }
        return size;
    }

    /**
     * @return 返回所有队列状态的字符串
     */
    public String describe() {
        return StringUtils.builder("PriorityBlockingQueue: ")
                .append("isEmergencyMode = ")
                .append(emergencyMode)
                .append(", signal = ")
                .append(signals.size())
                .append(", QUEUE_EMERGENCY = ")
                .append(queues[QUEUE_EMERGENCY].size())
                .append(", QUEUE_HIGH = ")
                .append(queues[QUEUE_HIGH].size())
                .append(", QUEUE_NORMAL = ")
                .append(queues[QUEUE_NORMAL].size())
                .toString();
    }

    /**
     * 在指定时间内出队
     * @param timeout 指定时间
     * @param unit 时间单位
     * @return 返回出队的会话
     * @throws InterruptedException 异常
     */
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        // In emergency mode only lane 0 is read, and the timeout applies there; high and normal
        // items wait until the mode ends.
        if (emergencyMode) {
            // 紧急状态会话队列出队（从0队列出队）
            E emergency = queues[QUEUE_EMERGENCY].poll(timeout, unit);
            // 当出队数据不为null，且出队数据为紧急状态的会话id，且队列为0时
            // 移除信号量队列信号，并置紧急状态为false
            if ((emergency != null)
                    && (emergencyItem.equals(emergency))
                    && (queues[QUEUE_EMERGENCY].size() == 0)) {
                // Removes the token added when emergency mode began, keeping the token count in
                // step with the high and normal lanes.
                signals.poll();
                emergencyMode = false;
            }
            return emergency;
        }

        // 移除信号量队列信号。并实现移除信号量的超时策略
        signals.poll(timeout, unit);
        // 循环直到找到会话不为null的队列，并进行出队操作
        E e = null;
        // The result of the token wait is ignored, so even after a timeout the lanes are scanned
        // and a queued item can be returned; null means every lane was empty.
        for (int i = 0; i < QUEUE_COUNT; i++) {
            e = queues[i].poll();
            // 会话为null，说明该队列为空
            if (e == null) {
                continue;
            } else {
                // 获取当前队列的优先级
                currentQueue = i;
                break;
            }
        }
        return e;
    }

    /**
     * 移除方法
     * @param e 指定的任务
     */
    public void remove(E e) {
        // Removes every copy of e from lane 0 and re-offers the sentinel if that leaves the lane
        // empty.
        if (emergencyMode) {
            // 移除0队列中所有为e的元素
            while (queues[QUEUE_EMERGENCY].remove(e)) {
            }
            if (queues[QUEUE_EMERGENCY].size() == 0) {
                offer(emergencyItem, QUEUE_EMERGENCY);
            }
        }

        // 遍历高级队列
        for (int i = QUEUE_HIGH; i < QUEUE_COUNT; i++) {
            // For the high lane and then the normal lane, each removed copy of e uses up one
            // token. On the first miss the token is put back and the next lane is tried. Example:
            // normal holds e twice with 2 tokens; both copies go and 0 tokens remain.
            while (signals.poll() != null) {
                // 如果指定队列中没有指定元素，则放回该信号量
                if (!queues[i].remove(e)) {
                    signals.offer(1);
                    break;
                }
            }
        }
    }

    /**
     * 清除所有队列以及信号量队列，清空紧急状态和紧急状态标识
     */
    public void clear() {
        // Resets both flags but keeps emergencyItem and currentQueue; the next emergency offer
        // obtains a fresh sentinel.
        signals.clear();
        for (int i = 0; i < QUEUE_COUNT; i++) {
            queues[i].clear();
        }
        emergencyMode = false;
        emergencyStarted = false;
    }

    /**
     * 判断入队时的优先级是否有效
     * @param priority 入队时的优先级的值
     * @return 返回是否有效
     */
    private boolean isValidPriority(int priority) {
        return priority == QUEUE_EMERGENCY || priority == QUEUE_HIGH
                || priority == QUEUE_NORMAL;
    }

    /**
     * 回调接口的定义
     * @param <E> 任务
     */
    public interface QueueCallback<E> {

        /**
         * 紧急任务开始时回调方法
         */
        public void onEmergencyStart();

        /**
         * @return 返回紧急状态下的id
         */
        public E obtainEmergencyItem();
    }
}
