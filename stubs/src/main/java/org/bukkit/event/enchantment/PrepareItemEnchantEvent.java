// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** An item is put on an enchanting table, which shows its offers (null where none). */
public class PrepareItemEnchantEvent extends Event implements Cancellable {

    private final Player enchanter;
    private final ItemStack item;
    private final EnchantmentOffer[] offers;

    public PrepareItemEnchantEvent(Player enchanter, ItemStack item, EnchantmentOffer... offers) {
        this.enchanter = enchanter;
        this.item = item;
        this.offers = offers;
    }

    public Player getEnchanter()          { return enchanter; }
    public ItemStack getItem()            { return item; }
    public EnchantmentOffer[] getOffers() { return offers; }
}
