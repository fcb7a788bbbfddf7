// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, which extends EntityDeathEvent, this stub extends Event directly, so
 * EntityDeathEvent handlers never receive it.
 */
public class PlayerDeathEvent extends Event {

    private final Player player;
    private final List<ItemStack> drops;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) {
        this.player = player;
        this.drops = drops;
    }

    public Player getEntity()                  { return player; }
    public List<ItemStack> getDrops()          { return drops; }
    public boolean getKeepInventory()          { return keepInventory; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
}
