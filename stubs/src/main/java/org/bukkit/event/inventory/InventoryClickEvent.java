// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view (the top inventory first, then the player's own). */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    /**
     * Only the raw view slot is kept; Bukkit's getSlot, which gives the index inside the clicked
     * inventory, has no counterpart here.
     */
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        this(view, rawSlot, click, action, -1);
    }

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action,
                               int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public HumanEntity getWhoClicked()      { return getView().getPlayer(); }
    public int getRawSlot()                 { return rawSlot; }
    public ClickType getClick()             { return click; }
    public InventoryAction getAction()      { return action; }
    public int getHotbarButton()            { return hotbarButton; }
    public ItemStack getCursor()            { return getView().getCursor(); }
    public ItemStack getCurrentItem()       { return getView().getItem(rawSlot); }
    public Inventory getClickedInventory()  { return getView().getInventory(rawSlot); }
    public boolean isShiftClick()           { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }
}
