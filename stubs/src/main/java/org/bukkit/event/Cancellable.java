// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
