// Stand-in server: tasks counted in ticks; sync ones run on the main thread, async ones on a pool.
package standin.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final ConcurrentHashMap<Integer, Task> tasks = new ConcurrentHashMap<>();
    final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });

    Scheduler(StandInServer server) { this.server = server; }

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.next = server.tick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
        }

        void run() {
            try {
                body.run();
            } catch (Throwable e) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getPluginMeta().getDisplayName() + " generated an exception", e);
            }
        }
    }

    /** Runs what is due at this tick; called on the main thread. */
    void tick(long tick) {
        List<Task> due = new ArrayList<>(tasks.values().stream().filter(t -> t.next <= tick).toList());
        due.sort((a, b) -> a.id - b.id);
        for (Task task : due) {
            if (task.period > 0) task.next = tick + task.period;
            else tasks.remove(task.id);
            if (task.cancelled) continue;
            if (task.sync) task.run();
            else async.execute(task::run);
        }
    }

    private BukkitTask add(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, sync, delay, period == 0 ? 1 : period);
        tasks.put(task.id, task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, -1); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, period); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, false, delay, period); }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(task -> task.owner == plugin && (task.cancelled = true));
    }
}
