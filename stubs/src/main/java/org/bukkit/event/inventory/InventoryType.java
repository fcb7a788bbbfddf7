// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

/** Inventory kinds with their slot counts. */
public enum InventoryType {
    CHEST(27), DROPPER(9), WORKBENCH(10), CRAFTING(5), PLAYER(41), ENDER_CHEST(27), ANVIL(3),
    SMITHING(4), HOPPER(5), SHULKER_BOX(27), BARREL(27), CRAFTER(9);

    private final int defaultSize;

    InventoryType(int defaultSize) { this.defaultSize = defaultSize; }

    public int getDefaultSize() { return defaultSize; }
}
