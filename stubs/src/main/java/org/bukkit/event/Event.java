// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event;

/** Base of all events; the cancel flag serves the events that are {@link Cancellable}. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled()            { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
