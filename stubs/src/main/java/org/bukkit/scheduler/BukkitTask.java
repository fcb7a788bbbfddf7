// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task waiting for its tick; a period above 0 repeats it. */
public class BukkitTask {

    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextTick, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel()          { cancelled = true; }
    public boolean isCancelled()  { return cancelled; }
}
