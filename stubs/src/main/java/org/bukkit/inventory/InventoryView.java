// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player sees: a top inventory above their own, with raw slots numbered top first. */
public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final String title;
    private ItemStack cursor;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public HumanEntity getPlayer()          { return player; }
    public Inventory getTopInventory()      { return top; }
    public String getTitle()                { return title; }
    public ItemStack getCursor()            { return cursor; }
    public void setCursor(ItemStack item)   { cursor = item; }

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(rawSlot - top.getSize());
    }
}
