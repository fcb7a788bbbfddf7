/*
 * Checks the plug-in's limits on mace enchantments at the enchanting table, the anvil and the
 * smithing table. rules writes one config section, for single or multi mode, then joins the player
 * p that every helper uses. That section has DENSITY both enabled and disabled, BREACH enabled
 * with a maximum level of 2, and SMITE only disabled. Each helper fires the matching event on a
 * fresh mace and returns what the plug-in left behind. Tests compare cancellation, capped level
 * maps, the anvil result slot and the last chat message.
 */
package com.lanrilin;

import static org.bukkit.enchantments.Enchantment.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.bukkit.*;
import org.bukkit.enchantments.*;
import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.*;

class EnchantListenerTest extends PluginTestBase {

    private Player p;

    private void rules(String s) throws Exception {
        configure(s + ".DENSITY.enabled", true, s + ".DENSITY.disabled", true,
                s + ".BREACH.enabled", true, s + ".BREACH.max-level", 2, s + ".SMITE.disabled", true);
        // p is set only here, so a test that skips rules must join p itself before using the
        // helpers.
        p = join("P", false);
    }

    private EnchantItemEvent table(Map<Enchantment, Integer> add) {
        // Map.of is immutable, so the levels are copied into a HashMap; the listener is expected
        // to lower BREACH inside this map.
        EnchantItemEvent e = new EnchantItemEvent(p, mace(), new HashMap<>(add));
        fire(e);
        return e;
    }

