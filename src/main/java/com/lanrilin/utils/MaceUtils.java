package com.lanrilin.utils;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Finds Maces in inventories, players and worlds, and tells where the Mace may be stored.
 */
public class MaceUtils {

    private final ConfigManager configManager;

    public MaceUtils(LanriLin plugin) {
        this.configManager = plugin.getConfigManager();
    }

    // ── Finding the Mace ─────────────────────────────────────────────────────

    public boolean isMace(ItemStack item) {
        return item != null && item.getType() == Material.MACE;
    }

    public boolean playerHasMace(Player player) {
        return containsMace(player.getInventory());
    }

    public boolean containsMace(Inventory inventory) {
        return countMaces(inventory) > 0;
    }

    /** The sum of the amounts of all Mace stacks in the inventory. */
    public int countMaces(Inventory inventory) {
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (isMace(item)) count += item.getAmount();
        }
        return count;
    }

    /** The first online player who carries a Mace, or null. */
    public Player findPlayerWithMace() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (playerHasMace(player)) return player;
        }
        return null;
    }

    /** A Mace lying as an item in any world, or null. */
    public Item findDroppedMace() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Item item && isMace(item.getItemStack())) return item;
            }
        }
        return null;
    }

    /** The recorded owner while online, else null. */
    public Player getMaceHolder() {
        UUID owner = configManager.getMaceOwnerUUID();
        return owner == null ? null : Bukkit.getPlayer(owner);
    }

    /** The recorded owner's name, online or offline; null when no owner is recorded. */
    public String getMaceHolderName() {
        UUID owner = configManager.getMaceOwnerUUID();
        return owner == null ? null : Bukkit.getOfflinePlayer(owner).getName();
    }

    public String formatLocation(Location location) {
        return location.getWorld().getName() + " (" + location.getBlockX() + ", "
                + location.getBlockY() + ", " + location.getBlockZ() + ")";
    }

    // ── Where the Mace may go ────────────────────────────────────────────────

    /**
     * Storage blocks the Mace could be put into, less those that settings.allowed-containers
     * names and the ender chest when advanced.allow-ender-chest is on. Other blocks are never
     * forbidden.
     */
    public boolean isForbiddenBlockMaterial(Material material) {
        if (material == Material.ENDER_CHEST) return !configManager.isEnderChestAllowed();
        boolean storage = material.name().endsWith("SHULKER_BOX") || switch (material) {
            case CHEST, TRAPPED_CHEST, BARREL, HOPPER, DROPPER, DISPENSER, CRAFTER,
                 FURNACE, BLAST_FURNACE, SMOKER, BREWING_STAND -> true;
            default -> false;
        };
        return storage && !configManager.isContainerAllowed(material.name());
    }

    /**
     * The player's own inventory always takes the Mace, the ender chest when allowed, and other
     * inventories when settings.allowed-containers names them.
     */
    public boolean canPlaceMaceInContainer(InventoryType type) {
        if (type == InventoryType.PLAYER || type == InventoryType.CRAFTING) return true;
        if (type == InventoryType.ENDER_CHEST) return configManager.isEnderChestAllowed();
        return configManager.isContainerAllowed(type.name());
    }
}
