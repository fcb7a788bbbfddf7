// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
