package com.lanrilin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads LanriLin from its plugin.yml (target/classes) onto a fresh stand-in server for each test.
 */
public abstract class PluginTestBase {

    @TempDir
    protected Path root;
    protected Server server;
    protected LanriLin plugin;

    @BeforeEach
    void startServer() throws Exception {
        startPlugin();
    }

    /** A new server over the same folder, as after a restart; the old plug-in is disabled. */
    protected void restart() throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        startPlugin();
    }

    private void startPlugin() throws Exception {
        server = new Server(root.resolve("plugins").toFile());
        plugin = (LanriLin) server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
    }

    /** plugins/LanriLin/config.yml as it stands on disk. */
    protected YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    }

    /** Sets path=value pairs in plugins/LanriLin/config.yml. */
    protected void write(Object... pairs) throws IOException {
        YamlConfiguration config = saved();
        for (int i = 0; i < pairs.length; i += 2) config.set((String) pairs[i], pairs[i + 1]);
        config.save(new File(plugin.getDataFolder(), "config.yml"));
    }

    /** Writes the pairs into config.yml and reloads the plug-in. */
    protected void configure(Object... pairs) throws IOException {
        write(pairs);
        plugin.reload();
    }

    protected Player join(String name, boolean op) {
        Player player = server.join(name);
        player.setOp(op);
        return player;
    }

    protected static ItemStack mace() {
        return new ItemStack(Material.MACE);
    }

    protected void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    protected void run(org.bukkit.command.CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }

    /** The language file's message for key, prefixed and coloured as players get it. */
    protected String text(String key) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getLanguageManager().getMessageWithPrefix(key));
    }

    protected static String last(Player player) {
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }
}
