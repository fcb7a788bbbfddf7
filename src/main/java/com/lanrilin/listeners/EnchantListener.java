/*
 * Controls how Mace items gain enchantments at enchanting tables, anvils and smithing tables, and
 * also removes their enchantments when an inventory is closed. Each handler first skips
 * blacklisted worlds and items that are not Maces. It then branches on the configured mode.
 * Unlimited mode forbids any enchantment gain on a Mace. Single and multi modes apply a
 * per-enchantment block list and maximum level read through getConfigKey. Any other mode leaves
 * vanilla behaviour alone. The prepare handlers hide or trim what the player is shown, while the
 * enchant and click handlers enforce the same rules again when the item is actually taken,
 * cancelling the action and sending a message key.
 */
package com.lanrilin.listeners;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class EnchantListener implements Listener {

    private final LanriLin plugin;
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;

    /**
     * The three collaborators are fetched from the plugin once, so the plugin must have created
     * them before this listener is constructed.
     */
    public EnchantListener(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
    }

    /**
     * Runs at HIGHEST so the offers edited here are what the table finally shows, and skips events
     * already cancelled elsewhere.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrepareEnchant(PrepareItemEnchantEvent event) {
        if (configManager.isWorldBlacklisted(event.getEnchanter().getWorld().getName())) return;
        if (!maceUtils.isMace(event.getItem())) return;

        // In unlimited mode a Mace gets no table offers at all, because preparation is cancelled
        // before any offer is inspected.
        if (configManager.isUnlimitedMode()) {
            event.setCancelled(true);
            return;
        }

        // With neither single nor multi mode active the mode is off, and vanilla offers pass
        // through untouched.
        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off mode

        // This stays true unless an allowed offer is found, and empty (null) slots never clear it.
        // For example, offers [null, blocked, null] end with no allowed offer, so the table is
        // cancelled.
        boolean allOffersBlocked = true;

        EnchantmentOffer[] offers = event.getOffers();
        for (int i = 0; i < offers.length; i++) {
            EnchantmentOffer offer = offers[i];
            if (offer == null) continue;

            String key = getConfigKey(offer.getEnchantment());
            boolean blocked = configManager.isEnchantBlocked(key);
            // A max level of zero or below means no cap, since the level is only clamped when
            // maxLevel is greater than 0.
            int maxLevel = configManager.getEnchantMaxLevel(key);

            if (blocked) {
                // A null offer is not shown on the table, so the blocked enchantment cannot be picked
                offers[i] = null;
            } else {
                // Offers are clamped rather than removed. For example, an offer at level 5 with a
                // max level of 3 is rewritten to level 3 and stays selectable.
                if (maxLevel > 0 && offer.getEnchantmentLevel() > maxLevel) {
                    offer.setEnchantmentLevel(maxLevel);
                }
                allOffersBlocked = false;
            }
        }

        // If all offers are blocked, cancel enchanting entirely
        if (allOffersBlocked) {
            event.setCancelled(true);
        }
    }

    /**
     * The enchantments to add can include more than the single hint shown on the offer, so the
     * full bundle is checked again at the moment of enchanting.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        if (configManager.isWorldBlacklisted(event.getEnchanter().getWorld().getName())) return;
        if (!maceUtils.isMace(event.getItem())) return;

        if (configManager.isUnlimitedMode()) {
            event.setCancelled(true);
            messageUtils.sendMessage(event.getEnchanter(), "enchant-denied-table");
            return;
        }

        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off = vanilla

        // This map is edited in place, so the capped values written below are the levels actually
        // applied.
        Map<Enchantment, Integer> toAdd = event.getEnchantsToAdd();

        // Block entire enchant if any enchantment is blocked
        boolean anyBlocked = false;
        // One blocked enchantment anywhere in the bundle cancels the whole enchant instead of
        // dropping just that entry, and the player is told why.
        for (Enchantment enchant : toAdd.keySet()) {
            String key = getConfigKey(enchant);
            if (configManager.isEnchantBlocked(key)) {
                anyBlocked = true;
                break;
            }
        }

        if (anyBlocked) {
            event.setCancelled(true);
            messageUtils.sendMessage(event.getEnchanter(), "enchant-denied-table");
            return;
        }

        // Cap levels that exceed max
        for (Map.Entry<Enchantment, Integer> entry : toAdd.entrySet()) {
            String key = getConfigKey(entry.getKey());
            int maxLevel = configManager.getEnchantMaxLevel(key);
            if (maxLevel > 0 && entry.getValue() > maxLevel) {
                // Replacing the value of an existing key adds no entry, so the loop continues over
                // the same entries. For example, a level 4 entry with a max of 2 becomes 2.
                toAdd.put(entry.getKey(), maxLevel);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // The player stays null when the viewer is not a Player. In that case the world blacklist
        // is not consulted, but the Mace rules below still apply.
        Player player = null;
        if (event.getView().getPlayer() instanceof Player p) {
            player = p;
            if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;
        }

        AnvilInventory anvil = event.getInventory();
        ItemStack firstItem = anvil.getItem(0);
        ItemStack secondItem = anvil.getItem(1);
        ItemStack result = event.getResult();

        // Only the left input slot decides whether the rules apply, so a Mace placed in the second
        // slot alone is not checked here.
        if (!maceUtils.isMace(firstItem)) return;

        // Unlimited mode: block anvil repair+enchant combine entirely
        if (configManager.isUnlimitedMode()) {
            // Only block if the second slot is actually involved (enchanted item or book)
            if (secondItem != null && (secondItem.getType() == Material.ENCHANTED_BOOK
                    || !secondItem.getEnchantments().isEmpty())) {
                event.setResult(null);
                return;
            }
            // Allow anvil repair (name only, no enchant change)
            if (result != null && result.getEnchantments().size() > firstItem.getEnchantments().size()) {
                event.setResult(null);
                return;
            }
            return;
        }

        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off = vanilla

        // Check incoming enchants on second item (book or enchanted item)
        Map<Enchantment, Integer> incomingEnchants = getIncomingEnchants(secondItem);

        if (!incomingEnchants.isEmpty()) {
            // Block if any incoming enchant is blocked in config
            for (Map.Entry<Enchantment, Integer> entry : incomingEnchants.entrySet()) {
                String key = getConfigKey(entry.getKey());
                if (configManager.isEnchantBlocked(key)) {
                    event.setResult(null);
                    return;
                }
            }

            // Block if any incoming enchant exceeds config max level
            for (Map.Entry<Enchantment, Integer> entry : incomingEnchants.entrySet()) {
                String key = getConfigKey(entry.getKey());
                int maxLevel = configManager.getEnchantMaxLevel(key);
                // Unlike the table, the anvil never clamps a level. An incoming level above the
                // max hides the whole result. For example, a level 5 book against a max of 4 gives
                // no output.
                if (maxLevel > 0 && entry.getValue() > maxLevel) {
                    event.setResult(null);
                    return;
                }
            }
        }

        // The result is checked separately because combining two equal levels raises the level by
        // one. For example, two level 4 inputs within a max of 4 produce level 5, which is
        // rejected here.
        if (result == null) return;

        Map<Enchantment, Integer> resultEnchants = result.getEnchantments();
        if (resultEnchants.isEmpty()) return;

        // Block if any result enchantment is blocked
        for (Map.Entry<Enchantment, Integer> entry : resultEnchants.entrySet()) {
            String key = getConfigKey(entry.getKey());
            if (configManager.isEnchantBlocked(key)) {
                event.setResult(null);
                return;
            }

            int maxLevel = configManager.getEnchantMaxLevel(key);
            if (maxLevel > 0 && entry.getValue() > maxLevel) {
                event.setResult(null);
                return;
            }
        }
    }

    /**
     * Repeats the preview checks when the output is actually taken, cancelling the click and
     * telling the player the reason instead of merely hiding the result.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnvilClick(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.ANVIL) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slot 2 is the anvil's output slot, so clicks on the inputs or on the player
        // inventory are ignored.
        if (event.getRawSlot() != 2) return;

        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        // The inventory type check above makes this cast valid.
        AnvilInventory anvil = (AnvilInventory) event.getInventory();
        ItemStack firstItem = anvil.getItem(0);
        ItemStack secondItem = anvil.getItem(1);
        ItemStack result = anvil.getItem(2);

        if (!maceUtils.isMace(firstItem)) return;

        // In unlimited mode only the presence of a second-slot enchantment source is checked at
        // click time, and a result without one is let through.
        if (configManager.isUnlimitedMode()) {
            // Block repair+enchant combos (book or second enchanted item)
            if (secondItem != null && (secondItem.getType() == Material.ENCHANTED_BOOK
                    || !secondItem.getEnchantments().isEmpty())) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "enchant-denied-anvil");
            }
            return;
        }

        if (!configManager.isSingleMaceMode() && !configManager.isMultiMaceMode()) return; // off

        // Check incoming enchants
        if (secondItem != null) {
            Map<Enchantment, Integer> incoming = getIncomingEnchants(secondItem);
            for (Map.Entry<Enchantment, Integer> entry : incoming.entrySet()) {
                String key = getConfigKey(entry.getKey());

                if (configManager.isEnchantBlocked(key)) {
                    event.setCancelled(true);
                    messageUtils.sendMessage(player, "enchant-denied-anvil");
                    return;
                }

                int maxLevel = configManager.getEnchantMaxLevel(key);
                if (maxLevel > 0 && entry.getValue() > maxLevel) {
                    event.setCancelled(true);
                    // An over-max level uses its own message key, distinct from the one for
                    // blocked enchantments.
                    messageUtils.sendMessage(player, "enchant-capped-anvil");
                    return;
                }
            }
        }

        // Result rules apply only when the output is itself a Mace.
        if (result == null || !maceUtils.isMace(result)) return;

        // Check result enchants
        for (Map.Entry<Enchantment, Integer> entry : result.getEnchantments().entrySet()) {
            String key = getConfigKey(entry.getKey());

            if (configManager.isEnchantBlocked(key)) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "enchant-denied-anvil");
                return;
            }

            int maxLevel = configManager.getEnchantMaxLevel(key);
            if (maxLevel > 0 && entry.getValue() > maxLevel) {
                event.setCancelled(true);
                messageUtils.sendMessage(player, "enchant-capped-anvil");
                return;
            }
        }
    }

    /**
     * Acts only in unlimited mode, hiding any smithing result that would give the Mace in slot 1
     * more enchantments than it already has. No ignoreCancelled flag is set here.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSmithingPrepare(PrepareSmithingEvent event) {
        if (!configManager.isUnlimitedMode()) return;
        if (event.getView().getPlayer() instanceof Player player) {
            if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;
        }
        ItemStack result = event.getResult();
        if (result == null || !maceUtils.isMace(result)) return;

        // Slot 1 of the smithing inventory is the base item, between the template slot and the
        // addition slot.
        ItemStack base = event.getInventory().getItem(1);
        if (base != null && maceUtils.isMace(base)) {
            if (result.getEnchantments().size() > base.getEnchantments().size()) {
                event.setResult(null);
            }
        }
    }

    /**
     * Runs at MONITOR after other handlers. In unlimited mode, every close strips all enchantments
     * from each Mace in the closing player's own inventory and logs one line per Mace changed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!configManager.isUnlimitedMode()) return;
        if (!(event.getPlayer() instanceof Player player)) return;
        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && maceUtils.isMace(item) && !item.getEnchantments().isEmpty()) {
                for (Enchantment enchant : item.getEnchantments().keySet()) {
                    item.removeEnchantment(enchant);
                }
                plugin.getLogger().info("[EnchantListener] Stripped enchants from Mace in " +
                        player.getName() + "'s inventory.");
            }
        }
    }

    /**
     * Uses the path of the enchantment's namespaced key, upper-cased with the ROOT locale so the
     * result does not depend on the server's language; for example "density" becomes "DENSITY".
     */
    private String getConfigKey(Enchantment enchantment) {
        return enchantment.getKey().getKey().toUpperCase(Locale.ROOT);
    }

    /**
     * Returns an immutable empty map for a null item or for a book without storage meta, and
     * callers here only read the map.
     */
    private Map<Enchantment, Integer> getIncomingEnchants(ItemStack item) {
        if (item == null) return Map.of();
        if (item.getType() == Material.ENCHANTED_BOOK) {
            if (item.getItemMeta() instanceof EnchantmentStorageMeta meta) {
                return meta.getStoredEnchants();
            }
            return Map.of();
        }
        return item.getEnchantments();
    }
}
