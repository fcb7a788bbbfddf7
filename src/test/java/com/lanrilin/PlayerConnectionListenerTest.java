/*
 * Checks how quits and joins move mace ownership. own puts a mace in slot 0 and assigns it through
 * the console's mace setowner command. give moves that same ItemStack between slot 0 of two
 * players without firing events, so only the quit and join handlers can notice the change.
 */
package com.lanrilin;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.junit.jupiter.api.*;

class PlayerConnectionListenerTest extends PluginTestBase {

    private void own(Player p) {
        p.getInventory().setItem(0, mace());
        run(server.getConsoleSender(), "mace setowner " + p.getName());
    }

    private void give(Player from, Player to) {
        to.getInventory().setItem(0, from.getInventory().getItem(0));
        from.getInventory().setItem(0, null);
    }

    @Test
    void quitHandsOverOrStoresOffline() {
        Player a = join("A", false), b = join("B", false);
        own(a);
        give(a, b);
        // When the owner quits while another online player holds the mace, ownership passes to
        // that holder with a transfer message.
        server.quit(a);
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertEquals(text("mace-transferred").replace("%player%", "B"), last(b));
        assertNotEquals("B", b.getDisplayName());
        server.quit(b);
        // A holder who quits is stored under offline_inventory by UUID, and new crafts are then
        // refused with the offline denial.
        assertEquals("true", saved().getString("offline_inventory." + b.getUniqueId()));
        Player c = join("C", false);
        fire(new CraftItemEvent(server.getRecipe(new NamespacedKey("minecraft", "mace")),
                c.openInventory(Bukkit.createInventory(null, InventoryType.WORKBENCH, "")), ClickType.LEFT, InventoryAction.PICKUP_ALL));
        assertEquals(text("craft-denied-offline"), last(c));
    }

    @Test
    void rejoinRestoresMovesOrResets() {
        Player a = join("A", false), b = join("B", false);
        own(a);
        server.quit(a);
        join("A", false);
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertNotEquals("A", a.getDisplayName());
        server.quit(a);
        // The mace moves to B while A is offline, so A's rejoin is expected to hand ownership to
        // B.
        give(a, b);
        join("A", false);
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        server.quit(b);
        // B's mace is removed while B is offline, so B's rejoin finds no mace and re-enables the
        // recipe.
        b.getInventory().setItem(0, null);
        join("B", false);
        assertEquals(text("mace-recipe-enabled"), last(b));
        assertEquals("false", saved().getString("settings.mace-crafted"));
        server.quit(b);
        own(a);
        give(a, b);
        server.quit(a);
        // B holds the mace while offline when owner A quits, so B is made owner on joining and
        // gets the transfer message.
        join("B", false);
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertEquals(text("mace-transferred").replace("%player%", "B"), last(b));
    }
}
