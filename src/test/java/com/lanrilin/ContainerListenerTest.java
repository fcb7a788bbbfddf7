/*
 * Checks that in single-mace mode a player carrying the Mace cannot open forbidden storage blocks
 * or move the Mace into containers, frames or armour stands. It also checks that hoppers and
 * crafters cannot take or make another one, and that closing a container returns a Mace left
 * inside it. Each case fires a hand-built event and reads the cancelled flag, the player's last
 * message or the inventory afterwards. Later tests show that the ender-chest and
 * allowed-containers settings, a blacklisted world, and the other plugin modes lift these rules.
 */
package com.lanrilin;

import static org.bukkit.event.inventory.ClickType.*;
import static org.bukkit.event.inventory.InventoryAction.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

class ContainerListenerTest extends PluginTestBase {

    /**
     * True when the right-click on a block of this material was left uncancelled, meaning the
     * block may be opened.
     */
    private boolean opens(Player p, Material m) {
        var e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, new Block(p.getWorld(), m), EquipmentSlot.HAND);
        fire(e);
        return !e.isCancelled();
    }

    /**
     * Opens a fresh inventory of the given type, with a Mace on the cursor, so that every click or
     * drag tried in it carries the Mace.
     */
    private InventoryView open(Player p, InventoryType t) {
        InventoryView v = p.openInventory(Bukkit.createInventory(null, t, "t"));
        v.setCursor(mace());
        return v;
    }

    private boolean click(InventoryView v, int raw, ClickType c, InventoryAction a, int key) {
        var e = new InventoryClickEvent(v, raw, c, a, key);
        fire(e);
        return e.isCancelled();
    }

    /**
     * Places the cursor Mace into raw slot 1, which lies in the top inventory, and reports whether
     * that was refused.
     */
    private boolean denied(Player p, InventoryType t) {
        return click(open(p, t), 1, LEFT, PLACE_ALL, -1);
    }

    /**
     * Leaves a Mace in top slot 1 and fires the close event. The returned top inventory shows
     * whether the Mace was taken back out.
     */
    private Inventory close(Player p, InventoryType t) {
        InventoryView v = open(p, t);
        v.getTopInventory().setItem(1, mace());
        fire(new InventoryCloseEvent(v));
        return v.getTopInventory();
    }

    @Test
    void forbiddenBlockRefusesMaceCarrier() {
        Player p = join("A", false);
        assertTrue(opens(p, Material.CHEST));
        p.getInventory().setItem(20, mace());
        // Slot 20 lies in the main inventory, away from the hands, and carrying the Mace there is
        // still enough to refuse the chest.
        assertFalse(opens(p, Material.CHEST));
        assertEquals(text("container-denied"), last(p));
        assertTrue(opens(p, Material.CRAFTING_TABLE));
    }

    @Test
    void maceCannotEnterChest() {
        Player p = join("A", false);
        p.getInventory().setItemInMainHand(mace());
        InventoryView v = open(p, InventoryType.CHEST);
        // A chest view has 27 top slots, so raw slot 27 is the first player slot. Shift-clicking
        // from it would move the Mace into the chest.
        assertTrue(click(v, 27, SHIFT_LEFT, MOVE_TO_OTHER_INVENTORY, -1));
        assertTrue(click(v, 0, NUMBER_KEY, HOTBAR_SWAP, 0));
        p.getInventory().setItemInOffHand(mace());
        assertTrue(click(v, 0, SWAP_OFFHAND, HOTBAR_SWAP, -1));
        assertTrue(click(v, 0, LEFT, PLACE_ALL, -1));
        // Raw slot 30 is a player slot, yet the bundle action there is still refused.
        assertTrue(click(v, 30, RIGHT, PLACE_ALL_INTO_BUNDLE, -1));
        // The drag touches top slot 0 as well as player slot 30, so the whole drag is refused.
        var d = new InventoryDragEvent(v, mace(), Set.of(0, 30));
        fire(d);
        assertTrue(d.isCancelled());
        // Each of the five refused clicks and the refused drag sent one denial message.
        assertEquals(6, p.getMessages().size());
        assertEquals(text("container-denied"), last(p));
        // Moves that stay entirely within the player's own slots are left alone.
        assertFalse(click(v, 30, LEFT, PLACE_ALL, -1));
        fire(d = new InventoryDragEvent(v, mace(), Set.of(30, 31)));
        assertFalse(d.isCancelled());
        assertFalse(denied(p, InventoryType.ANVIL));
        p.closeInventory();
        // Once the chest is closed, shift-clicking in the player's own view is not blocked.
        assertFalse(click(p.getOpenInventory(), 5, SHIFT_LEFT, MOVE_TO_OTHER_INVENTORY, -1));
    }

    @Test
    void hoppersCannotMoveMace() {
        Inventory h = Bukkit.createInventory(null, InventoryType.HOPPER, "h");
        var m = new InventoryMoveItemEvent(Bukkit.createInventory(null, InventoryType.DROPPER, "d"), mace(), h);
        fire(m);
        // Both routes for automation, moving between inventories and picking up a dropped item,
        // are refused for a Mace, while other items pass.
        assertTrue(m.isCancelled());
        World w = server.getWorlds().get(0);
        var e = new InventoryPickupItemEvent(h, w.dropItemNaturally(new Location(w, 0, 0, 0), mace()));
        fire(e);
        assertTrue(e.isCancelled());
        m = new InventoryMoveItemEvent(h, new ItemStack(Material.STONE), h);
        fire(m);
        assertFalse(m.isCancelled());
    }

    @Test
    void closingGivesMaceBack() {
        Player p = join("A", false);
        assertNull(close(p, InventoryType.CHEST).getItem(1));
        // The Mace comes back into the player's first free slot, slot 0.
        assertEquals(Material.MACE, p.getInventory().getItem(0).getType());
        assertEquals(text("container-denied"), last(p));
        // Fills every other player slot, so the next returned Mace has no room left in the
        // inventory.
        for (int i = 1; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Material.STONE));
        assertNull(close(p, InventoryType.CRAFTER).getItem(1));
        // With no room left, the returned Mace ends up as an entity in the world.
        assertEquals(1, p.getWorld().getEntities().size());
    }

    @Test
    void framesAndStandsRefuseMace() throws Exception {
        Player p = join("A", false);
        p.getInventory().setItemInOffHand(mace());
        var f = new PlayerInteractEntityEvent(p, new ItemFrame(p.getLocation()));
        var s = new PlayerArmorStandManipulateEvent(p, mace());
        fire(f);
        assertEquals(text("itemframe-denied"), last(p));
        fire(s);
        assertEquals(text("armorstand-denied"), last(p));
        // Only the Mace in the off hand is present, yet both the frame and the stand refuse it.
        assertTrue(f.isCancelled() && s.isCancelled());
        configure("advanced.block-item-frames", false, "advanced.block-armor-stands", false);
        f = new PlayerInteractEntityEvent(p, new ItemFrame(p.getLocation()));
        s = new PlayerArmorStandManipulateEvent(p, mace());
        fire(f);
        fire(s);
        // The advanced.block-item-frames and advanced.block-armor-stands settings switch these
        // checks off.
        assertFalse(f.isCancelled() || s.isCancelled());
    }

    @Test
    void crafterStopsOnceMaceExists() {
        World w = server.getWorlds().get(0);
        Block c = new Block(w, Material.CRAFTER);
        var e = new CrafterCraftEvent(c, mace());
        fire(e);
        // A crafter may make the Mace while none is known.
        assertFalse(e.isCancelled());
        fire(new EntityPickupItemEvent(join("A", false), w.dropItemNaturally(new Location(w, 0, 64, 0), mace())));
        fire(e = new CrafterCraftEvent(c, mace()));
        // Once a player has picked a Mace up, the crafter's next craft is refused.
        assertTrue(e.isCancelled());
    }

    @Test
    void enderChestFollowsItsSetting() throws Exception {
        Player p = join("A", false);
        p.getInventory().addItem(mace());
        assertFalse(opens(p, Material.ENDER_CHEST));
        assertTrue(denied(p, InventoryType.ENDER_CHEST));
        // A shulker box is refused like any other storage block.
        assertFalse(opens(p, Material.LIME_SHULKER_BOX));
        configure("advanced.allow-ender-chest", true);
        assertTrue(opens(p, Material.ENDER_CHEST));
        assertFalse(denied(p, InventoryType.ENDER_CHEST));
        // With the ender chest allowed, a Mace left inside it stays there on close.
        assertNotNull(close(p, InventoryType.ENDER_CHEST).getItem(1));
    }

    @Test
    void allowedContainersAndAliases() throws Exception {
        Player p = join("A", false);
        p.getInventory().addItem(mace());
        assertTrue(denied(p, InventoryType.WORKBENCH));
        configure("settings.allowed-containers", List.of("BARREL", "CRAFTING_TABLE", "SHULKER_BOX", "CRAFTER"));
        assertTrue(opens(p, Material.BARREL));
        assertFalse(opens(p, Material.CHEST));
        // The name CRAFTING_TABLE in allowed-containers also admits the workbench view.
        assertFalse(denied(p, InventoryType.WORKBENCH));
        assertFalse(denied(p, InventoryType.BARREL));
        // CRAFTER and SHULKER_BOX are expected to keep refusing the Mace even though both are
        // listed.
        assertTrue(denied(p, InventoryType.CRAFTER));
        assertNull(close(p, InventoryType.SHULKER_BOX).getItem(1));
    }

    @Test
    void blacklistedWorldAndOtherModesLeaveContainersAlone() throws Exception {
        Player p = join("A", false);
        p.getInventory().addItem(mace());
        // Asserts that opening, placing and closing all leave the Mace where it is put.
        Runnable free = () -> {
            assertTrue(opens(p, Material.CHEST));
            assertFalse(denied(p, InventoryType.CHEST));
            assertNotNull(close(p, InventoryType.CHEST).getItem(1));
        };
        Location home = p.getLocation();
        configure("blacklisted-worlds", List.of("end"));
        p.teleport(new Location(server.addWorld("end"), 0, 64, 0));
        free.run();
        p.teleport(home);
        configure("settings.plugin-mode", "MULTI_MACE");
        free.run();
        configure("settings.plugin-mode", "OFF");
        free.run();
    }
}
