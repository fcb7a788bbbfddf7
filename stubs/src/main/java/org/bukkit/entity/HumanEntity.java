// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity implements InventoryHolder {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
        closeInventory();
    }

    public String getName()                 { return name; }
    public PlayerInventory getInventory()   { return inventory; }
    public InventoryView getOpenInventory() { return openView; }

    /** Shows the inventory on top of the player's own. */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top, inventory, top.getTitle());
        return openView;
    }

    /** Back to the player's own inventory with its 2x2 crafting grid. */
    public void closeInventory() {
        openInventory(new CraftingInventory(InventoryType.CRAFTING, "Crafting"));
    }
}
