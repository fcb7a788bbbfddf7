package com.lanrilin.utils;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.managers.LanguageManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Sends the language file's messages, coloured, to players and the server, and colours the
 * name of the Mace owner.
 */
public class MessageUtils {

    private final ConfigManager configManager;
    private final LanguageManager languageManager;

    public MessageUtils(LanriLin plugin) {
        this.configManager = plugin.getConfigManager();
        this.languageManager = plugin.getLanguageManager();
    }

    /**
     * Turns &amp; colour codes into the server's colour codes.
     */
    public String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    // ── Player messages ──────────────────────────────────────────────────────

    public void sendMessage(Player player, String key) {
        player.sendMessage(colorize(languageManager.getMessageWithPrefix(key)));
    }

    public void sendMessage(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(colorize(languageManager.getMessageWithPrefix(key, placeholders)));
    }

    /** Like sendMessage, without the prefix (help and info lines). */
    public void sendRawMessage(Player player, String key) {
        player.sendMessage(colorize(languageManager.getMessage(key)));
    }

    public void sendRawMessage(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(colorize(languageManager.getMessage(key, placeholders)));
    }

    /**
     * Builds a placeholder map from pairs, e.g. placeholders("%player%", "Steve"), kept in the
     * order given.
     */
    public Map<String, String> placeholders(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public String formatBoolean(boolean value) {
        return colorize(value ? "&aYes" : "&cNo");
    }

    // ── Broadcasts ───────────────────────────────────────────────────────────

    /**
     * Sends the prefixed message to every player and the console, only while
     * settings.announce-mace-events is on.
     */
    public void broadcast(String key) {
        broadcast(key, Map.of());
    }

    public void broadcast(String key, Map<String, String> placeholders) {
        if (!configManager.isAnnounceEvents()) return;
        Bukkit.broadcastMessage(colorize(languageManager.getMessageWithPrefix(key, placeholders)));
    }

    // ── Coloured names ───────────────────────────────────────────────────────

    /**
     * Shows the player's display and list name in settings.mace-name-color. A value that names no
     * colour falls back to red, the setting's default.
     */
    public void applyColoredName(Player player) {
        ChatColor color;
        try {
            color = ChatColor.valueOf(configManager.getMaceNameColor().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException e) {
            color = ChatColor.RED;
        }
        String name = color + player.getName() + ChatColor.RESET;
        player.setDisplayName(name);
        player.setPlayerListName(name);
    }

    public void removeColoredName(Player player) {
        player.setDisplayName(player.getName());
        player.setPlayerListName(player.getName());
    }
}
