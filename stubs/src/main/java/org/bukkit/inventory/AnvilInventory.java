// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slot 0 the item worked on, 1 what is combined into it, 2 the output. */
public class AnvilInventory extends Inventory {
    public AnvilInventory(String title) { super(InventoryType.ANVIL, title); }
}
