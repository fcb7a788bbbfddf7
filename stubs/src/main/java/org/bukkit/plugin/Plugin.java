// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
