// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 are the hotbar (0 in the main hand), 9-35 the rest, 40 the off hand. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() { super(InventoryType.PLAYER, "Inventory"); }

    public ItemStack getItemInMainHand()          { return getItem(0); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getItemInOffHand()           { return getItem(40); }
    public void setItemInOffHand(ItemStack item)  { setItem(40, item); }
}
