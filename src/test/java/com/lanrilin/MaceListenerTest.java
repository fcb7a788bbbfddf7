/*
 * Covers the crafting limits and the ownership tracking for maces. bench opens a workbench with a
 * mace result, a stack of two heavy cores and a breeze rod. craft fires a craft event on that
 * bench and adds a mace by hand only after an allowed plain click. Tests then read the cancelled
 * state, chat messages, red display names and the owner UUID saved in config.yml.
 */
package com.lanrilin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

class MaceListenerTest extends PluginTestBase {

    private InventoryView bench(Player p) {
        CraftingInventory w = (CraftingInventory) Bukkit.createInventory(null, InventoryType.WORKBENCH, "w");
        w.setResult(mace());
        // Two heavy cores in the first slot let the shift-click test see that exactly one is used:
        // 2 becomes 1 and the rod slot empties.
        w.setMatrix(new ItemStack[] {new ItemStack(Material.HEAVY_CORE, 2), new ItemStack(Material.BREEZE_ROD)});
        return p.openInventory(w);
    }

    private CraftItemEvent craft(Player p, boolean shift) {
        CraftItemEvent e = new CraftItemEvent(server.getRecipe(new NamespacedKey("minecraft", "mace")), bench(p),
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL);
        fire(e);
        // Shift crafting is expected to be cancelled while the plug-in places one mace itself, so
        // nothing is added by hand for it.
        if (!e.isCancelled() && !shift) p.getInventory().addItem(mace());
        return e;
    }

    private String cap(String key, int count, int max) {
        // Fills %player% with A and the two numbers, for example cap("craft-denied-cap", 2, 2) for
        // a third craft under a cap of 2.
        return text(key).replace("%player%", "A").replace("%count%", "" + count).replace("%max%", "" + max);
    }

    @Test
    void secondCraftIsDenied() {
        Player a = join("A", false), b = join("B", false);
        assertFalse(craft(a, false).isCancelled());
        // Other online players get the crafted broadcast, and the crafter's name turns red, with a
        // reset code after it.
        assertEquals(text("mace-crafted").replace("%player%", "A"), last(b));
        assertEquals(ChatColor.RED + "A" + ChatColor.RESET, a.getDisplayName());
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        InventoryView v = bench(b);
        // While A's mace exists, preparing a craft for B empties the workbench result slot.
        fire(new PrepareItemCraftEvent(v));
        assertNull(v.getTopInventory().getItem(0));
        assertTrue(craft(b, false).isCancelled());
        assertEquals(text("craft-denied-exists"), last(b));
        // Once the owner goes offline, the denial changes to the craft-denied-offline message.
        server.quit(a);
        assertTrue(craft(b, false).isCancelled());
        assertEquals(text("craft-denied-offline"), last(b));
    }

    @Test
    void multiModeStopsAtCap() throws Exception {
        configure("settings.plugin-mode", "MULTI_MACE");
        Player a = join("A", false);
        craft(a, false);
        // Only the mode is configured here, and %max% is expected to read 2.
        assertEquals(cap("mace-crafted-multi", 1, 2), last(a));
        craft(a, false);
        assertEquals(cap("mace-crafted-multi", 2, 2), last(a));
        assertTrue(craft(a, false).isCancelled());
        assertEquals(cap("craft-denied-cap", 2, 2), last(a));
    }

    @Test
    void shiftClickGivesOneMace() {
        Player a = join("A", false);
        CraftItemEvent e = craft(a, true);
        assertTrue(e.isCancelled());
        assertEquals(1, a.getInventory().getItem(0).getAmount());
        assertEquals(Material.MACE, a.getInventory().getItem(0).getType());
        assertNull(a.getInventory().getItem(1));
        assertEquals(1, e.getInventory().getMatrix()[0].getAmount());
        assertNull(e.getInventory().getMatrix()[1]);
        assertEquals(text("mace-crafted").replace("%player%", "A"), last(a));
    }

    @Test
    void ownershipFollowsTheMace() {
        Player a = join("A", false), b = join("B", false), c = join("C", false);
        craft(a, false);
        // The item entity reuses the ItemStack from slot 0 and the slot is then cleared, so after
        // the pickup A no longer holds a mace.
        Item it = a.getWorld().dropItemNaturally(a.getLocation(), a.getInventory().getItem(0));
        a.getInventory().setItem(0, null);
        fire(new EntityPickupItemEvent(b, it));
        assertEquals(text("mace-transferred").replace("%player%", "B"), last(c));
        assertEquals("A", a.getDisplayName());
        assertEquals(ChatColor.RED + "B" + ChatColor.RESET, b.getDisplayName());
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        c.getInventory().addItem(mace());
        // The click does not move ownership at once; on the next tick the owner becomes C and B's
        // name loses its colour.
        fire(new InventoryClickEvent(c.getOpenInventory(), 9, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        server.tick(1);
        assertEquals(c.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertEquals("B", b.getDisplayName());
        assertEquals(ChatColor.RED + "C" + ChatColor.RESET, c.getDisplayName());
    }

    @Test
    void capCountsOfflineStacksAndDrops() throws Exception {
        Player b = join("B", false);
        // B goes offline still holding this mace, and it keeps counting toward the cap.
        b.getInventory().addItem(mace());
        server.quit(b);
        configure("settings.plugin-mode", "MULTI_MACE", "settings.multi-mace.max-mace-count", 4);
        Player a = join("A", false);
        a.getInventory().addItem(new ItemStack(Material.MACE, 2));
        // The offline mace, the stack of 2 and this dropped item count as 4, which meets the cap
        // of 4. Removing the drop leaves 3, so one more craft is allowed and reported as 4 of 4.
        Item d = a.getWorld().dropItemNaturally(a.getLocation(), mace());
        InventoryView v = bench(a);
        fire(new PrepareItemCraftEvent(v));
        assertNull(v.getTopInventory().getItem(0));
        assertTrue(craft(a, false).isCancelled());
        assertEquals(cap("craft-denied-cap", 4, 4), last(a));
        d.remove();
        assertFalse(craft(a, false).isCancelled());
        assertEquals(cap("mace-crafted-multi", 4, 4), last(a));
    }

    @Test
    void blacklistedWorldAndOffModeSkipLimit() throws Exception {
        Player a = join("A", false), b = join("B", false);
        craft(a, false);
        configure("blacklisted-worlds", List.of("nether"));
        // In a blacklisted world B may craft even though A already owns the single mace.
        b.teleport(new Location(server.addWorld("nether"), 0, 64, 0));
        assertFalse(craft(b, false).isCancelled());
        b.teleport(a.getLocation());
        configure("settings.plugin-mode", "OFF");
        // In OFF mode the craft goes through silently: B's message count must not change, and A
        // stays the owner.
        int n = b.getMessages().size();
        assertFalse(craft(b, false).isCancelled());
        assertEquals(n, b.getMessages().size());
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
    }
}
