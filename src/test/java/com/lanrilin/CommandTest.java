/*
 * Drives /mace through the command handler as the console, operators and plain players. It checks
 * the exact reply lines, the saved config and the side effects (recipe registration, coloured
 * names, the recipe view) for each subcommand. Small helpers capture a sender's replies, turn
 * language keys into expected lines, apply settings through a reload and read the recipe view back
 * as text. Console replies are expected as uncoloured plain text, while player replies come from
 * the language file.
 */
package com.lanrilin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.junit.jupiter.api.*;

class CommandTest extends PluginTestBase {

    private CommandSender c() { return server.getConsoleSender(); }

    /**
     * Clears the sender's message list before running the command, so only this command's replies
     * are returned. It fails on any reply containing "Missing message" and returns a copy that
     * later clears cannot empty.
     */
    private List<String> said(CommandSender s, String line) {
        List<String> m = s instanceof Player p ? p.getMessages() : server.getConsoleSender().getMessages();
        m.clear();
        run(s, line);
        assertFalse(m.toString().contains("Missing message"));
        return List.copyOf(m);
    }

    /**
     * Expected lines for help and info keys: the message without the prefix, coloured the same way
     * MessageUtils.colorize does.
     */
    private List<String> raw(String... keys) {
        return Arrays.stream(keys).map(k -> ChatColor.translateAlternateColorCodes('&',
                plugin.getLanguageManager().getMessage(k))).toList();
    }

    /**
     * Writes the settings and then runs /mace reload, so values that are only read on reload, such
     * as the recipe, take effect.
     */
    private void edit(Object... kv) throws Exception {
        write(kv);
        run(c(), "mace reload");
    }

    /**
     * Lists the view's slots in order, result first, with "-" for empty slots. For example, "MACE
     * HEAVY_CORE - - BREEZE_ROD ..." means slot 1 holds the core and slot 4 holds the rod.
     */
    private String grid(Player p) {
        run(p, "mace recipe");
        assertEquals("§6Mace Recipe", p.getOpenInventory().getTitle());
        return Arrays.stream(p.getOpenInventory().getTopInventory().getContents())
                .map(i -> i == null ? "-" : i.getType().name()).collect(Collectors.joining(" "));
    }

    @Test
    void help() throws Exception {
        Player op = join("Op", true), p = join("P", false);
        // Operators get the admin lines. A plain player gets help-recipe only once the recipe
        // command is enabled, and "lanrilin" works as an alias of "mace".
        assertEquals(raw("help-header", "help-locate", "help-info", "help-reload", "help-reset", "help-status",
                "help-footer"), said(op, "mace"));
        configure("recipe-command.enabled", true);
        assertEquals(raw("help-header", "help-locate", "help-info", "help-recipe", "help-footer"),
                said(p, "lanrilin help"));
        List<String> con = said(c(), "mace help");
        assertEquals(9, con.size());
        // The console gets nine lines, and the eighth of them documents setowner.
        assertTrue(con.get(7).startsWith("/mace setowner"));
    }

    @Test
    void info() throws Exception {
        Player p = join("P", false);
        List<String> f = raw("info-header", "info-footer");
        assertEquals(List.of(f.get(0), "§eMode: §aSingle Mace", "§eMace Exists: §cNo", "§eMace Owner: §aNone",
                f.get(1)), said(p, "mace info"));
        run(c(), "mace setowner P");
        configure("settings.plugin-mode", "MULTI_MACE");
        // After an owner is set, the mode is multi and the cap line (2 here) appears. The cap line
        // carries the prefix while the other info lines do not.
        assertEquals(List.of(f.get(0), "§eMode: §aMulti Mace", "§eMace Exists: §aYes", "§eMace Owner: §aP",
                "§8[§6LanriLin§8]§r §eMace Cap: §a2", f.get(1)), said(p, "mace info"));
        // The console sees the same facts with the colours removed.
        assertTrue(said(c(), "mace info").containsAll(List.of("Mace Owner: P", "Mace Cap: 2")));
    }

