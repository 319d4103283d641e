/*
 * Runs tasks on its own thread for a pool controller. Each loop pass takes at most one task: first
 * the worker's current task, then the controller's shared pendingQueue, then the worker's own
 * pending queue. When all three are empty, the worker reports itself idle through onWorkerIdle.
 * The loop ends when the controller's stopped flag is set or a task throws.
 */
package worker;

import pool.QueueSet;
import pool.TaskBuffer;
import pool.WorkerThread;

import task.Task;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 线程池中实际执行任务的工作线程。
 *
 * 运行时依次从专属当前任务、共享队列和专属队列中取任务执行，
 * 都没有任务时通知控制器本线程空闲。
 */
public class TaskWorker extends WorkerThread {
    /** 所属线程池控制器，提供共享队列和空闲通知。 */
    private ControllerVisibilityListener pool;
    private final TaskBuffer pending;
    /** 本工作线程的专属任务队列。 */
    private QueueSet queues;

    /**
     * The thread name and priority come from the controller, and the QueueSet is built over the
     * controller's taskQueues together with this worker.
     */
    public TaskWorker(ControllerVisibilityListener pool) throws IOException {
        super(pool.threadName, pool.priority);
        this.pool = pool;
        this.pending = new TaskBuffer();
        this.queues = new QueueSet(pool.taskQueues, this);
    }

    @Override
    public QueueSet getQueues() {
        return this.queues;
    }

    @Override
    public TaskBuffer getPending() {
        return this.pending;
    }

    @Override
    public void clearPending() {
        this.pending.clear();
    }

    /** 钩子方法：子类可覆盖以记录线程生命周期事件。 */
    protected void log(String string, Object... arguments) {}

    @Override
    public void run() {
        this.log("run start");

        try {
            ConcurrentLinkedQueue<Task> pendingQueue = pool.pendingQueue;
            while (!this.pool.stopped) { // 控制器停止时退出
                // 1. 优先处理本工作线程专属的当前任务
                Task task = this.queues.getCurrent();
                if (task == null) {
                    // 2. 从控制器的共享待领取队列获取任务
                    task = (Task) pendingQueue.poll();
                    if (task == null) {
                        // 3. 从专属队列获取任务
                        task = (Task) this.queues.getPending().poll();
                    }
                }

                // 4. 三个队列都空，通知控制器本线程空闲
                if (task == null) {
                    // After reporting idle, the loop goes straight back to the stopped check, so a
                    // stop takes effect between tasks, never during one.
                    this.pool.onWorkerIdle(this);
                    continue;
                }

                task.run();
            }
        } finally {
            this.log("run end");
        }
    }
}
