// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The anvil's inputs changed; its result is the output slot 2. */
public class PrepareAnvilEvent extends InventoryEvent {

    public PrepareAnvilEvent(InventoryView view) { super(view); }

    @Override
    public AnvilInventory getInventory() { return (AnvilInventory) super.getInventory(); }

    public ItemStack getResult()           { return getInventory().getItem(2); }
    public void setResult(ItemStack value) { getInventory().setItem(2, value); }
}
