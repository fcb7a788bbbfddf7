package com.lanrilin.listeners;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Detects when the Mace is destroyed (explosion, lava, fire, cactus, void,
 * despawn) and re-enables the crafting recipe.
 */
public class DestructionListener implements Listener {

    private final LanriLin plugin;
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;

    public DestructionListener(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
    }

    // ── Item Damage (lava, fire, cactus, explosion, void) ──────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDamage(EntityDamageEvent event) {
        // MONITOR with ignoreCancelled means this only reacts to damage that actually went through
        // and never changes the outcome.
        if (!configManager.isSingleMaceMode()) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof Item)) return;
        if (configManager.isWorldBlacklisted(entity.getWorld().getName())) return;

        final Item itemEntity = (Item) entity;
        final ItemStack itemStack = itemEntity.getItemStack();

        if (!maceUtils.isMace(itemStack)) return;

        // Identify damage cause
        final EntityDamageEvent.DamageCause cause = event.getCause();
        // Identify last owner
        String tempOwnerName = maceUtils.getMaceHolderName();
        if (tempOwnerName == null) tempOwnerName = "Unknown";
        final String ownerName = tempOwnerName;

        // Use a 1-tick delay to ensure the item has actually been removed from the world. A Mace
        // already reported, or picked up by a player meanwhile, is not reported again.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isStillLost(itemEntity)) {
                handleMaceDestruction(cause, ownerName);
            }
        }, 1L);
    }

    /**
     * Whether a Mace item gone from the world is still to be reported: not reported already, and
     * not picked up by a player meanwhile.
     */
    private boolean isStillLost(Item itemEntity) {
        return itemEntity.isDead() && configManager.isMaceCrafted() && maceUtils.findPlayerWithMace() == null;
    }

    private void handleMaceDestruction(EntityDamageEvent.DamageCause cause, String ownerName) {
        Map<String, String> ph = messageUtils.placeholders("%player%", ownerName);
        // Any cause not listed, for example a kill command, is reported with the despawn message.
        String key = switch (cause) {
            case LAVA -> "mace-destroyed-lava";
            case FIRE, FIRE_TICK -> "mace-destroyed-fire";
            case CONTACT -> "mace-destroyed-cactus";
            case VOID -> "mace-destroyed-void";
            case ENTITY_EXPLOSION, BLOCK_EXPLOSION -> "mace-destroyed-explosion";
            default -> "mace-destroyed-despawn";
        };
        // State is reset before the broadcasts, so the recipe is already available when players
        // read that it is enabled.
        configManager.resetMaceState();
        messageUtils.broadcast(key, ph);
        messageUtils.broadcast("mace-recipe-enabled");
        plugin.getLogger().info("Mace destroyed by " + cause.name() + ". Recipe re-enabled.");
    }

    // ── Item Despawn ───────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDespawn(ItemDespawnEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (configManager.isWorldBlacklisted(event.getEntity().getWorld().getName())) return;

        ItemStack itemStack = event.getEntity().getItemStack();
        if (!maceUtils.isMace(itemStack)) return;

        configManager.resetMaceState();
        messageUtils.broadcast("mace-destroyed-despawn");
        messageUtils.broadcast("mace-recipe-enabled");
        plugin.getLogger().info("Mace despawned. Recipe re-enabled.");
    }

    // ── Entity Void ────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityVoid(EntityDamageEvent event) {
        // This handler resets at once, without the delayed check used in onItemDamage.
        if (!configManager.isSingleMaceMode()) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.VOID) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof Item)) return;
        if (configManager.isWorldBlacklisted(entity.getWorld().getName())) return;

        Item itemEntity = (Item) entity;
        ItemStack itemStack = itemEntity.getItemStack();

        if (!maceUtils.isMace(itemStack)) return;

        String ownerName = maceUtils.getMaceHolderName();
        if (ownerName == null) ownerName = "Unknown";
        Map<String, String> ph = messageUtils.placeholders("%player%", ownerName);
        configManager.resetMaceState();
        messageUtils.broadcast("mace-destroyed-void", ph);
        messageUtils.broadcast("mace-recipe-enabled");
        plugin.getLogger().info("Mace lost to void. Recipe re-enabled.");
    }

    // ── Player Death (Mace drops) ──────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!configManager.isSingleMaceMode()) return;

        Player player = event.getEntity();
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        boolean hadMace = false;
        // One Mace in the drop list is enough; the loop stops at the first match.
        for (ItemStack drop : event.getDrops()) {
            if (maceUtils.isMace(drop)) {
                hadMace = true;
                break;
            }
        }

        if (hadMace) {
            Map<String, String> ph = messageUtils.placeholders("%player%", player.getName());
            messageUtils.broadcast("mace-dropped-death", ph);

            // Remove colored name from dead player
            if (configManager.isColoredNameEnabled()) {
                messageUtils.removeColoredName(player);
            }

            // Clear owner because Mace dropped on ground
            configManager.setMaceOwner((String) null);
            plugin.getLogger().info(player.getName() + " died and dropped the Mace.");

            // Check keep inventory — Mace stays with player
            if (event.getKeepInventory()) {
                plugin.getLogger().info("KeepInventory is enabled, " + player.getName() + " keeps the Mace.");
                // Re-assign ownership after respawn
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline() && maceUtils.playerHasMace(player)) {
                        configManager.setMaceOwner(player.getUniqueId());
                        if (configManager.isColoredNameEnabled()) {
                            messageUtils.applyColoredName(player);
                        }
                    }
                }, 20L);
            }
        }

        // Verify Mace still exists after death (short delay to let drops spawn)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This only logs a warning; it never resets the state, because the Mace may sit where
            // these lookups cannot see it.
            if (!configManager.isMaceCrafted()) return;

            Player holder = maceUtils.findPlayerWithMace();
            Item dropped = maceUtils.findDroppedMace();

            if (holder == null && dropped == null && !configManager.isMaceInOfflineInventory()) {
                plugin.getLogger().warning("Mace could not be found after player death. May have been lost.");
            }
        }, 5L);
    }

    // ── Player Drop Item ───────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (configManager.isWorldBlacklisted(event.getPlayer().getWorld().getName())) return;

        Item droppedItem = event.getItemDrop();
        ItemStack itemStack = droppedItem.getItemStack();

        if (!maceUtils.isMace(itemStack)) return;

        // Player manually dropped the Mace
        Player player = event.getPlayer();
        plugin.getLogger().info(player.getName() + " dropped the Mace.");

        // Remove colored name
        if (!maceUtils.playerHasMace(player) && configManager.isColoredNameEnabled()) {
            messageUtils.removeColoredName(player);
        }
    }

    // ── Item Combust (fire, lava pools) ────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemCombust(EntityCombustEvent event) {
        if (!configManager.isSingleMaceMode()) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof Item)) return;
        if (configManager.isWorldBlacklisted(entity.getWorld().getName())) return;

        Item itemEntity = (Item) entity;
        ItemStack itemStack = itemEntity.getItemStack();

        if (!maceUtils.isMace(itemStack)) return;

        // Mace has combusted — check if it gets destroyed
        String tempOwnerName = maceUtils.getMaceHolderName();
        if (tempOwnerName == null) tempOwnerName = "Unknown";
        final String ownerName = tempOwnerName;

        // Wait a few ticks to see if item actually despawns/destroys; a Mace already reported, or
        // picked up by a player meanwhile, is not reported again
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isStillLost(itemEntity)) {
                Map<String, String> ph = messageUtils.placeholders("%player%", ownerName);
                configManager.resetMaceState();
                messageUtils.broadcast("mace-destroyed-fire", ph);
                messageUtils.broadcast("mace-recipe-enabled");
                plugin.getLogger().info("Mace destroyed by fire. Recipe re-enabled.");
            }
        }, 100L); // Check after 5 seconds
    }

    /**
     * Periodic existence check — call this from a repeating task.
     * Verifies the Mace still exists somewhere on the server.
     */
    public void checkMaceExistence() {
        // Offline storage returns early because neither lookup below can see an offline player's
        // inventory.
        if (!configManager.isSingleMaceMode()) return;
        if (!configManager.isMaceCrafted()) return;
        if (configManager.isMaceInOfflineInventory()) return;

        Player holder = maceUtils.findPlayerWithMace();
        Item dropped = maceUtils.findDroppedMace();

        if (holder == null && dropped == null) {
            // Only log warning, do NOT reset since the Mace may be in an unloaded chunk
            plugin.getLogger().warning("Mace not found in periodic check. It may be in an unloaded chunk.");
        } else if (holder != null) {
            // Update owner if changed
            String currentOwner = configManager.getMaceOwner();
            String holderUUID = holder.getUniqueId().toString();
            // Owners are compared as UUID strings, and the coloured name is applied only when the
            // holder actually changes.
            if (currentOwner == null || !currentOwner.equals(holderUUID)) {
                configManager.setMaceOwner(holder.getUniqueId());
                if (configManager.isColoredNameEnabled()) {
                    messageUtils.applyColoredName(holder);
                }
            }
        }
    }
}
