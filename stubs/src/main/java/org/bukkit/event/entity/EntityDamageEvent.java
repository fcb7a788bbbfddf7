// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    public enum DamageCause {
        CONTACT, ENTITY_ATTACK, FIRE, FIRE_TICK, LAVA, VOID, BLOCK_EXPLOSION, ENTITY_EXPLOSION, KILL
    }

    private final Entity entity;
    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity()      { return entity; }
    public DamageCause getCause()  { return cause; }
}
