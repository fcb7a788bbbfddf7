// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world holding item entities; removed (dead) entities drop out of it. */
public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(new Location(this, location.getX(), location.getY(), location.getZ()), item);
        entities.add(dropped);
        return dropped;
    }
}
