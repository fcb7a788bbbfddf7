// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/** Numbered slots of item stacks; null is an empty slot. */
public class Inventory {

    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryType type, String title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[type.getDefaultSize()];
    }

    public InventoryType getType()               { return type; }
    public String getTitle()                     { return title; }
    public int getSize()                         { return items.length; }
    public ItemStack getItem(int slot)           { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents()             { return items.clone(); }

    /** The stand-in's inventories stand in no world. */
    public Location getLocation() { return null; }

    /** Puts each stack in the first empty storage slot; what finds none is returned by index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int storage = type == InventoryType.PLAYER ? 36 : items.length;
        for (int i = 0; i < stacks.length; i++) {
            int slot = 0;
            while (slot < storage && items[slot] != null) slot++;
            if (slot < storage) items[slot] = stacks[i];
            else leftover.put(i, stacks[i]);
        }
        return leftover;
    }
}
