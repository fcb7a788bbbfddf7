// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.enchantment;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** An enchanting table roll; the map holds what will be applied and may be changed. */
public class EnchantItemEvent extends Event implements Cancellable {

    private final Player enchanter;
    private final ItemStack item;
    private final Map<Enchantment, Integer> enchantsToAdd;

    public EnchantItemEvent(Player enchanter, ItemStack item, Map<Enchantment, Integer> enchantsToAdd) {
        this.enchanter = enchanter;
        this.item = item;
        this.enchantsToAdd = enchantsToAdd;
    }

    public Player getEnchanter()                         { return enchanter; }
    public ItemStack getItem()                           { return item; }
    public Map<Enchantment, Integer> getEnchantsToAdd()  { return enchantsToAdd; }
}
