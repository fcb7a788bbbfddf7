package com.lanrilin.managers;

import com.lanrilin.LanriLin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages loading and retrieval of localised text from YAML language files.
 * Auto-generates default language files on first run.
 */
public class LanguageManager {

    private final LanriLin plugin;
    private final Map<String, String> messages;
    private String currentLanguage;

    /**
     * Each code here gets a lang/<code>.yml file on startup. A code outside this list loads only
     * if its file already exists; otherwise it falls back to en_US.
     */
    private static final String[] SUPPORTED_LANGUAGES = {
            "en_US", "es_ES", "de_DE", "fr_FR", "pt_BR", "zh_CN",
            "ja_JP", "ko_KR", "ru_RU", "it_IT", "pl_PL", "nl_NL", "tr_TR"
    };

    /**
     * Only creates missing files and does not load anything, so the map stays empty and every
     * lookup returns the "Missing message" marker until loadLanguage is called.
     */
    public LanguageManager(LanriLin plugin) {
        this.plugin = plugin;
        this.messages = new HashMap<>();
        generateLanguageFiles();
    }

    /**
     * Generate default language files if they don't exist.
     */
    private void generateLanguageFiles() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        for (String lang : SUPPORTED_LANGUAGES) {
            File langFile = new File(langFolder, lang + ".yml");
            if (!langFile.exists()) {
                // Try to save from bundled resources first
                String resourcePath = "lang/" + lang + ".yml";
                if (plugin.getResource(resourcePath) != null) {
                    // Passing false keeps an existing copy. The exists check above already limits
                    // this to files that are absent.
                    plugin.saveResource(resourcePath, false);
                } else {
                    // No bundled resource: generate a file with the English defaults
                    generateDefaultLanguageFile(langFile, lang);
                }
            }
        }
    }

    /**
     * Every generated file gets the English text; langCode only appears in the header. If writing
     * fails, the error is logged and a partly written or empty file may be left behind.
     */
    private void generateDefaultLanguageFile(File file, String langCode) {
        try {
            file.createNewFile();
            // Loading the empty file that was just created gives an empty configuration, so only
            // the keys set below end up in the file.
            FileConfiguration langConfig = YamlConfiguration.loadConfiguration(file);

            langConfig.options().header("LanriLin Language File - " + langCode +
                    "\nTranslate the values to your language." +
                    "\nUse & for color codes. Placeholders: %player%, %location%, %reason%\n");

            // Prefix
            langConfig.set("prefix", "&8[&6LanriLin&8]&r ");

            // Core messages
            langConfig.set("messages.mace-crafted", "&a%player% &ehas crafted the legendary &6Mace&e!");
            langConfig.set("messages.craft-denied-exists", "&cThe Mace already exists! Only one can exist at a time.");
            langConfig.set("messages.craft-denied-offline", "&cThe Mace is held by an offline player. Crafting is disabled.");
            langConfig.set("messages.craft-denied-cap", "&cThe server already holds &e%count%&c/&e%max% &cMaces! No more can be crafted.");
            langConfig.set("messages.mace-crafted-multi", "&a%player% &ehas crafted a &6Mace&e! &7(%count%/%max%)");

            // Destruction reasons
            langConfig.set("messages.mace-destroyed-lava", "&c%player%'s &6Mace &chas been destroyed by &4Lava&c!");
            langConfig.set("messages.mace-destroyed-void", "&c%player%'s &6Mace &chas been lost to the &0Void&c!");
            langConfig.set("messages.mace-destroyed-cactus", "&c%player%'s &6Mace &chas been destroyed by a &2Cactus&c!");
            langConfig.set("messages.mace-destroyed-fire", "&c%player%'s &6Mace &chas been destroyed by &4Fire&c!");
            langConfig.set("messages.mace-destroyed-despawn", "&cThe &6Mace &chas despawned! It is now available for crafting.");
            langConfig.set("messages.mace-destroyed-explosion", "&c%player%'s &6Mace &chas been destroyed by an &4Explosion&c!");

            // Recipe
            langConfig.set("messages.mace-recipe-enabled", "&aThe Mace recipe has been &2re-enabled&a!");

            // Container/hopper
            langConfig.set("messages.container-denied", "&cYou cannot store the &6Mace &cin this container!");
            langConfig.set("messages.hopper-denied", "&cThe &6Mace &ccannot be moved by hoppers!");
            langConfig.set("messages.itemframe-denied", "&cYou cannot put the &6Mace &cin an item frame!");
            langConfig.set("messages.armorstand-denied", "&cYou cannot give the &6Mace &cto an armor stand!");

            // Enchanting
            langConfig.set("messages.enchant-denied-anvil", "&cThe &6Mace &ccannot be enchanted using an anvil!");
            langConfig.set("messages.enchant-denied-table", "&cThe &6Mace &ccannot be enchanted!");
            langConfig.set("messages.enchant-capped-anvil", "&cThat enchantment exceeds the &6Mace&c's maximum level!");

            // Locate
            langConfig.set("messages.locate-player-online", "&eThe &6Mace &eis held by &a%player% &eat &b%location%");
            langConfig.set("messages.locate-player-offline", "&eThe &6Mace &eis held by &c%player% &e(Offline)");
            langConfig.set("messages.locate-no-mace", "&cNo Mace currently exists on the server.");
            langConfig.set("messages.locate-no-permission", "&cYou don't have permission to locate the Mace.");

            // Commands
            langConfig.set("messages.reload-success", "&aConfiguration reloaded successfully!");
            langConfig.set("messages.reset-success", "&aMace state has been reset. Crafting is now available.");
            langConfig.set("messages.no-permission", "&cYou don't have permission to use this command.");
            langConfig.set("messages.unknown-command", "&cUnknown subcommand. Use &e/lanrilin help");

            // Info
            langConfig.set("messages.info-header", "&6&l========== LanriLin Info ==========");
            langConfig.set("messages.info-mode", "&eMode: &a%mode%");
            langConfig.set("messages.info-mace-exists", "&eMace Exists: %exists%");
            langConfig.set("messages.info-mace-owner", "&eMace Owner: &a%owner%");
            langConfig.set("messages.info-footer", "&6&l=======================================");

            // Help
            langConfig.set("messages.help-header", "&6&l========== LanriLin Help ==========");
            langConfig.set("messages.help-locate", "&e/lanrilin locate &7- Find the Mace holder");
            langConfig.set("messages.help-info", "&e/lanrilin info &7- Show plugin info");
            langConfig.set("messages.help-recipe", "&e/lanrilin recipe &7- View the Mace crafting recipe");
            langConfig.set("messages.help-reload", "&e/lanrilin reload &7- Reload configuration");
            langConfig.set("messages.help-reset", "&e/lanrilin reset &7- Reset mace state");
            langConfig.set("messages.help-status", "&e/lanrilin status &7- Show detailed status");
            langConfig.set("messages.help-footer", "&6&l=======================================");

            // Death
            langConfig.set("messages.mace-dropped-death", "&e%player% &ehas died! The &6Mace &ehas been dropped!");

            // Mace transfer
            langConfig.set("messages.mace-transferred", "&eThe &6Mace &ehas been transferred to &a%player%&e!");

            langConfig.save(file);

        } catch (IOException e) {
            plugin.getLogger().severe("Could not generate language file: " + langCode);
        }
    }

    /**
     * Load a language file into memory.
     *
     * @param langCode the language code (e.g. "en_US")
     */
    public void loadLanguage(String langCode) {
        // This records the requested code even when the en_US file is loaded instead, so
        // getCurrentLanguage can name a language whose file does not exist.
        this.currentLanguage = langCode;
        // Cleared first so keys from an earlier language do not survive a reload. Keys missing
        // from the new file show the "Missing message" marker instead.
        this.messages.clear();

        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");

        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file not found: " + langCode + ". Falling back to en_US.");
            langFile = new File(plugin.getDataFolder(), "lang/en_US.yml");
        }

        if (!langFile.exists()) {
            plugin.getLogger().severe("Default language file (en_US.yml) not found! Generating...");
            // If this also fails, the missing file loads as an empty configuration and only the
            // default prefix ends up in the map.
            generateDefaultLanguageFile(langFile, "en_US");
        }

        FileConfiguration langConfig = YamlConfiguration.loadConfiguration(langFile);

        // Load prefix
        messages.put("prefix", langConfig.getString("prefix", "&8[&6LanriLin&8]&r "));

        // Load all message keys under "messages."
        if (langConfig.getConfigurationSection("messages") != null) {
            // A deep key walk returns nested keys as dotted paths. For example,
            // messages.info.header is stored as "info.header". Keys are stored without the
            // "messages." part, which is why callers pass plain keys like "mace-crafted".
            for (String key : langConfig.getConfigurationSection("messages").getKeys(true)) {
                Object value = langConfig.get("messages." + key);
                // Section nodes and non-string values such as lists or numbers are skipped, so a
                // message written as a YAML list ends up missing.
                if (value instanceof String) {
                    messages.put(key, (String) value);
                }
            }
        }

        // The count includes the prefix entry.
        plugin.getLogger().info("Loaded language: " + langCode + " (" + messages.size() + " messages)");
    }

    /**
     * Get a message by key.
     *
     * @param key the message key (e.g. "mace-crafted")
     * @return the raw message, with color codes still in & form
     */
    public String getMessage(String key) {
        // Callers never receive null, and a missing key shows up in chat as a visible marker
        // naming the key.
        return messages.getOrDefault(key, "&cMissing message: " + key);
    }

    /**
     * Get a message with the plugin prefix.
     *
     * @param key the message key
     * @return prefix + message
     */
    public String getMessageWithPrefix(String key) {
        return getPrefix() + getMessage(key);
    }

    /**
     * Get the plugin prefix.
     *
     * @return the prefix string
     */
    public String getPrefix() {
        // Same default as the generated file, so the prefix is present even when the file lacks
        // it.
        return messages.getOrDefault("prefix", "&8[&6LanriLin&8]&r ");
    }

    /**
     * Get a message with placeholders replaced.
     *
     * @param key          the message key
     * @param placeholders map of placeholder -> value
     * @return message with placeholders replaced
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String message = getMessage(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Plain text replacement, not regex, so map keys must include the percent signs, e.g.
            // "%player%" -> "Steve". Entries are applied in map iteration order, so a value that
            // contains another placeholder may or may not be replaced, depending on that order.
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return message;
    }

    /**
     * Get a message with prefix and placeholders replaced.
     *
     * @param key          the message key
     * @param placeholders map of placeholder -> value
     * @return prefix + message with placeholders replaced
     */
    public String getMessageWithPrefix(String key, Map<String, String> placeholders) {
        return getPrefix() + getMessage(key, placeholders);
    }

    /**
     * Check if a message key exists.
     *
     * @param key the message key
     * @return true if the key exists
     */
    public boolean hasMessage(String key) {
        return messages.containsKey(key);
    }

    /**
     * Get the currently loaded language code.
     *
     * @return the language code
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Get all supported language codes.
     *
     * @return array of language codes
     */
    public String[] getSupportedLanguages() {
        // Returns the array itself rather than a copy.
        return SUPPORTED_LANGUAGES;
    }
}
