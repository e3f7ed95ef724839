// Stand-in for Bukkit's scheduler: tasks for the main thread, run each tick, and async ones on worker threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    /** Tasks queued, running or repeating; a task that schedules another counts it before it ends. */
    private final AtomicInteger busy = new AtomicInteger();
    private long tick;

    /** A main-thread task; period 0 runs it once. */
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    public synchronized BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        busy.incrementAndGet();
        Task scheduled = new Task(task, tick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        busy.incrementAndGet();
        ForkJoinPool.commonPool().execute(() -> {
            guard(task);
            busy.decrementAndGet();
        });
    }

    /** Called by the main thread once a tick: runs the due tasks and drops those that are done. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            tick++;
            due = tasks.stream().filter(task -> task.due <= tick).toList();
        }
        for (Task task : due) {
            if (!task.cancelled) {
                guard(task.runnable);
            }
            if (task.cancelled || task.period <= 0) {
                synchronized (this) {
                    tasks.remove(task);
                }
                busy.decrementAndGet();
            } else {
                task.due += task.period;
            }
        }
    }

    /** Waits until no task is queued, running or repeating. */
    public void awaitIdle() {
        while (busy.get() > 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A failing task is reported, as a server would, and does not stop the others. */
    private static void guard(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
