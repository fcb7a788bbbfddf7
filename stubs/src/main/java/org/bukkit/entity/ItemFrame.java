// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Entity {
    public ItemFrame(Location location) { super(location); }
}
