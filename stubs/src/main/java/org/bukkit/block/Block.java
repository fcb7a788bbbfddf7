// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final Material type;

    public Block(World world, Material type) {
        this.world = world;
        this.type = type;
    }

    public World getWorld()   { return world; }
    public Material getType() { return type; }
}
