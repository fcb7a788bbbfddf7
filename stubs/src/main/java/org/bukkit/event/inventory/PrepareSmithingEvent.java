// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The smithing table's inputs changed (template, base, addition); its result is slot 3. */
public class PrepareSmithingEvent extends InventoryEvent {

    public PrepareSmithingEvent(InventoryView view) { super(view); }

    public ItemStack getResult()           { return getInventory().getItem(3); }
    public void setResult(ItemStack value) { getInventory().setItem(3, value); }
}
