/*
 * Limits how many Maces may exist on the server and tracks which player is recorded as the Mace
 * owner. The crafting preview hides the result, and the craft click cancels with a message, when
 * single mode already records a Mace or an offline holder, or when the global count has reached
 * the cap. A successful craft records the crafted flag and the owner, broadcasts a message and may
 * colour the crafter's name. Pickups and inventory clicks move the recorded owner, swapping
 * coloured names between players. The global count is rebuilt on each call by scanning online
 * inventories, offline storage entries and dropped item entities.
 */
package com.lanrilin.listeners;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class MaceListener implements Listener {

    private final LanriLin plugin;
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;

    public MaceListener(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
    }

    // ── PrepareItemCraft ────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // The preview is only filtered for Player viewers.
        if (!(event.getView().getPlayer() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;
        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off

        CraftingInventory inventory = event.getInventory();
        ItemStack result = inventory.getResult();

        if (!maceUtils.isMace(result)) return;

        // The preview hides the result without any message, so the order of the cap check and the
        // single-mode checks does not change what the player sees.
        if (isGlobalMaceCountAtCap()) {
            inventory.setResult(null);
            return;
        }

        if (configManager.isSingleMaceMode() &&
                (configManager.isMaceCrafted() || configManager.isMaceInOfflineInventory())) {
            inventory.setResult(null);
        }
    }

    // ── CraftItem ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        // The recipe result identifies a Mace craft before the clicker or the mode is examined.
        ItemStack result = event.getRecipe().getResult();
        if (!maceUtils.isMace(result)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;
        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off

        // Single mode names the reason first: an offline holder, then a recorded Mace. Offline
        // storage also counts toward the cap, so checking the cap first would hide both.
        if (configManager.isSingleMaceMode()) {
            if (configManager.isMaceInOfflineInventory()) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "craft-denied-offline");
                return;
            }
            if (configManager.isMaceCrafted()) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "craft-denied-exists");
                return;
            }
        }

        // Cap check uses the global count
        if (isGlobalMaceCountAtCap()) {
            event.setCancelled(true);
            // The count is recomputed while building the message. For example, in multi mode with
            // a max of 3 and 3 Maces found, the player sees 3 of 3.
            Map<String, String> placeholders = messageUtils.placeholders(
                    "%count%", String.valueOf(countGlobalMaces()),
                    "%max%", String.valueOf(getEffectiveCap())
            );
            messageUtils.sendMessage(player, "craft-denied-cap", placeholders);
            return;
        }

        // A shift-click is taken over by the listener: the vanilla craft is cancelled, exactly one
        // new Mace is given with any overflow dropped at the player's feet, and one item is
        // removed from each grid stack. This way a shift-click cannot craft several Maces at once.
        if (event.isShiftClick()) {
            event.setCancelled(true);
            ItemStack mace = new ItemStack(Material.MACE, 1);
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(mace);
            if (!leftover.isEmpty()) {
                for (ItemStack drop : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
            consumeCraftingMaterials(event.getInventory());
            // Register after giving the item so the count includes it
            int newCount = countGlobalMaces();
            registerMaceCrafted(player, newCount);
            return;
        }

        // +1 for the Mace being crafted right now (not yet in an inventory)
        int newCount = countGlobalMaces() + 1;
        registerMaceCrafted(player, newCount);
    }

    // ── Pickup — transfer ownership ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // At MONITOR with ignoreCancelled, this only reacts to pickups that really happen and
        // never changes their outcome.
        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        ItemStack item = event.getItem().getItemStack();
        if (!maceUtils.isMace(item)) return;

        // The owner is stored as a UUID string, and null means nobody is recorded.
        String currentOwner = configManager.getMaceOwner();
        String newOwnerUUID = player.getUniqueId().toString();

        if (currentOwner == null || !currentOwner.equals(newOwnerUUID)) {
            Player oldOwner = maceUtils.getMaceHolder();
            if (oldOwner != null && !oldOwner.equals(player)) {
                // The previous holder found by maceUtils loses the coloured name, unless that
                // holder is the player picking up the Mace.
                messageUtils.removeColoredName(oldOwner);
            }

            configManager.setMaceOwner(player.getUniqueId());
            // A pickup also sets the crafted flag, so a Mace that was never recorded as crafted
            // still blocks crafting in single mode afterwards.
            configManager.setMaceCrafted(true);

            if (configManager.isColoredNameEnabled()) {
                messageUtils.applyColoredName(player);
            }

            Map<String, String> placeholders = messageUtils.placeholders("%player%", player.getName());
            messageUtils.broadcast("mace-transferred", placeholders);
            plugin.getLogger().info("[MaceListener] Mace ownership transferred to " + player.getName());
        }
    }

    // ── InventoryClick — update ownership after inventory moves ──────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerInventoryClick(InventoryClickEvent event) {
        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        // Ownership is checked one tick later so that the inventory already reflects the completed
        // click.
        Bukkit.getScheduler().runTaskLater(plugin, () -> updateMaceOwnership(player), 1L);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private int getEffectiveCap() {
        // Outside multi mode the cap is 1.
        if (configManager.isMultiMaceMode()) return configManager.getMultiMaceMaxCount();
        return 1;
    }

    /** Whether the count of all Maces on the server (inventories + offline storage + ground drops) reached the cap. */
    private boolean isGlobalMaceCountAtCap() {
        // Reaching the cap already blocks crafting. For example, with a multi max of 2 and 2 Maces
        // counted, no more can be crafted.
        return countGlobalMaces() >= getEffectiveCap();
    }

    private int countGlobalMaces() {
        int count = 0;

        // 1. Online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            count += maceUtils.countMaces(p.getInventory());
        }

        // 2. Offline storage
        ConfigurationSection offlineSection = configManager.getConfig()
                .getConfigurationSection("offline_inventory");
        // A missing offline_inventory section adds nothing to the count.
        if (offlineSection != null) {
            // One entry = one Mace stored
            count += offlineSection.getKeys(false).size();
        }

        // 3. Dropped Mace items on the ground in all worlds
        for (World world : Bukkit.getWorlds()) {
            // Each call walks every entity in every loaded world and adds the full amount of each
            // dropped Mace stack, so its cost grows with the number of entities.
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Item dropped && maceUtils.isMace(dropped.getItemStack())) {
                    count += dropped.getItemStack().getAmount();
                }
            }
        }

        return count;
    }

    /**
     * The crafted flag and the owner are written before broadcasting. countAfterCraft is only used
     * in the messages and the log line.
     */
    private void registerMaceCrafted(Player player, int countAfterCraft) {
        configManager.setMaceCrafted(true);
        configManager.setMaceOwner(player.getUniqueId());

        if (configManager.isMultiMaceMode()) {
            Map<String, String> placeholders = messageUtils.placeholders(
                    "%player%", player.getName(),
                    "%count%", String.valueOf(countAfterCraft),
                    "%max%", String.valueOf(getEffectiveCap())
            );
            messageUtils.broadcast("mace-crafted-multi", placeholders);
        } else {
            Map<String, String> placeholders = messageUtils.placeholders("%player%", player.getName());
            messageUtils.broadcast("mace-crafted", placeholders);
        }

        if (configManager.isColoredNameEnabled()) {
            messageUtils.applyColoredName(player);
        }

        plugin.getLogger().info("[MaceListener] Mace crafted by " + player.getName()
                + " | Count: " + countAfterCraft + "/" + getEffectiveCap());
    }

    /**
     * Removes one item from each occupied grid stack and then writes the grid back. For example, a
     * stack of 3 becomes 2, and a stack of 1 becomes an empty slot.
     */
    private void consumeCraftingMaterials(CraftingInventory inventory) {
        ItemStack[] matrix = inventory.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item == null || item.getType() == Material.AIR) continue;
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                matrix[i] = null;
            }
        }
        inventory.setMatrix(matrix);
    }

    /**
     * Ownership moves to the clicking player only when that player holds a Mace but is not the
     * recorded owner, and the recorded holder is either not found or no longer holds a Mace. For
     * example, in multi mode with two holders, the owner stays whoever is recorded while they
     * still keep their Mace.
     */
    private void updateMaceOwnership(Player player) {
        if (!configManager.isMaceCrafted()) return;

        boolean playerHasMace = maceUtils.playerHasMace(player);
        String currentOwner = configManager.getMaceOwner();
        String playerUUID = player.getUniqueId().toString();

        if (playerHasMace && (currentOwner == null || !currentOwner.equals(playerUUID))) {
            Player registeredOwner = maceUtils.getMaceHolder();
            if (registeredOwner == null || !maceUtils.playerHasMace(registeredOwner)) {
                if (registeredOwner != null) {
                    messageUtils.removeColoredName(registeredOwner);
                }
                configManager.setMaceOwner(player.getUniqueId());
                if (configManager.isColoredNameEnabled()) {
                    messageUtils.applyColoredName(player);
                }
            }
        }
    }
}
