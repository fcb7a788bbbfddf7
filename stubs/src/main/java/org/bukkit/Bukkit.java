// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * Each call replaces any earlier server, unlike Bukkit, whose public setServer refuses to
     * redefine a server that is already set.
     */
    static void setServer(Server newServer) { server = newServer; }

    public static Server getServer()                          { return server; }
    public static Collection<Player> getOnlinePlayers()       { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name)               { return server.getPlayer(name); }
    public static Player getPlayer(UUID uuid)                 { return server.getPlayer(uuid); }
    public static OfflinePlayer getOfflinePlayer(UUID uuid)   { return server.getOfflinePlayer(uuid); }
    public static List<World> getWorlds()                     { return server.getWorlds(); }
    public static BukkitScheduler getScheduler()              { return server.getScheduler(); }
    public static PluginManager getPluginManager()            { return server.getPluginManager(); }
    public static int broadcastMessage(String message)        { return server.broadcastMessage(message); }
    public static ConsoleCommandSender getConsoleSender()      { return server.getConsoleSender(); }
    public static Recipe getRecipe(NamespacedKey key)         { return server.getRecipe(key); }

    public static Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return server.createInventory(owner, type, title);
    }
}
