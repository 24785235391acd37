// Stand-in for the Paper API: runs tasks as the server's ticks advance (delays of 0 run on the next tick).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private int nextId = 1;
    private long tick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void cancelTask(int id) { tasks.forEach(t -> { if (t.id == id) t.cancelled = true; }); }

    public void cancelTasks(JavaPlugin plugin) { tasks.forEach(t -> { if (t.owner == plugin) t.cancelled = true; }); }

    public long getCurrentTick() { return tick; }

    /** Advances one tick and runs each task due on it, in order of scheduling. */
    public void tick() {
        tick++;
        tasks.removeIf(t -> t.cancelled);
        List<BukkitTask> due = new ArrayList<>(tasks.stream().filter(t -> t.nextRun <= tick).toList());
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.nextRun += t.period; else t.cancelled = true;
            t.task.run();
        }
    }
}
