/*
 * Loads config.yml into typed fields, holds the mutable mace state (crafted flag, owner, offline
 * inventory, blacklisted worlds) and writes that state back to disk. loadConfig must run before
 * any other method, because the file handle and the parsed config are set only there; reloadConfig
 * reuses the same file. Each state setter updates the field, mirrors it into the config and calls
 * saveConfig, so every change reaches disk immediately. Read-side helpers answer container, world
 * and enchantment questions, with enchantment rules picked by the current plugin mode.
 */
package com.lanrilin.managers;

import com.lanrilin.LanriLin;
import com.lanrilin.enums.PluginMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final LanriLin plugin;
    private File configFile;
    private FileConfiguration config;

    // ─── Plugin Mode ─────────────────────────────────────────────────────────
    private PluginMode pluginMode;

    // ─── Core Settings ───────────────────────────────────────────────────────
    private boolean maceCrafted;
    /**
     * Owner UUID kept as text; null means no owner, and getMaceOwnerUUID turns it into a UUID or
     * null.
     */
    private String maceOwner;
    private boolean announceEvents;
    private boolean allowLocateForAll;
    private boolean coloredName;
    private String maceNameColor;
    /**
     * When the config list is empty this holds a fixed-size list from Arrays.asList, so elements
     * cannot be added to or removed from it.
     */
    private List<String> allowedContainers;
    private String language;
    private List<String> blacklistedWorlds;
    /**
     * Keys are player UUID strings. isInOfflineInventory and getOfflineMaceHolder count only true
     * values, while isMaceInOfflineInventory counts any entry.
     */
    private Map<String, Boolean> offlineInventory;

    // ─── Advanced Settings ───────────────────────────────────────────────────
    private boolean debugMode;
    private int maceCheckInterval;
    private int despawnGracePeriod;
    private boolean logMaceEvents;
    private boolean blockItemFrames;
    private boolean blockArmorStands;
    private boolean allowEnderChest;

    // ─── Multi-Mace Settings ─────────────────────────────────────────────────
    private int multiMaceMaxCount; // Konfigurierbare Obergrenze im Multi-Mace-Modus

    // ─── Custom Recipe Settings ──────────────────────────────────────────────
    private boolean customRecipeEnabled;
    private String customRecipeType;
    private List<String> customRecipeShape;
    /**
     * Maps a one-character shape symbol to an uppercase material name; the map object itself is
     * reused across reloads.
     */
    private Map<Character, String> customRecipeIngredients;
    private List<String> customRecipeShapelessIngredients;
    private int customRecipeResultAmount;

    // ─── Recipe Command ──────────────────────────────────────────────────────
    private boolean recipeCommandEnabled;

    // ─── Enchantment Restrictions ────────────────────────────────────────────
    private Map<String, EnchantRestriction> singleMaceEnchantRestrictions;
    private Map<String, EnchantRestriction> multiMaceEnchantRestrictions;

    /**
     * Einheitliche Klasse für Enchantment-Restriktionen (Single- und Multi-Mace-Modus).
     */
    public static class EnchantRestriction {
        private final boolean enabled;
        private final boolean fullyDisabled;
        private final int maxLevel;

        public EnchantRestriction(boolean enabled, boolean fullyDisabled, int maxLevel) {
            this.enabled = enabled;
            this.fullyDisabled = fullyDisabled;
            this.maxLevel = maxLevel;
        }

        public boolean isEnabled()              { return enabled; }
        public boolean isFullyDisabled()        { return fullyDisabled; }
        public int     getMaxLevel()            { return maxLevel; }
        /**
         * shouldBlock and shouldCap never both hold: enabled with disabled gives block, enabled
         * without disabled gives a cap at maxLevel, and enabled false gives neither.
         */
        public boolean shouldBlock()            { return enabled && fullyDisabled; }
        public boolean shouldCap()              { return enabled && !fullyDisabled; }
    }

    /**
     * Collections start empty here, but config stays null until loadConfig runs.
     */
    public ConfigManager(LanriLin plugin) {
        this.plugin = plugin;
        this.offlineInventory = new HashMap<>();
        this.singleMaceEnchantRestrictions = new HashMap<>();
        this.multiMaceEnchantRestrictions = new HashMap<>();
        this.customRecipeIngredients = new HashMap<>();
        this.customRecipeShape = new ArrayList<>();
        this.customRecipeShapelessIngredients = new ArrayList<>();
    }

    /**
     * The bundled default is copied only when the file is missing; passing false to saveResource
     * keeps it from overwriting an existing file.
     */
    public void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        loadValues();
    }

    /**
     * Relies on loadConfig having set configFile. Values in memory, including owner and offline
     * inventory, are replaced by what is on disk.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        loadValues();
    }

    private void loadValues() {
        // Plugin-Modus
        String modeString = config.getString("settings.plugin-mode", "SINGLE_MACE");
        // The mode name is matched case-insensitively, so "multi_mace" becomes MULTI_MACE; an
        // unknown name logs a warning and falls back to single-mace.
        try {
            this.pluginMode = PluginMode.valueOf(modeString.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid plugin-mode '" + modeString + "'. Defaulting to SINGLE_MACE.");
            this.pluginMode = PluginMode.SINGLE_MACE;
        }

        // Core-Einstellungen
        this.maceCrafted         = config.getBoolean("settings.mace-crafted", false);
        this.maceOwner           = config.getString("settings.mace-owner", null);
        this.announceEvents      = config.getBoolean("settings.announce-mace-events", true);
        this.allowLocateForAll   = config.getBoolean("settings.allow-locate-for-all", false);
        this.coloredName         = config.getBoolean("settings.colored-name", true);
        this.maceNameColor       = config.getString("settings.mace-name-color", "RED");
        this.allowedContainers   = config.getStringList("settings.allowed-containers");
        // An empty list, including one set empty on purpose, is replaced by the three defaults, so
        // config cannot allow no containers at all.
        if (this.allowedContainers.isEmpty()) {
            this.allowedContainers = Arrays.asList("ANVIL", "SMITHING_TABLE", "GRINDSTONE");
        }
        this.language            = config.getString("language", "en_US");

        // Erweiterte Einstellungen
        this.debugMode           = config.getBoolean("advanced.debug-mode", false);
        this.maceCheckInterval   = config.getInt("advanced.mace-check-interval", 6000);
        this.despawnGracePeriod  = config.getInt("advanced.despawn-grace-period", 20);
        this.logMaceEvents       = config.getBoolean("advanced.log-mace-events", true);
        this.blockItemFrames     = config.getBoolean("advanced.block-item-frames", true);
        this.blockArmorStands    = config.getBoolean("advanced.block-armor-stands", true);
        this.allowEnderChest     = config.getBoolean("advanced.allow-ender-chest", false);

        // Multi-Mace
        this.multiMaceMaxCount   = config.getInt("settings.multi-mace.max-mace-count", 2);
        // Values below one are raised to one, e.g. 0 or -3 both become 1.
        if (this.multiMaceMaxCount < 1) this.multiMaceMaxCount = 1;

        // Custom Recipe
        this.customRecipeEnabled = config.getBoolean("custom-recipe.enabled", false);
        this.customRecipeType    = config.getString("custom-recipe.type", "SHAPED").toUpperCase().trim();
        // Anything other than SHAPED or SHAPELESS after uppercasing and trimming falls back to
        // SHAPED, e.g. "shapeless " is kept as SHAPELESS.
        if (!customRecipeType.equals("SHAPED") && !customRecipeType.equals("SHAPELESS")) {
            plugin.getLogger().warning("[ConfigManager] Unknown custom-recipe.type '"
                + customRecipeType + "'. Defaulting to SHAPED.");
            customRecipeType = "SHAPED";
        }
        this.customRecipeShape   = config.getStringList("custom-recipe.shape");
        // Clamped to 1..64: 0 becomes 1, 100 becomes 64.
        this.customRecipeResultAmount = config.getInt("custom-recipe.result-amount", 1);
        if (customRecipeResultAmount < 1)  customRecipeResultAmount = 1;
        if (customRecipeResultAmount > 64) customRecipeResultAmount = 64;

        // Cleared before refilling so keys deleted from the file do not survive a reload.
        this.customRecipeIngredients.clear();
        ConfigurationSection section = config.getConfigurationSection("custom-recipe.ingredients");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Only single-character keys are taken, so "A" is used and "AB" is ignored; a
                // missing value defaults to AIR.
                if (key.length() == 1) {
                    customRecipeIngredients.put(key.charAt(0),
                        section.getString(key, "AIR").toUpperCase(Locale.ROOT));
                }
            }
        }
        // Shape and shapeless lists are replaced by new list objects on each load, so references
        // taken from the getters earlier keep the old values.
        this.customRecipeShapelessIngredients =
            config.getStringList("custom-recipe.shapeless-ingredients");

        // Recipe-Befehl
        this.recipeCommandEnabled = config.getBoolean("recipe-command.enabled", false);

        // Enchantment-Restriktionen (Single- und Multi-Mace)
        singleMaceEnchantRestrictions.clear();
        // Each map is cleared first so enchantments removed from the file stop applying after a
        // reload.
        loadEnchantRestrictions("single-mace-enchant-restrictions", singleMaceEnchantRestrictions);
        multiMaceEnchantRestrictions.clear();
        loadEnchantRestrictions("multi-mace-enchant-restrictions", multiMaceEnchantRestrictions);

        loadOfflineInventory();
        loadBlacklistedWorlds();
    }

    private void loadEnchantRestrictions(String sectionKey,
                                         Map<String, EnchantRestriction> target) {
        // A missing section leaves the map empty. Each child key gives one restriction with
        // defaults enabled false, disabled false and max-level 1, stored under the uppercased key
        // so lookups ignore case.
        ConfigurationSection section = config.getConfigurationSection(sectionKey);
        if (section == null) return;
        for (String enchantKey : section.getKeys(false)) {
            boolean featureEnabled  = section.getBoolean(enchantKey + ".enabled",   false);
            boolean fullyDisabled   = section.getBoolean(enchantKey + ".disabled",  false);
            int     maxLevel        = section.getInt(enchantKey + ".max-level",     1);
            target.put(enchantKey.toUpperCase(Locale.ROOT),
                new EnchantRestriction(featureEnabled, fullyDisabled, maxLevel));
        }
    }

    private void loadOfflineInventory() {
        offlineInventory.clear();
        ConfigurationSection section = config.getConfigurationSection("offline_inventory");
        if (section != null) {
            for (String uuid : section.getKeys(false)) {
                // A value that is not a boolean reads as false, so that UUID is kept but not
                // treated as holding the mace.
                offlineInventory.put(uuid, section.getBoolean(uuid, false));
            }
        }
    }

    private void loadBlacklistedWorlds() {
        blacklistedWorlds = config.getStringList("blacklisted-worlds");
        if (blacklistedWorlds == null) blacklistedWorlds = new ArrayList<>();
    }

    // ─── Speichern ───────────────────────────────────────────────────────────

    public void saveConfig() {
        // Only the core settings and the offline inventory are written from fields; other keys
        // such as advanced, recipe and blacklist settings are saved as they currently stand in the
        // config. An IOException is logged and not thrown.
        try {
            config.set("settings.plugin-mode",          pluginMode.name());
            config.set("settings.mace-crafted",          maceCrafted);
            config.set("settings.mace-owner",           maceOwner);
            config.set("settings.announce-mace-events",  announceEvents);
            config.set("settings.allow-locate-for-all",  allowLocateForAll);
            config.set("settings.colored-name",          coloredName);
            config.set("settings.mace-name-color",       maceNameColor);
            config.set("settings.allowed-containers",   allowedContainers);
            config.set("language",                       language);
            // Removing the whole section before rewriting it makes UUIDs deleted from the map
            // disappear from the file too.
            config.set("offline_inventory",             null);
            for (Map.Entry<String, Boolean> entry : offlineInventory.entrySet()) {
                config.set("offline_inventory." + entry.getKey(), entry.getValue());
            }
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save config.yml: " + e.getMessage());
        }
    }

    // ─── State Management ────────────────────────────────────────────────────

    public void setMaceCrafted(boolean crafted) {
        // Every state setter writes the whole file, so each call costs one disk write.
        this.maceCrafted = crafted;
        config.set("settings.mace-crafted", crafted);
        saveConfig();
    }

    public void setMaceOwner(String uuid) {
        this.maceOwner = uuid;
        config.set("settings.mace-owner", uuid);
        saveConfig();
    }

    public void setMaceOwner(UUID uuid) {
        // A null UUID clears the owner.
        setMaceOwner(uuid != null ? uuid.toString() : null);
    }

    /**
     * Each step saves on its own, so a reset writes the file four times.
     */
    public void resetMaceState() {
        setMaceCrafted(false);
        setMaceOwner((String) null);
        clearOfflineInventory();
        saveConfig();
    }

    public void addToOfflineInventory(String uuid) {
        offlineInventory.put(uuid, true);
        saveConfig();
    }

    public void addToOfflineInventory(UUID uuid) {
        addToOfflineInventory(uuid.toString());
    }

    public void removeFromOfflineInventory(String uuid) {
        offlineInventory.remove(uuid);
        saveConfig();
    }

    public void removeFromOfflineInventory(UUID uuid) {
        removeFromOfflineInventory(uuid.toString());
    }

    public boolean isInOfflineInventory(String uuid) {
        // Unknown UUIDs report false.
        return offlineInventory.getOrDefault(uuid, false);
    }

    public boolean isMaceInOfflineInventory() {
        // True for any entry, including ones whose value is false.
        return !offlineInventory.isEmpty();
    }

    public String getOfflineMaceHolder() {
        // HashMap order is unspecified, so with several true entries which one is returned is not
        // defined.
        for (Map.Entry<String, Boolean> entry : offlineInventory.entrySet()) {
            if (entry.getValue()) return entry.getKey();
        }
        return null;
    }

    public void clearOfflineInventory() {
        offlineInventory.clear();
        config.set("offline_inventory", null);
        saveConfig();
    }

    // ─── Container ───────────────────────────────────────────────────────────

    public boolean isContainerAllowed(String containerType) {
        // Both sides are uppercased and trimmed, then matched exactly or within an alias group;
        // e.g. "enchanting_table" is allowed when the list holds "ENCHANTMENT_TABLE". Null is
        // never allowed.
        if (containerType == null) return false;
        String norm = containerType.toUpperCase(Locale.ROOT).trim();
        for (String allowed : allowedContainers) {
            String normA = allowed.toUpperCase(Locale.ROOT).trim();
            if (normA.equals(norm)) return true;
            if (isEnchantingAlias(normA)  && isEnchantingAlias(norm))  return true;
            if (isSmithingAlias(normA)    && isSmithingAlias(norm))    return true;
            if (isCraftingAlias(normA)    && isCraftingAlias(norm))    return true;
        }
        return false;
    }

    private boolean isEnchantingAlias(String n) {
        return n.equals("ENCHANTING") || n.equals("ENCHANTING_TABLE") || n.equals("ENCHANTMENT_TABLE");
    }

    private boolean isSmithingAlias(String n) {
        return n.equals("SMITHING") || n.equals("SMITHING_TABLE");
    }

    private boolean isCraftingAlias(String n) {
        return n.equals("CRAFTING") || n.equals("CRAFTING_TABLE") || n.equals("WORKBENCH");
    }

    // ─── Blacklisted Worlds ──────────────────────────────────────────────────

    public List<String> getBlacklistedWorlds() {
        // A copy is returned, so callers cannot change the stored list through it.
        return blacklistedWorlds != null ? new ArrayList<>(blacklistedWorlds) : new ArrayList<>();
    }

    /**
     * Matching is exact and case-sensitive on the world name.
     */
    public boolean isWorldBlacklisted(String worldName) {
        return worldName != null && blacklistedWorlds != null
                && blacklistedWorlds.contains(worldName);
    }

    public void addBlacklistedWorld(String worldName) {
        if (blacklistedWorlds == null) blacklistedWorlds = new ArrayList<>();
        // A name already listed is skipped with no save.
        if (!blacklistedWorlds.contains(worldName)) {
            blacklistedWorlds.add(worldName);
            config.set("blacklisted-worlds", blacklistedWorlds);
            saveConfig();
        }
    }

    public void removeBlacklistedWorld(String worldName) {
        // List.remove returns true only when the name was present, so unknown names cause no save.
        if (blacklistedWorlds != null && blacklistedWorlds.remove(worldName)) {
            config.set("blacklisted-worlds", blacklistedWorlds);
            saveConfig();
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Getter
    // ═════════════════════════════════════════════════════════════════════════

    // Modus
    public PluginMode getPluginMode()       { return pluginMode; }
    public boolean isSingleMaceMode()       { return pluginMode == PluginMode.SINGLE_MACE; }
    public boolean isMultiMaceMode()        { return pluginMode == PluginMode.MULTI_MACE; }
    public boolean isUnlimitedMode()        { return pluginMode == PluginMode.UNLIMITED_NO_ENCHANT; }

    // Core
    public boolean isMaceCrafted()          { return maceCrafted; }
    public String  getMaceOwner()           { return maceOwner; }

    public UUID getMaceOwnerUUID() {
        // Empty, null and the literal text "null" all mean no owner; text that is not a valid UUID
        // also gives null.
        if (maceOwner == null || maceOwner.isEmpty() || maceOwner.equals("null")) return null;
        try { return UUID.fromString(maceOwner); }
        catch (IllegalArgumentException e) { return null; }
    }

    public boolean isAnnounceEvents()       { return announceEvents; }
    public boolean isAllowLocateForAll()    { return allowLocateForAll; }
    public boolean isColoredNameEnabled()   { return coloredName; }
    public String  getMaceNameColor()       { return maceNameColor; }
    /**
     * Returns the internal list directly, unlike getBlacklistedWorlds.
     */
    public List<String> getAllowedContainers() { return allowedContainers; }
    public String  getLanguage()            { return language; }
    public FileConfiguration getConfig()    { return config; }

    // Erweitert
    public boolean isDebugMode()            { return debugMode; }
    public int     getMaceCheckInterval()   { return maceCheckInterval; }
    public int     getDespawnGracePeriod()  { return despawnGracePeriod; }
    public boolean isLogMaceEvents()        { return logMaceEvents; }
    public boolean isBlockItemFrames()      { return blockItemFrames; }
    public boolean isBlockArmorStands()     { return blockArmorStands; }
    public boolean isEnderChestAllowed()    { return allowEnderChest; }

    // Multi-Mace
    public int getMultiMaceMaxCount()       { return multiMaceMaxCount; }

    // Custom Recipe
    public boolean             isCustomRecipeEnabled()         { return customRecipeEnabled; }
    public String              getCustomRecipeType()           { return customRecipeType; }
    public List<String>        getCustomRecipeShape()          { return customRecipeShape; }
    public Map<Character, String> getCustomRecipeIngredients() { return customRecipeIngredients; }
    public List<String>        getCustomRecipeShapelessIngredients() { return customRecipeShapelessIngredients; }
    public int                 getCustomRecipeResultAmount()   { return customRecipeResultAmount; }

    // Recipe-Befehl
    public boolean isRecipeCommandEnabled() { return recipeCommandEnabled; }

    // Enchantment-Restriktionen
    /**
     * Gibt die aktiv gültigen Enchantment-Restriktionen zurück.
     * Im Single-Mace-Modus: singleMaceEnchantRestrictions.
     * Im Multi-Mace-Modus:  multiMaceEnchantRestrictions.
     * Im Unlimited-Modus:   leere Map (keine Restriktionen).
     */
    public Map<String, EnchantRestriction> getActiveEnchantRestrictions() {
        // The returned views are read-only; unlimited mode, or any other mode, gets an empty map,
        // so no restriction applies there.
        if (pluginMode == PluginMode.SINGLE_MACE) return Collections.unmodifiableMap(singleMaceEnchantRestrictions);
        if (pluginMode == PluginMode.MULTI_MACE)  return Collections.unmodifiableMap(multiMaceEnchantRestrictions);
        return Collections.emptyMap();
    }

    /** Direkt der Single-Mace-Restriktionen-Map */
    public Map<String, EnchantRestriction> getSingleMaceEnchantRestrictions() {
        return Collections.unmodifiableMap(singleMaceEnchantRestrictions);
    }

    /** Direkt der Multi-Mace-Restriktionen-Map */
    public Map<String, EnchantRestriction> getMultiMaceEnchantRestrictions() {
        return Collections.unmodifiableMap(multiMaceEnchantRestrictions);
    }

    /**
     * Gibt die aktive Restriktion für einen bestimmten Enchantment-Key zurück.
     * Nutzt automatisch den richtigen Modus.
     */
    public EnchantRestriction getActiveEnchantRestriction(String enchantKey) {
        if (enchantKey == null) return null;
        // The key is uppercased to match how loadEnchantRestrictions stored it, e.g. "sharpness"
        // finds "SHARPNESS".
        return getActiveEnchantRestrictions().get(enchantKey.toUpperCase(Locale.ROOT));
    }

    /** Prüft ob ein Enchantment im aktuellen Modus vollständig blockiert ist */
    public boolean isEnchantBlocked(String enchantKey) {
        EnchantRestriction r = getActiveEnchantRestriction(enchantKey);
        return r != null && r.shouldBlock();
    }

    /** Gibt die Levelgrenze für ein Enchantment im aktuellen Modus zurück (-1 = keine) */
    public int getEnchantMaxLevel(String enchantKey) {
        EnchantRestriction r = getActiveEnchantRestriction(enchantKey);
        // With enabled true, disabled false and max-level 3 this returns 3; with disabled true it
        // returns -1 and isEnchantBlocked is true instead.
        if (r != null && r.shouldCap()) return r.getMaxLevel();
        return -1;
    }
}
