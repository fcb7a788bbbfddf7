// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityCombustEvent extends Event implements Cancellable {

    private final Entity entity;

    public EntityCombustEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
