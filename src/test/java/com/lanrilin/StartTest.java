/*
 * Checks what the plug-in does when it starts. It covers the files written on enable, state that
 * survives a restart, the holder scan on enable and the periodic check. It also covers language
 * choice and fallback, and how odd config values are clamped or given defaults. console clears the
 * console's messages before running a command, so the list it returns holds only that command's
 * output.
 */
package com.lanrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrilin.managers.ConfigManager;
import java.nio.file.*;
import java.util.List;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTestBase {

    private List<String> console(String line) {
        server.getConsoleSender().getMessages().clear();
        run(server.getConsoleSender(), line);
        return server.getConsoleSender().getMessages();
    }

    private Recipe custom() {
        return server.getRecipe(new NamespacedKey("lanrilin", "lanrilin_mace"));
    }

    @Test
    void enableWritesFilesAndStateSurvivesRestart() throws Exception {
        Path dir = plugin.getDataFolder().toPath();
        // config.yml must match the built resource exactly, and 13 language files are expected in
        // lang.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(dir.resolve("config.yml")));
        assertEquals(13, dir.resolve("lang").toFile().list().length);
        Player a = join("A", false);
        a.getInventory().addItem(mace());
        // Uses the lanrilin command name; the status check later goes through mace.
        run(server.getConsoleSender(), "lanrilin setowner A");
        server.quit(a);
        // After A quits and the server restarts, the crafted flag, the owner and the offline
        // holder are read back from disk, all pointing at A.
        restart();
        String id = a.getUniqueId().toString();
        assertTrue(console("mace status").containsAll(List.of("§eMace Crafted: §atrue", "§eMace Owner UUID: §a" + id,
                "§eOffline Holder: §a" + id)));
    }

    @Test
    void enableScansHoldersAndSchedulesCheck() throws Exception {
        configure("advanced.mace-check-interval", 100);
        Player a = join("A", false), b = join("B", false);
        a.getInventory().addItem(mace());
        server.getPluginManager().disablePlugin(plugin);
        // Re-enabling the same plug-in scans online inventories and finds A's mace, before any
        // periodic check runs.
        server.getPluginManager().enablePlugin(plugin);
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        a.getInventory().setItem(0, null);
        b.getInventory().addItem(mace());
        // With an interval of 100, A is still owner at tick 99, and the check at tick 100 finds B.
        server.tick(99);
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        server.tick(1);
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
    }

    @Test
    void languageChoiceFallbackPrefixPlaceholders() throws Exception {
        Path lang = plugin.getDataFolder().toPath().resolve("lang");
        // A partial de_DE file gives only a prefix and one message.
        Files.writeString(lang.resolve("de_DE.yml"),
                "prefix: '&7[M] '\nmessages:\n  locate-player-online: '%player% ist bei %location%'\n");
        // The en_US file on disk is edited so that the later "is with" wording proves an unknown
        // language falls back to that file, prefix included.
        Files.writeString(lang.resolve("en_US.yml"), Files.readString(lang.resolve("en_US.yml")).replace("held by", "with"));
        configure("language", "de_DE");
        restart();
        Player op = join("Op", true);
        op.getInventory().addItem(mace());
        run(server.getConsoleSender(), "mace setowner Op");
        run(op, "mace locate");
        // %player% and %location% are filled in, and the location is written as the world name
        // with block coordinates.
        assertEquals("§7[M] Op ist bei world (0, 64, 0)", last(op));
        configure("language", "xx_XX");
        run(op, "mace locate");
        assertEquals("§8[§6LanriLin§8]§r §eThe §6Mace §eis with §aOp §eat §bworld (0, 64, 0)", last(op));
    }

    @Test
    void configModeCapAndRecipeFallbacks() throws Exception {
        // A lower-case mode name is accepted, a cap of -3 becomes 1, the unknown type round falls
        // back to shaped, and an amount of 100 is cut to 64.
        configure("settings.plugin-mode", "multi_mace", "settings.multi-mace.max-mace-count", -3,
                "custom-recipe.enabled", true, "custom-recipe.type", "round", "custom-recipe.result-amount", 100);
        assertTrue(console("mace info").containsAll(List.of("Mode: Multi Mace", "Mace Cap: 1")));
        assertInstanceOf(ShapedRecipe.class, custom());
        assertEquals(64, custom().getResult().getAmount());
        // An unknown mode gives Single Mace, the type is trimmed and matched regardless of case,
        // and an amount of 0 becomes 1.
        configure("settings.plugin-mode", "chaos", "custom-recipe.type", " shapeless ", "custom-recipe.result-amount", 0);
        assertTrue(console("mace info").contains("Mode: Single Mace"));
        assertInstanceOf(ShapelessRecipe.class, custom());
        assertEquals(1, custom().getResult().getAmount());
    }

    @Test
    void configContainerAliases() throws Exception {
        // Names accept aliases: enchanting_table covers ENCHANTING and enchantment_table, Smithing
        // covers SMITHING_TABLE, and CRAFTING_TABLE covers WORKBENCH and CRAFTING. Unlisted types
        // and null are refused.
        configure("settings.allowed-containers", List.of("enchanting_table", "Smithing", "CRAFTING_TABLE", "barrel"));
        ConfigManager m = plugin.getConfigManager();
        for (String t : List.of("ENCHANTING", "enchantment_table", "SMITHING_TABLE", "WORKBENCH", "CRAFTING", "BARREL"))
            assertTrue(m.isContainerAllowed(t), t);
        for (String t : List.of("ANVIL", "CHEST", "GRINDSTONE")) assertFalse(m.isContainerAllowed(t), t);
        assertFalse(m.isContainerAllowed(null));
        // m was fetched before this reload and is expected to see the empty list, which lets any
        // container through.
        configure("settings.allowed-containers", List.of());
        assertTrue(m.isContainerAllowed("anvil") && m.isContainerAllowed("SMITHING") && m.isContainerAllowed("GRINDSTONE"));
    }
}
