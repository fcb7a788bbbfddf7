// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small in-memory server: players, worlds, recipes, commands, permissions, a ticking
 * scheduler and one plug-in manager. Creating one makes it the server behind {@link Bukkit}.
 */
public class Server {

    private final File pluginsFolder;
    private final Map<UUID, Player> knownPlayers = new LinkedHashMap<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final List<World> worlds = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        worlds.add(new World("world"));
        // Only this one vanilla recipe exists here, while a real server also registers the full
        // vanilla recipe set.
        addRecipe(new ShapedRecipe(new NamespacedKey("minecraft", "mace"), new ItemStack(Material.MACE))
                .shape("H", "B")
                .setIngredient('H', Material.HEAVY_CORE)
                .setIngredient('B', Material.BREEZE_ROD));
        Bukkit.setServer(this);
    }

    // ── The start ────────────────────────────────────────────────────────────

    /** Loads and enables the plug-in jar given, then runs console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        Plugin plugin = thread.submit(() -> {
            Plugin loaded = server.getPluginManager().loadPlugin(new File(args[0]));
            server.getPluginManager().enablePlugin(loaded);
            return loaded;
        }).get();
        thread.scheduleAtFixedRate(server.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String command = line;
            if (!command.isBlank()) thread.submit(() -> server.dispatchCommand(server.console, command)).get();
        }
        thread.submit(() -> server.getPluginManager().disablePlugin(plugin)).get();
        thread.shutdownNow();
    }

    // ── Players ──────────────────────────────────────────────────────────────

    /** A player joins (known again by name after a quit) and PlayerJoinEvent is fired. */
    public Player join(String name) {
        Player player = knownPlayers.values().stream()
                .filter(p -> p.getName().equals(name)).findFirst().orElse(null);
        if (player == null) {
            // A new player appears at 0, 64, 0 in the first world, not at that world's spawn point
            // as on a real server.
            player = new Player(name, new Location(worlds.get(0), 0, 64, 0));
            knownPlayers.put(player.getUniqueId(), player);
        }
        player.setOnline(true);
        onlinePlayers.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** PlayerQuitEvent is fired while the player is still online, then the player leaves. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player);
        player.setOnline(false);
    }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(onlinePlayers); }

    public Player getPlayer(String name) {
        // Only a whole name matches here, ignoring case, while Bukkit's getPlayer(String) also
        // returns an online player whose name starts with the text given.
        return onlinePlayers.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        return onlinePlayers.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player known = knownPlayers.get(uuid);
        if (known != null) return known;
        return new OfflinePlayer() {
            public String getName()      { return null; }
            public UUID getUniqueId()    { return uuid; }
        };
    }

    /** The plugin.yml default of a permission node: true, false, op or not op. */
    public String getPermissionDefault(String node) { return permissionDefaults.get(node); }

    /**
     * Defaults are bare strings here, while Bukkit keeps them on registered Permission objects as
     * PermissionDefault values.
     */
    public void setPermissionDefault(String node, String value) { permissionDefaults.put(node, value); }

    // ── Worlds, messages, inventories ────────────────────────────────────────

    public List<World> getWorlds() { return new ArrayList<>(worlds); }

    public World addWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public int broadcastMessage(String message) {
        onlinePlayers.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return onlinePlayers.size();
    }

    /**
     * The owner argument is ignored here, while Bukkit makes it the holder that the inventory's
     * getHolder returns.
     */
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return switch (type) {
            case WORKBENCH, CRAFTING -> new CraftingInventory(type, title);
            case ANVIL -> new AnvilInventory(title);
            default -> new Inventory(type, title);
        };
    }

    // ── Recipes ──────────────────────────────────────────────────────────────

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    // ── Commands, scheduler, plug-ins ────────────────────────────────────────

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
        command.getAliases().forEach(alias -> commands.put(alias, command));
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a typed command line ("mace info", "/lanrilin help") for the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public BukkitScheduler getScheduler() { return scheduler; }

    /** Advances the server by the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public File getPluginsFolder() { return pluginsFolder; }
}
