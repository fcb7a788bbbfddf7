// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

/** Inventory kinds with their slot counts. */
public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2),
    BREWING(5), PLAYER(41), ENDER_CHEST(27), ANVIL(3), SMITHING(4), HOPPER(5), SHULKER_BOX(27),
    BARREL(27), BLAST_FURNACE(3), SMOKER(3), GRINDSTONE(3), CRAFTER(9);

    private final int defaultSize;

    InventoryType(int defaultSize) { this.defaultSize = defaultSize; }

    public int getDefaultSize() { return defaultSize; }
}
