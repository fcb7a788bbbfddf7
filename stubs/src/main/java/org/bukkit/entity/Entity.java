// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private Location location;
    private boolean dead;

    public Entity(Location location) { this.location = location; }

    public World getWorld()          { return location.getWorld(); }
    public Location getLocation()    { return location; }
    public void teleport(Location to) { location = to; }

    /** Takes the entity out of its world for good. */
    public void remove()             { dead = true; }
    public boolean isDead()          { return dead; }
    public boolean isValid()         { return !dead; }
}