    @Test
    void locate() {
        Player op = join("Op", true), a = join("A", false);
        assertEquals(List.of(text("locate-no-mace")), said(op, "mace locate"));
        a.getInventory().addItem(mace());
        run(c(), "mace setowner A");
        // The online location comes from the owner's block position.
        assertEquals(List.of(text("locate-player-online").replace("%player%", "A")
                .replace("%location%", "world (0, 64, 0)")), said(op, "mace find"));
        server.quit(a);
        // find, where and locate are all accepted. Once the owner has quit, only an offline notice
        // is given, without a location.
        assertEquals(List.of(text("locate-player-offline").replace("%player%", "A")), said(op, "mace where"));
        server.join("A");
        // Empties slot 0, which addItem filled, so no player holds a Mace and the dropped one is
        // what gets reported.
        a.getInventory().setItem(0, null);
        World w = server.getWorlds().get(0);
        Item drop = w.dropItemNaturally(new Location(w, 5, 70, 3), mace());
        assertEquals(List.of("§8[§6LanriLin§8]§r §eThe §6Mace §eis dropped at §bworld (5, 70, 3)"),
                said(op, "mace locate"));
        assertEquals(List.of("Mace is dropped at world (5, 70, 3)"), said(c(), "mace locate"));
        drop.remove();
        // With the dropped item removed, nothing is left to find.
        assertEquals(List.of(text("locate-no-mace")), said(op, "mace locate"));
    }

    @Test
    void recipeView() throws Exception {
        Player p = join("P", false);
        assertEquals(List.of("[LanriLin] /mace recipe can only be used by players."), said(c(), "mace recipe"));
        assertEquals(List.of("§cThe recipe command is currently disabled on this server."), said(p, "mace recipe"));
        edit("recipe-command.enabled", true);
        p.setPermission("lanrilin.recipe", false);
        assertEquals(List.of(text("no-permission")), said(p, "mace recipe"));
        p.setPermission("lanrilin.recipe", true);
        // The vanilla recipe view puts the heavy core in slot 1 and the breeze rod in slot 4.
        assertEquals("MACE HEAVY_CORE - - BREEZE_ROD - - - - -", grid(p));
        InventoryClickEvent click = new InventoryClickEvent(p.getOpenInventory(), 0, ClickType.SHIFT_LEFT,
                InventoryAction.MOVE_TO_OTHER_INVENTORY);
        fire(click);
        // Shift-clicking the result slot is cancelled, so the view gives nothing away.
        assertTrue(click.isCancelled());
        edit("custom-recipe.enabled", true, "custom-recipe.ingredients.H", "diamond");
        // Replacing ingredient H with diamond moves the shown shape one column to the right, into
        // slots 2 and 5. This shows the custom recipe replaced the vanilla one.
        assertEquals("MACE - DIAMOND - - BREEZE_ROD - - - -", grid(p));
        edit("custom-recipe.type", "SHAPELESS");
        // A shapeless recipe fills slots 1 and 2 in ingredient order, with the shape ignored.
        assertEquals("MACE HEAVY_CORE BREEZE_ROD - - - - - - -", grid(p));
    }

    @Test
    void reload() throws Exception {
        Player op = join("Op", true);
        Path en = plugin.getDataFolder().toPath().resolve("lang/en_US.yml");
        // Edits the language file on disk to prove that reload rereads it and does not reuse the
        // text loaded at startup.
        Files.writeString(en, Files.readString(en).replace("Configuration reloaded successfully!", "Neu"));
        write("custom-recipe.enabled", true, "settings.plugin-mode", "MULTI_MACE");
        assertEquals(List.of("§8[§6LanriLin§8]§r §aNeu"), said(op, "mace reload"));
        // The custom recipe replaces the vanilla key, which is removed, and it is registered as
        // lanrilin:lanrilin_mace.
        assertNull(server.getRecipe(new NamespacedKey("minecraft", "mace")));
        assertNotNull(server.getRecipe(new NamespacedKey("lanrilin", "lanrilin_mace")));
        assertTrue(said(op, "mace status").contains("§ePlugin Mode: §aMULTI_MACE"));
        assertEquals(List.of("LanriLin configuration reloaded."), said(c(), "mace reload"));
    }

    @Test
    void reset() {
        Player op = join("Op", true), a = join("A", false);
        run(c(), "mace setowner A");
        // The owner's name is shown in red followed by a reset code.
        assertEquals("§cA§r", a.getDisplayName());
        assertEquals(List.of(text("reset-success")), said(op, "mace reset"));
        assertEquals("A", a.getDisplayName());
        // A default of true makes this pass only if the key was actually written as false.
        assertFalse(saved().getBoolean("settings.mace-crafted", true));
        assertNull(saved().getString("settings.mace-owner"));
    }

    @Test
    void status() throws Exception {
        String s = "single-mace-enchant-restrictions.";
        configure(s + "DENSITY.enabled", true, s + "DENSITY.disabled", true, s + "BREACH.enabled", true,
                s + "BREACH.max-level", 2, "multi-mace-enchant-restrictions.SMITE.enabled", true);
        List<String> st = said(join("Op", true), "mace status");
        assertTrue(st.containsAll(List.of("§ePlugin Mode: §aSINGLE_MACE", "§eMace Crafted: §afalse",
                "  §7DENSITY: §4BLOCKED", "  §7BREACH: §eCapped at §a2")));
        // SMITE belongs to the multi-mace restrictions and MENDING was never configured. In
        // single-mace mode neither may be listed.
        assertFalse(st.toString().matches(".*(SMITE|MENDING).*"));
    }

