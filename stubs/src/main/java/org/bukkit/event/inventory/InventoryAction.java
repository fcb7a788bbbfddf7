// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY,
    HOTBAR_SWAP, PICKUP_ALL_INTO_BUNDLE, PLACE_ALL_INTO_BUNDLE
}
