// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    /** Null for a UUID the server has never seen. */
    String getName();
    UUID getUniqueId();
}
