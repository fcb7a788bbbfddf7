// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

/** Slot 0 is the result, the slots after it the crafting grid. */
public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryType type, String title) { super(type, title); }

    public ItemStack getResult()            { return getItem(0); }
    public void setResult(ItemStack result) { setItem(0, result); }

    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, getSize()); }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < matrix.length; i++) setItem(i + 1, matrix[i]);
    }
}
