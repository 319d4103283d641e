/*
 * Runs a java.util.Timer that, at a fixed rate, calls each registered TickListener and then posts
 * an optional Handler message with code what. start() creates the Timer and TickTask only when
 * they are absent and schedules only a new Timer. stop() cancels both and clears them, so stop
 * followed by start begins a new schedule with the current period.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdTimer {
    /**
     * The copy-on-write list lets the timer thread iterate while other threads add or remove
     * listeners, without ConcurrentModificationException.
     */
    private final List listeners;

    public TickTask task = null;
    Handler handler;
    int what;
    long period;
    Timer timer = null;
    class TickTask extends TimerTask {
        public volatile boolean running = true;

        @Override
        public void run() {
            // While running is false, the task holds back its tick: it sleeps, then waits on its
            // own monitor until notified.
            synchronized (this) {
                while (!running) {
                    try {
                        Thread.sleep(100L);
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }
            // Exceptions are caught here because an uncaught one would end the Timer thread and
            // cancel all later ticks.
            try {
                for (TickListener listener : (List<TickListener>) listeners) {
                    if (listener != null)
                        listener.onTick();
                }

                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AdTimer(Handler handler, int what, long period) {
        this(null, handler, what, period);
    }

    public AdTimer(TickListener listener, long period) {
        this(listener, null, 0, period);
    }

    public AdTimer(TickListener listener, Handler handler, int what, long period) {
        this.handler = handler;
        this.what = what;
        this.period = period;

        listeners = new CopyOnWriteArrayList();
        if (listener != null)
            listeners.add(listener);
    }

    public void addListener(TickListener listener) {
        if (listener != null) {
            // Listeners equal to one already present are not added again.
            for (TickListener tmp : (List<TickListener>) listeners) {
                if (tmp.equals(listener)) {
                    return;
                }
            }

            listeners.add(listener);
        }
    }

    public void removeListener(TickListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    public void setPeriod(long p) {
        // Takes effect only at the next scheduling in start(), which happens after a stop().
        period = p;
    }

    public void start() {
        boolean flag = false;
        if (timer == null) {
            flag = true;
            timer = new Timer();
        }

        if (task == null) {
            task = new TickTask();
        }

        if ((timer != null) && (task  != null)) {
            // 只有新建的定时器才开始调度
            if (flag) {
                // period is both the first delay and the interval, so the first tick comes one
                // period after start.
                timer.scheduleAtFixedRate(task, period, period);
            }
        }
    }

    public void stop() {
        if (timer != null) {
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are cleared and
            // start() makes new ones.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void stopAndClear() {
        stop();
        if (listeners != null)
            listeners.clear();
    }

    public interface TickListener {
        void onTick();
    }
}
