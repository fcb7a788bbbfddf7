// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
}
