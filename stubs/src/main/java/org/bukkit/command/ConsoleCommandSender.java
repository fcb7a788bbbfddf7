// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** The console: prints every message to standard output and keeps it. */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    public List<String> getMessages() { return messages; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String name) { return true; }
}
