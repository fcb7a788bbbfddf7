/*
 * Keeps the Mace out of storage while single-mace mode is on and the event's world is not
 * blacklisted. It cancels right-clicks on forbidden blocks by a player carrying a Mace, and
 * cancels GUI clicks and drags that would put one into the top inventory of a disallowed container
 * type. It also cancels hopper moves and pickups of a Mace, and on close moves any Mace found in
 * such a container back to the closing player. Item frame and armor stand use with a Mace is
 * cancelled when those options are on, and so is crafter crafting of a Mace once one is recorded
 * as crafted. Player denials send a message key through MessageUtils, while automated blocks are
 * only logged.
 */
package com.lanrilin.listeners;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks Mace placement in containers (chests, barrels, shulkers, etc.)
 * and prevents automated systems (hoppers, droppers) from moving the Mace.
 */
public class ContainerListener implements Listener {

    /**
     * Kept for its logger; the other three fields are read from it once in the constructor, so the
     * plugin must have them ready before this listener is built.
     */
    private final LanriLin plugin;
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;

    public ContainerListener(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
    }

    // ── Player opens/clicks container ──────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteractBlock(PlayerInteractEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        // Only main-hand block right-clicks count; the off-hand event fired for the same click is
        // skipped, so the denial message goes out once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        // The test is on block type alone, and the cancel follows when playerHasMace says the
        // player carries one, not only when it is held.
        if (!maceUtils.isForbiddenBlockMaterial(block.getType())) return;

