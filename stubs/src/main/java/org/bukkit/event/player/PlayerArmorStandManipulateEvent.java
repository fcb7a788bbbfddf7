// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** A player swaps items with an armour stand, offering playerItem. */
public class PlayerArmorStandManipulateEvent extends PlayerEvent implements Cancellable {

    private final ItemStack playerItem;

    public PlayerArmorStandManipulateEvent(Player player, ItemStack playerItem) {
        super(player);
        this.playerItem = playerItem;
    }

    public ItemStack getPlayerItem() { return playerItem; }
}
