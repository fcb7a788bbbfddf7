// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