        if (maceUtils.playerHasMace(player)) {
            event.setCancelled(true);
            messageUtils.sendMessage(player, "container-denied");
        }
    }

    // ── Inventory click (placing mace into container via GUI) ─────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        // Don't block the recipe crafting UI
        if ("§6Mace Recipe".equals(event.getView().getTitle())) return;

        InventoryAction action = event.getAction();

        // Bundle insertion via right click while hovering over item
        if (isBundleInsertionAction(action)) {
            // Bundle actions are matched before any container check, so a Mace on the cursor or
            // under it is refused even inside the player's own inventory.
            ItemStack current = event.getCurrentItem();
            ItemStack cursor = event.getCursor();
            if (maceUtils.isMace(cursor) || maceUtils.isMace(current)) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "container-denied");
                return;
            }
        }

        // top is the container side of the view; clicked is whichever side the click landed in and
        // can be null for clicks outside the window.
        Inventory top = event.getView().getTopInventory();
        Inventory clicked = event.getClickedInventory();

        // Only care about placing FROM player inventory INTO containers
        InventoryType type = top.getType();

        // Special: Crafter — always block mace placement into it
        if (type == InventoryType.CRAFTER) {
            // A crafter is refused even if canPlaceMaceInContainer would accept its type.
            blockMaceInsertion(event, player, top, clicked);
            return;
        }

        // If the top inventory does NOT allow mace, block all mace movements into it
        if (!maceUtils.canPlaceMaceInContainer(type)) {
            blockMaceInsertion(event, player, top, clicked);
        }
    }

    /**
     * Covers three routes into top: placing the cursor stack on a top slot, shift-clicking from
     * the lower inventory (clicked is not top), and a number-key or offhand swap onto a top slot.
     * Taking a Mace out of the container matches none of them and passes.
     */
    private void blockMaceInsertion(InventoryClickEvent event, Player player,
                                     Inventory top, Inventory clicked) {
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();
        InventoryAction action = event.getAction();

        // Player placing cursor mace into top inventory
        if (isPlaceAction(action) && maceUtils.isMace(cursor) && clicked != null && clicked.equals(top)) {
            deny(event, player);
            return;
        }

        // Shift-click mace from player inventory to top
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY && maceUtils.isMace(current)
                && clicked != null && !clicked.equals(top)) {
            deny(event, player);
            return;
        }

        // Hotbar swap to top inventory
        if (action == InventoryAction.HOTBAR_SWAP && clicked != null && clicked.equals(top)) {
            // Bukkit gives 0–8 for number keys and -1 otherwise; pressing 3 reads player slot 2,
            // the stack that would land in the container.
            int hotbarButton = event.getHotbarButton();
            if (hotbarButton >= 0) {
                ItemStack hotbarItem = player.getInventory().getItem(hotbarButton);
                if (maceUtils.isMace(hotbarItem)) {
                    deny(event, player);
                    return;
                }
            }
            // Offhand swap key (ClickType.SWAP_OFFHAND, hotbarButton == -1)
            if (hotbarButton == -1
                    && event.getClick() == ClickType.SWAP_OFFHAND
                    && maceUtils.isMace(player.getInventory().getItemInOffHand())) {
                // With the offhand key, the offhand stack is the one swapped into the top slot.
                deny(event, player);
            }
        }
    }

    // ── Inventory drag ─────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;
        if ("§6Mace Recipe".equals(event.getView().getTitle())) return;

        // getOldCursor is the stack being spread, since the cursor itself already reflects the
        // drag's result.
        if (!maceUtils.isMace(event.getOldCursor())) return;

        Inventory top = event.getView().getTopInventory();
        InventoryType type = top.getType();

        boolean forbidden = (type == InventoryType.CRAFTER) || !maceUtils.canPlaceMaceInContainer(type);
        if (!forbidden) return;

        // Check if any dragged slot belongs to the top inventory
        int topSize = top.getSize();
        // Raw slots below the top size belong to the container; with a 27-slot chest, a drag over
        // raw 26 and 30 is cancelled whole because 26 < 27.
        for (int slot : event.getRawSlots()) {
            if (slot < topSize) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "container-denied");
                return;
            }
        }
    }

    // ── Hopper / dropper / automated transfer ─────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!maceUtils.isMace(event.getItem())) return;
        // A source with no location, or no world, skips the blacklist test and is blocked.
        if (event.getSource().getLocation() != null
                && event.getSource().getLocation().getWorld() != null
                && configManager.isWorldBlacklisted(event.getSource().getLocation().getWorld().getName())) return;

        event.setCancelled(true);
        // Logged at fine level only, as hoppers retry every transfer cycle.
        plugin.getLogger().fine("[ContainerListener] Blocked automated Mace movement: "
                + event.getSource().getType() + " → " + event.getDestination().getType());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!maceUtils.isMace(event.getItem().getItemStack())) return;
        // Uses the receiving inventory's location for the world check, with the same no-location
        // rule as above.
        if (event.getInventory().getLocation() != null
                && event.getInventory().getLocation().getWorld() != null
                && configManager.isWorldBlacklisted(event.getInventory().getLocation().getWorld().getName())) return;

        event.setCancelled(true);
        plugin.getLogger().fine("[ContainerListener] Blocked hopper from picking up dropped Mace.");
    }

    // ── Inventory close — eject Mace from non-allowed containers ──────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!(event.getPlayer() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        if ("§6Mace Recipe".equals(event.getView().getTitle())) return;

        Inventory inv = event.getInventory();
        InventoryType type = inv.getType();

        // Shulker boxes are emptied of a Mace even when their type is otherwise allowed, which
        // also catches a Mace that got in past the click and drag handlers.
        boolean shouldEject = (type == InventoryType.CRAFTER)
                || (type == InventoryType.SHULKER_BOX)
                || !maceUtils.canPlaceMaceInContainer(type);

        // containsMace gates the slot scan, so closing an ordinary container costs one check.
        if (shouldEject && maceUtils.containsMace(inv)) {
            ejectMace(inv, player);
        }
    }

    /**
     * Walks every slot so that several Mace stacks are all removed; each one sends its own denial
     * message.
     */
    private void ejectMace(Inventory inv, Player player) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (maceUtils.isMace(item)) {
                // The slot is cleared before addItem so the stack never sits in both inventories
                // at once.
                inv.setItem(i, null);
                // Give back or drop at player's feet
                var leftover = player.getInventory().addItem(item);
                leftover.values().forEach(drop ->
                        player.getWorld().dropItemNaturally(player.getLocation(), drop));
                messageUtils.sendMessage(player, "container-denied");
            }
        }
    }

    // ── Item frame placement ───────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!configManager.isBlockItemFrames()) return;

        Player player = event.getPlayer();
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        // Any item frame is refused, and both hands are checked since either can place the item.
        if (!(event.getRightClicked() instanceof ItemFrame)) return;

        // Check if the player is holding the mace
        if (maceUtils.isMace(player.getInventory().getItemInMainHand())
                || maceUtils.isMace(player.getInventory().getItemInOffHand())) {
            event.setCancelled(true);
            messageUtils.sendMessage(player, "itemframe-denied");
        }
    }

    // ── Armor stand equipping ──────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (!configManager.isBlockArmorStands()) return;
        if (configManager.isWorldBlacklisted(event.getPlayer().getWorld().getName())) return;

        // getPlayerItem is the stack the player offers, so this stops equipping a stand but not
        // taking from one.
        if (maceUtils.isMace(event.getPlayerItem())) {
            event.setCancelled(true);
            messageUtils.sendMessage(event.getPlayer(), "armorstand-denied");
        }
    }

    // ── Crafter automation ─────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCrafterCraft(CrafterCraftEvent event) {
        if (!configManager.isSingleMaceMode()) return;
        if (configManager.isWorldBlacklisted(event.getBlock().getWorld().getName())) return;

        ItemStack result = event.getResult();
        // A null result means nothing is being crafted.
        if (result == null) return;

        // Only blocks while a Mace is recorded as crafted, so a crafter can still make the first
        // one; logged at info level.
        if (result.getType() == Material.MACE && configManager.isMaceCrafted()) {
            event.setCancelled(true);
            plugin.getLogger().info("[ContainerListener] Blocked Crafter from crafting Mace — one already exists.");
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────

    private void deny(InventoryClickEvent event, Player player) {
        // Shared cancel-and-message step for every blockMaceInsertion case.
        event.setCancelled(true);
        messageUtils.sendMessage(player, "container-denied");
    }

    /**
     * SWAP_WITH_CURSOR counts because it leaves the cursor Mace in the slot.
     */
    private boolean isPlaceAction(InventoryAction action) {
        return action == InventoryAction.PLACE_ALL
                || action == InventoryAction.PLACE_ONE
                || action == InventoryAction.PLACE_SOME
                || action == InventoryAction.SWAP_WITH_CURSOR;
    }

    private boolean isBundleInsertionAction(InventoryAction action) {
        if (action == null) {
            return false;
        }
        // A suffix match catches every bundle-insert constant the server's enum defines without
        // naming each.
        return action.name().endsWith("_INTO_BUNDLE");
    }
}