    @Test
    void setOwner() {
        Player a = join("A", false);
        assertEquals(List.of("§cUsage: /mace setowner <player>"), said(c(), "mace setowner"));
        assertEquals(List.of("§cPlayer not found: Bob"), said(c(), "mace setowner Bob"));
        // The lower-case name still resolves to A. The warning repeats the name as typed, and the
        // confirmation uses the real name.
        assertEquals(List.of("§cWarning: a does not have a Mace in their inventory!", "§aMace owner set to A"),
                said(c(), "mace setowner a"));
        // A default of false makes this pass only if setowner stored true.
        assertTrue(saved().getBoolean("settings.mace-crafted", false));
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertEquals("§cA§r", a.getDisplayName());
    }

    @Test
    void forceReset() {
        Player a = join("A", false);
        a.getInventory().addItem(mace());
        run(c(), "mace setowner A");
        server.quit(a);
        // The owner quitting while holding the Mace leaves an offline_inventory entry, which
        // forcereset must remove along with the other state.
        assertNotNull(saved().get("offline_inventory"));
        assertEquals(List.of("§aForce reset complete. All mace state cleared."), said(c(), "mace forcereset"));
        assertNull(saved().get("offline_inventory"));
        assertFalse(saved().getBoolean("settings.mace-crafted", true));
    }

    @Test
    void unknownSubcommand() {
        assertEquals(List.of(text("unknown-command")), said(join("P", false), "mace dance"));
        assertEquals(List.of("Unknown subcommand. Use /mace help"), said(c(), "mace dance"));
    }

    @Test
    void tabCompletion() throws Exception {
        Player p = join("Alice", false), op = join("Bob", true);
        PluginCommand m = server.getPluginCommand("mace");
        // A plain player is offered only the public subcommands.
        assertEquals(List.of("help", "info", "locate"), m.tabComplete(p, "mace", new String[] {""}));
        // Prefix matching ignores case, and operators also get the admin subcommands.
        assertEquals(List.of("reload", "reset"), m.tabComplete(op, "mace", new String[] {"RE"}));
        assertEquals(List.of("forcereset"), m.tabComplete(c(), "mace", new String[] {"f"}));
        configure("recipe-command.enabled", true);
        assertEquals(List.of("recipe"), m.tabComplete(p, "mace", new String[] {"re"}));
        // After setowner, the second argument completes online player names by case-insensitive
        // prefix.
        assertEquals(List.of("Alice"), m.tabComplete(op, "mace", new String[] {"setowner", "al"}));
    }

    @Test
    void permissionNodes() throws Exception {
        Player p = join("P", false);
        // Every admin subcommand refuses a plain player.
        for (String s : List.of("reload", "reset", "status", "setowner P", "forcereset"))
            assertEquals(List.of(text("no-permission")), said(p, "mace " + s));
        // The refused setowner must have stored nothing.
        assertFalse(saved().getBoolean("settings.mace-crafted", false));
        assertEquals(List.of(text("locate-no-permission")), said(p, "mace locate"));
        p.setPermission("lanrilin.locate", true);
        assertEquals(List.of(text("locate-no-mace")), said(p, "mace locate"));
        p.setPermission("lanrilin.locate", false);
        // allow-locate-for-all lets locate through without lanrilin.locate.
        configure("settings.allow-locate-for-all", true, "recipe-command.enabled", true);
        assertEquals(List.of(text("locate-no-mace")), said(p, "mace locate"));
        p.setPermission("lanrilin.info", false);
        assertEquals(List.of(text("no-permission")), said(p, "mace info"));
        p.setPermission("lanrilin.admin", true);
        p.setPermission("lanrilin.recipe", false);
        // lanrilin.admin restores info (five lines) and opens the recipe view even though
        // lanrilin.recipe is set to false.
        assertEquals(5, said(p, "mace info").size());
        assertEquals("MACE HEAVY_CORE - - BREEZE_ROD - - - - -", grid(p));
        configure("settings.allow-locate-for-all", false);
        // The admin node also covers locate once allow-locate-for-all is off again, and it allows
        // reset.
        assertEquals(List.of(text("locate-no-mace")), said(p, "mace locate"));
        assertEquals(List.of(text("reset-success")), said(p, "mace reset"));
    }
}
