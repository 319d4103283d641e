package app.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * 延迟派发调度器（基于按到期时间排序的 {@link TreeMap}）。
 *
 * <p>条目按到期时间（{@link System#nanoTime()} 基准）分组保存，
 * {@link #dispatchExpired} 取出所有已到期的条目并通过 {@link #onExpired} 交给调用方处理。
 *
 * <p>此类没有内部同步，多线程使用时需由调用方加锁。
 */
public abstract class DelayedDispatcher {
    // === State ===
    // Pending items grouped by due time (nanoTime), earliest key first.
    private final TreeMap buckets = new TreeMap();

    // Time precision in nanoseconds. System.nanoTime() returns nanoseconds.
    private final TimeUnit precision = TimeUnit.NANOSECONDS;

    // Number of enqueued items that have not been dispatched successfully yet.
    private int count = 0;

    // === Enqueue ===
    /**
     * 以绝对到期时间（System.nanoTime 基准，纳秒）推入一个条目。
     */
    private void enqueueAt(Object item, long dueNanos) {
        LinkedList node = new LinkedList();
        node.add(item);
        // put replaces any bucket with the same key, so items with equal due times come out newest
        // first.
        LinkedList existing = (LinkedList)buckets.put(Long.valueOf(dueNanos), node);
        if (existing != null) {
            // Same due time already present: the new item goes first,
            // followed by the items enqueued earlier.
            node.addAll(existing);
        }
        // count goes up for every enqueued item, including ones that join an existing bucket.
        count++;
    }

    /**
     * 推入一个条目，在给定延迟后到期。
     * @param item   要交给 {@link #onExpired(Object)} 的对象
     * @param delay  延迟（以 {@code unit} 为单位）
     * @param unit   延迟时间单位
     */
    public final void offerDelayed(Object item, long delay, TimeUnit unit) {
        long due = System.nanoTime() + precision.convert(
            delay, unit);
        enqueueAt(item, due);
    }

    /**
     * 推入一个条目，在给定延迟后到期。
     */
    public final void offerAfterDelay(Object item, long delay, TimeUnit unit) {
        // The due time is now plus the delay in nanoseconds. For example, 2 SECONDS gives now +
        // 2_000_000_000.
        long dueNanos = System.nanoTime() + precision.convert(
            delay, unit);
        enqueueAt(item, dueNanos);
    }

    /**
     * 抽走所有条目并返回它们列表，清空队列。
     */
    public List drainAll() {
        // getCount() only sets the initial capacity here. The list still takes every item from
        // every bucket.
        ArrayList result = new ArrayList(getCount());
        for (LinkedList list : (Collection<LinkedList>) buckets.values()) {
            result.addAll(list);
        }
        buckets.clear();
        count -= result.size();
        return result;
    }

    // === Dispatch ===
    // Dispatches every item whose due time has been reached.
    public final void dispatchExpired() {
        if (buckets.isEmpty()) return;
        long now = System.nanoTime();

        // Peek the earliest bucket and check if it's already due
        long lowestKey = ((Long)buckets.firstKey()).longValue();
        if (lowestKey > now) return;  // no due items

        // Drain all due buckets into a temp list
        LinkedList drained = new LinkedList();
        // All due buckets are removed before any onExpired call. Items enqueued from inside
        // onExpired wait for the next call, even if they are already due.
        while (lowestKey <= now) {
            LinkedList bucket = (LinkedList)buckets.remove(Long.valueOf(lowestKey));
            drained.addAll(bucket);
            // Stop once the map is empty, because firstKey throws NoSuchElementException on an
            // empty TreeMap.
            if (buckets.isEmpty()) break;
            lowestKey = ((Long)buckets.firstKey()).longValue();
        }

        // Dispatch each due item, isolating exceptions so one bad item can't
        // derail the rest of the tick.
        for (Object item : drained) {
            try {
                onExpired(item);
                // count drops only when onExpired returns normally. An item that throws has still
                // been removed from the buckets.
                count--;
            } catch (Throwable t) {
                // `onExpired` threw - report and skip this item.
                Thread current = Thread.currentThread();
                current.getUncaughtExceptionHandler().uncaughtException(current, t);
            }
        }
    }

    /**
     * 条目到期时由 {@link #dispatchExpired} 调用。
     * 抛出的异常交给当前线程的未捕获异常处理器。
     */
    public abstract void onExpired(Object item);

    // === Queries ===
    // Return the number of enqueued items not yet dispatched successfully.
    public int getCount() {
        return count;
    }

    // Return the time until the next item is due, in resultUnit.
    // Returns -1 if the queue is empty.
    public final long remainingUntilNext(TimeUnit resultUnit) {
        if (buckets.isEmpty()) return -1;
        // If the first bucket has already expired, return 0. Otherwise compute remaining.
        long remaining = Math.max(0, ((Long)buckets.firstKey()).longValue() - System.nanoTime());
        // An overdue item gives 0 through the clamp. convert truncates, so 1_500_000 ns in
        // MILLISECONDS gives 1.
        return resultUnit.convert(remaining, precision);
    }
}
