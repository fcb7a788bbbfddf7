/*
 * Plugin entry point. onEnable builds the shared managers and utilities, registers six event
 * listeners and the /mace command, scans players already online and starts a repeating Mace
 * existence check. reload rereads the settings and restarts that check, and onDisable saves the
 * config. The other classes reach the managers through the getters, so each manager must be
 * assigned before anything that reads it is constructed.
 */
package com.lanrilin;

import com.lanrilin.commands.LanriLinCommand;
import com.lanrilin.listeners.ContainerListener;
import com.lanrilin.listeners.DestructionListener;
import com.lanrilin.listeners.EnchantListener;
import com.lanrilin.listeners.MaceListener;
import com.lanrilin.listeners.PlayerConnectionListener;
import com.lanrilin.listeners.RecipeGUIListener;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.managers.LanguageManager;
import com.lanrilin.managers.RecipeManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main class of LanriLin. Creates the managers before the listeners and the command, which read
 * them in their constructors.
 */
public class LanriLin extends JavaPlugin {

    private ConfigManager configManager;
    private LanguageManager languageManager;
    private MessageUtils messageUtils;
    private MaceUtils maceUtils;
    private RecipeManager recipeManager;
    private RecipeGUIListener recipeGUIListener;
    private DestructionListener destructionListener;
    /**
     * Held so that scheduleMaceCheck can cancel the running timer before it starts another. It is
     * null until the first schedule.
     */
    private BukkitTask maceCheckTask;

    @Override
    public void onEnable() {
        // ── Managers ─────────────────────────────────────────────────────────
        configManager = new ConfigManager(this);
        // Loaded first because the language choice two lines down, and several of the constructors
        // after it, read config values.
        configManager.loadConfig();
        languageManager = new LanguageManager(this);
        languageManager.loadLanguage(configManager.getLanguage());
        // MessageUtils and MaceUtils copy the config and language managers from the getters in
        // their constructors, so they must come after both are set.
        messageUtils = new MessageUtils(this);
        maceUtils = new MaceUtils(this);
        recipeManager = new RecipeManager(this);
        recipeManager.setup();
        recipeGUIListener = new RecipeGUIListener(this);

        // ── Listeners ────────────────────────────────────────────────────────
        PlayerConnectionListener connectionListener = new PlayerConnectionListener(this);
        // Kept in a field because the timer in scheduleMaceCheck calls its checkMaceExistence. It
        // must be assigned before scheduleMaceCheck runs.
        destructionListener = new DestructionListener(this);
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new MaceListener(this), this);
        pluginManager.registerEvents(new ContainerListener(this), this);
        pluginManager.registerEvents(destructionListener, this);
        pluginManager.registerEvents(new EnchantListener(this), this);
        pluginManager.registerEvents(connectionListener, this);
        pluginManager.registerEvents(recipeGUIListener, this);

        // ── Command ──────────────────────────────────────────────────────────
        LanriLinCommand command = new LanriLinCommand(this);
        // One LanriLinCommand object serves as both the executor and the tab completer for /mace.
        PluginCommand maceCommand = getCommand("mace");
        maceCommand.setExecutor(command);
        maceCommand.setTabCompleter(command);

        // Players already online (after a reload of the server) may hold the Mace.
        connectionListener.scanForMaceHolders();
        // Scheduled last so that the destruction listener it calls already exists.
        scheduleMaceCheck();
        getLogger().info("LanriLin enabled in " + configManager.getPluginMode().getDisplayName() + " mode.");
    }

    @Override
    public void onDisable() {
        // configManager is null when onEnable stopped before creating it, so there is nothing to
        // save.
        if (configManager != null) {
            configManager.saveConfig();
        }
    }

    /**
     * Rereads config.yml and the language file, sets the recipe up again and restarts the
     * existence check with the interval now configured.
     */
    public void reload() {
        configManager.reloadConfig();
        languageManager.loadLanguage(configManager.getLanguage());
        recipeManager.setup();
        // scheduleMaceCheck cancels the old timer first, so repeated reloads keep a single timer
        // running with the new interval.
        scheduleMaceCheck();
    }

    private void scheduleMaceCheck() {
        if (maceCheckTask != null) {
            maceCheckTask.cancel();
        }
        // runTaskTimer takes its delay and its period in server ticks. Using the interval for both
        // puts the first check one interval after scheduling, not immediately.
        long interval = configManager.getMaceCheckInterval();
        maceCheckTask = getServer().getScheduler()
                .runTaskTimer(this, destructionListener::checkMaceExistence, interval, interval);
    }

    // ── Getter ───────────────────────────────────────────────────────────────

    public ConfigManager getConfigManager()         { return configManager; }
    public LanguageManager getLanguageManager()     { return languageManager; }
    public MessageUtils getMessageUtils()           { return messageUtils; }
    public MaceUtils getMaceUtils()                 { return maceUtils; }
    public RecipeManager getRecipeManager()         { return recipeManager; }
    public RecipeGUIListener getRecipeGUIListener() { return recipeGUIListener; }
}
