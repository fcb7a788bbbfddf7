// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
