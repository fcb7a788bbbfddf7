// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** An item stack lying in a world. */
public class Item extends Entity {

    private ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(location);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack()           { return itemStack; }
    public void setItemStack(ItemStack stack) { itemStack = stack; }
}