    private String anvil(ItemStack second, ItemStack result) {
        AnvilInventory a = (AnvilInventory) Bukkit.createInventory(null, InventoryType.ANVIL, "");
        InventoryView v = p.openInventory(a);
        a.setItem(0, mace());
        a.setItem(1, second);
        a.setItem(2, result);
        fire(new PrepareAnvilEvent(v));
        // Records whether preparation kept the result in slot 2, then puts the result back so the
        // click handler is checked on its own.
        boolean kept = a.getItem(2) != null;
        a.setItem(2, result);
        InventoryClickEvent c = new InventoryClickEvent(v, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        fire(c);
        // For example, a DENSITY book gives "false" followed by the enchant-denied-anvil message,
        // and an allowed BREACH 2 book gives just "true".
        return kept + (c.isCancelled() ? last(p) : "");
    }

    private static ItemStack book(Enchantment e, int l) {
        ItemStack b = new ItemStack(Material.ENCHANTED_BOOK);
        ((EnchantmentStorageMeta) b.getItemMeta()).addStoredEnchant(e, l, true);
        return b;
    }

    private static ItemStack mace(Enchantment e, int l) {
        ItemStack m = mace();
        // Unsafe enchanting sets the given level without the usual level checks.
        m.addUnsafeEnchantment(e, l);
        return m;
    }

    @Test
    void tableBlocksAndCaps() throws Exception {
        rules("single-mace-enchant-restrictions");
        // DENSITY, which is enabled in the rules, cancels the whole table enchant and sends the
        // table denial.
        assertTrue(table(Map.of(SMITE, 1, DENSITY, 1)).isCancelled());
        assertEquals(text("enchant-denied-table"), last(p));
        // BREACH 4 is cut to the maximum of 2. SMITE, which is disabled but has no enabled flag,
        // keeps level 9, and WIND_BURST, which has no rule, keeps 5.
        EnchantItemEvent e = table(Map.of(BREACH, 4, SMITE, 9, WIND_BURST, 5));
        assertFalse(e.isCancelled());
        assertEquals(Map.of(BREACH, 2, SMITE, 9, WIND_BURST, 5), e.getEnchantsToAdd());
        // The offer object is changed in place during preparation, from level 4 to 2.
        EnchantmentOffer o = new EnchantmentOffer(BREACH, 4, 9);
        fire(new PrepareItemEnchantEvent(p, mace(), o, null, null));
        assertEquals(2, o.getEnchantmentLevel());
    }

    @Test
    void modeChoosesSection() throws Exception {
        rules("multi-mace-enchant-restrictions");
        // Under the starting mode the multi-mace section is not applied, so DENSITY passes; after
        // the switch to MULTI_MACE the same enchant is cancelled.
        assertFalse(table(Map.of(DENSITY, 1)).isCancelled());
        configure("settings.plugin-mode", "MULTI_MACE");
        assertTrue(table(Map.of(DENSITY, 1)).isCancelled());
        // UNLIMITED_NO_ENCHANT refuses any table enchant, SMITE included, and also cancels the
        // offer preparation.
        configure("settings.plugin-mode", "UNLIMITED_NO_ENCHANT");
        assertTrue(table(Map.of(SMITE, 1)).isCancelled());
        PrepareItemEnchantEvent e = new PrepareItemEnchantEvent(p, mace(), new EnchantmentOffer(SMITE, 1, 1));
        fire(e);
        assertTrue(e.isCancelled());
    }

    @Test
    void anvilRefusesBlockedAndOverLevelBooks() throws Exception {
        rules("single-mace-enchant-restrictions");
        // Both a blocked book and a book above the level cap clear the result slot and cancel the
        // take click, each with its own message.
        assertEquals("false" + text("enchant-denied-anvil"), anvil(book(DENSITY, 1), mace(DENSITY, 1)));
        assertEquals("false" + text("enchant-capped-anvil"), anvil(book(BREACH, 3), mace(BREACH, 3)));
        assertEquals("true", anvil(book(BREACH, 2), mace(BREACH, 2)));
    }

    @Test
    void anvilBooksItemsResultsAndUnlimited() throws Exception {
        rules("single-mace-enchant-restrictions");
        String denied = "false" + text("enchant-denied-anvil"), capped = "false" + text("enchant-capped-anvil");
        assertEquals(denied, anvil(book(DENSITY, 1), mace()));
        assertEquals(capped, anvil(book(BREACH, 3), mace()));
        assertEquals(denied, anvil(mace(DENSITY, 1), mace()));
        assertEquals(capped, anvil(mace(BREACH, 3), mace()));
        // With no second item, the result itself is checked, so a result that already carries a
        // blocked or over-cap enchantment is refused.
        assertEquals(denied, anvil(null, mace(DENSITY, 1)));
        assertEquals(capped, anvil(null, mace(BREACH, 3)));
        configure("settings.plugin-mode", "UNLIMITED_NO_ENCHANT");
        assertEquals(denied, anvil(book(SMITE, 1), mace()));
        assertEquals(denied, anvil(mace(SMITE, 1), mace()));
        // A stick as the second item clears the result, but the click is not cancelled, so no
        // message is appended.
        assertEquals("false", anvil(new ItemStack(Material.STICK), mace(SMITE, 1)));
        // A plain result with nothing added stays allowed, even in the unlimited mode.
        assertEquals("true", anvil(null, mace()));
    }

    @Test
    void unlimitedSmithingAndCloseStrip() throws Exception {
        p = join("P", false);
        ItemStack m = mace(DENSITY, 2), o = mace(MENDING, 1);
        m.addUnsafeEnchantment(BREACH, 1);
        p.getInventory().setItem(5, m);
        // The enchanted maces sit in a main slot and in the off hand, so the final check shows
        // that closing covers both places.
        p.getInventory().setItemInOffHand(o);
        Inventory s = Bukkit.createInventory(null, InventoryType.SMITHING, "");
        InventoryView v = p.openInventory(s);
        // In the starting mode, closing the smithing view leaves both of m's enchantments.
        fire(new InventoryCloseEvent(v));
        assertEquals(2, m.getEnchantments().size());
        configure("settings.plugin-mode", "UNLIMITED_NO_ENCHANT");
        s.setItem(1, mace());
        s.setItem(3, mace(DENSITY, 1));
        // In the unlimited mode, an enchanted smithing result is removed, and closing then strips
        // the enchantments from the main-slot mace and the off-hand mace alike.
        fire(new PrepareSmithingEvent(v));
        assertNull(s.getItem(3));
        fire(new InventoryCloseEvent(v));
        assertTrue(m.getEnchantments().isEmpty() && o.getEnchantments().isEmpty());
    }
}
