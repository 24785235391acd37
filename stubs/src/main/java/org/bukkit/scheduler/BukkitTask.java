// Stand-in for the Paper API: a scheduled task, due on a server tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final int id;
    final JavaPlugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(int id, JavaPlugin owner, Runnable task, long nextRun, long period) {
        this.id = id; this.owner = owner; this.task = task; this.nextRun = nextRun; this.period = period;
    }

    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
}
