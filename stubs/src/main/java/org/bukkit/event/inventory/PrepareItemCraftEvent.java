// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** The crafting grid changed and its result is about to show. */
public class PrepareItemCraftEvent extends InventoryEvent {

    public PrepareItemCraftEvent(InventoryView view) { super(view); }

    @Override
    public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
