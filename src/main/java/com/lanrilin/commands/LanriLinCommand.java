/*
 * Routes each /mace subcommand, whether typed by a player or by the console, to a private handler
 * that checks permissions, reads or changes the mace tracking state held by ConfigManager, and
 * reports back. Lookups of where the mace is go through MaceUtils. MessageUtils turns message keys
 * and placeholder maps into player-facing text, while console senders get fixed English lines
 * instead. The collaborators are fetched from the plugin once, in the constructor, and later used
 * without null checks, so they must already exist when this executor is built. Tab completion
 * offers the subcommands, hiding admin ones from non-admin players and the recipe entry when it is
 * disabled.
 */
package com.lanrilin.commands;

import com.lanrilin.LanriLin;
import com.lanrilin.listeners.RecipeGUIListener;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/**
 * Handles the /mace command and all its sub-commands.
 *
 * Sub-commands:
 *   /mace help        - Show help message
 *   /mace info        - Show current status and who holds the Mace
 *   /mace locate      - Locate the Mace holder
 *   /mace recipe      - Open the Mace crafting recipe GUI
 *   /mace reload      - Reload the plugin configuration
 *   /mace reset       - Reset the mace tracking state (admin only)
 *   /mace status      - Display detailed status information (admin only)
 *   /mace setowner    - Manually set the Mace owner (admin only)
 *   /mace forcereset  - Force-reset all tracking state (admin only)
 */
public class LanriLinCommand implements CommandExecutor, TabCompleter {

    /**
     * Cached once from the plugin and never re-fetched, so each handler keeps using whichever
     * instances the plugin returned at construction time.
     */
    private final LanriLin plugin;
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;
    private final RecipeGUIListener recipeGUIListener;

    // Permission nodes
    private static final String PERMISSION_ADMIN = "lanrilin.admin";
    /**
     * A player needs one of these nodes or lanrilin.admin for the matching subcommand; console
     * senders skip every permission check in this class.
     */
    private static final String PERMISSION_LOCATE = "lanrilin.locate";
    private static final String PERMISSION_INFO = "lanrilin.info";
    private static final String PERMISSION_RECIPE = "lanrilin.recipe";

    /**
     * Must run after the plugin has created its config, mace, message and recipe GUI helpers,
     * because their getters are read here and stored in final fields.
     */
    public LanriLinCommand(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
        this.recipeGUIListener = plugin.getRecipeGUIListener();
    }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage text; every error,
     * including a missing setowner argument, is reported by the handlers themselves.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Default behaviour: show help
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Only the first argument is lowercased, so "/mace INFO" reaches the same handler as
        // "/mace info", while a setowner player name keeps its case.
        switch (args[0].toLowerCase()) {
            case "help" -> showHelp(sender);
            case "info" -> showInfo(sender);
            // Three words share one handler, so "/mace where" behaves exactly like "/mace locate".
            case "locate", "find", "where" -> locateMace(sender);
            case "reload" -> reloadConfig(sender);
            case "reset" -> resetMaceState(sender);
            case "status" -> showStatus(sender);
            case "recipe" -> showRecipe(sender);
            case "setowner" -> {
                // Without a player name the usage hint is sent and nothing changes; any arguments
                // after the name are ignored.
                if (args.length < 2) {
                    sender.sendMessage(messageUtils.colorize("&cUsage: /mace setowner <player>"));
                } else {
                    setOwner(sender, args[1]);
                }
            }
            case "forcereset" -> forceReset(sender);
            // Players get the translatable "unknown-command" message, while the console gets a
            // fixed line because the keyed message helpers used here take a Player.
            default -> {
                if (sender instanceof Player) {
                    messageUtils.sendMessage((Player) sender, "unknown-command");
                } else {
                    sender.sendMessage("Unknown subcommand. Use /mace help");
                }
            }
        }

        return true;
    }

    // =========================================================================
    // Sub-command implementations
    // =========================================================================

    /**
     * Handles /mace recipe - opens the crafting recipe GUI.
     * Respects the recipe command config option and lanrilin.recipe permission.
     */
    private void showRecipe(CommandSender sender) {
        // The GUI can only be opened for a player, so console senders are turned away before the
        // config and permission checks.
        if (!(sender instanceof Player)) {
            sender.sendMessage("[LanriLin] /mace recipe can only be used by players.");
            return;
        }

        Player player = (Player) sender;

        // Check if the command is enabled in config
        if (!configManager.isRecipeCommandEnabled()) {
            // The config switch is checked before permissions, so even admins see this notice
            // while the command is disabled.
            player.sendMessage(messageUtils.colorize("&cThe recipe command is currently disabled on this server."));
            return;
        }

        // Permission: lanrilin.recipe OR admin
        if (!player.hasPermission(PERMISSION_RECIPE) && !player.hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage(player, "no-permission");
            return;
        }

        // Opening the inventory is left entirely to the listener; nothing else in this class
        // touches the GUI.
        recipeGUIListener.openRecipeGUI(player);
    }

    /**
     * Shows the help message listing all available commands.
     */
    private void showHelp(CommandSender sender) {
        // Player help is built from language keys, while the console branch prints a fixed list of
        // every subcommand.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            messageUtils.sendRawMessage(player, "help-header");
            messageUtils.sendRawMessage(player, "help-locate");
            messageUtils.sendRawMessage(player, "help-info");
            if (configManager.isRecipeCommandEnabled()) {
                messageUtils.sendRawMessage(player, "help-recipe");
            }
            // Admins see reload, reset and status here; the player help has no lines for setowner
            // or forcereset.
            if (player.hasPermission(PERMISSION_ADMIN)) {
                messageUtils.sendRawMessage(player, "help-reload");
                messageUtils.sendRawMessage(player, "help-reset");
                messageUtils.sendRawMessage(player, "help-status");
            }
            messageUtils.sendRawMessage(player, "help-footer");
        } else {
            sender.sendMessage("=== LanriLin Help ===");
            sender.sendMessage("/mace recipe      - View the Mace crafting recipe");
            sender.sendMessage("/mace locate      - Find the Mace holder");
            sender.sendMessage("/mace info        - Show plugin info");
            sender.sendMessage("/mace reload      - Reload configuration");
            sender.sendMessage("/mace reset       - Reset mace state");
            sender.sendMessage("/mace status      - Show detailed status");
            sender.sendMessage("/mace setowner <player> - Set mace owner");
            sender.sendMessage("/mace forcereset  - Force reset all state");
        }
    }

    /**
     * Shows plugin info including current mode and mace status.
     */
    private void showInfo(CommandSender sender) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // Console senders skip this check and always see the info.
            if (!player.hasPermission(PERMISSION_INFO) && !player.hasPermission(PERMISSION_ADMIN)) {
                messageUtils.sendMessage(player, "no-permission");
                return;
            }

            String mode = configManager.getPluginMode().getDisplayName();
            boolean exists = configManager.isMaceCrafted();
            // A null holder name means no holder is known, and the player view shows "None" in its
            // place.
            String owner = maceUtils.getMaceHolderName();
            if (owner == null) owner = "None";

            // Each placeholder map carries one token for the message key that uses it, for example
            // "%owner%" mapped to the holder's name for "info-mace-owner".
            Map<String, String> modePlaceholder = messageUtils.placeholders("%mode%", mode);
            Map<String, String> existsPlaceholder = messageUtils.placeholders("%exists%",
                    messageUtils.formatBoolean(exists));
            Map<String, String> ownerPlaceholder = messageUtils.placeholders("%owner%", owner);

            messageUtils.sendRawMessage(player, "info-header");
            messageUtils.sendRawMessage(player, "info-mode", modePlaceholder);
            messageUtils.sendRawMessage(player, "info-mace-exists", existsPlaceholder);
            messageUtils.sendRawMessage(player, "info-mace-owner", ownerPlaceholder);
            // The cap line is built from the language prefix plus fixed English rather than a
            // message key, and appears only in multi-mace mode.
            if (configManager.isMultiMaceMode()) {
                player.sendMessage(messageUtils.colorize(plugin.getLanguageManager().getPrefix() + "&eMace Cap: &a" + configManager.getMultiMaceMaxCount()));
            }
            messageUtils.sendRawMessage(player, "info-footer");
        } else {
            sender.sendMessage("=== LanriLin Info ===");
            sender.sendMessage("Mode: " + configManager.getPluginMode().getDisplayName());
            sender.sendMessage("Mace Exists: " + configManager.isMaceCrafted());
            // Here the holder name is concatenated directly, without the "None" substitution used
            // for players.
            sender.sendMessage("Mace Owner: " + maceUtils.getMaceHolderName());
            if (configManager.isMultiMaceMode()) {
                sender.sendMessage("Mace Cap: " + configManager.getMultiMaceMaxCount());
            }
        }
    }

    /**
     * Attempts to locate the Mace: an online holder, then the tracked offline holder,
     * then a dropped Mace item.
     */
    private void locateMace(CommandSender sender) {
        // Only players are permission-checked: the allow-locate-for-all option opens locating to
        // every player, while the console can always locate.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // Permission: lanrilin.locate OR allow-locate-for-all config OR admin
            boolean canLocate = player.hasPermission(PERMISSION_LOCATE)
                    || player.hasPermission(PERMISSION_ADMIN)
                    || configManager.isAllowLocateForAll();
            if (!canLocate) {
                messageUtils.sendMessage(player, "locate-no-permission");
                return;
            }
        }

        // When the config says no mace has been crafted, the search stops at once without scanning
        // players or dropped items.
        if (!configManager.isMaceCrafted()) {
            if (sender instanceof Player) {
                messageUtils.sendMessage((Player) sender, "locate-no-mace");
            } else {
                sender.sendMessage("No Mace currently exists on the server.");
            }
            return;
        }

        // Check for an online player holding the mace
        Player holder = maceUtils.findPlayerWithMace();
        // Sources are tried in order (an online holder, then the stored offline holder, then a
        // dropped item entity), and the first one found ends the method, so an online holder wins
        // even when an offline holder is also recorded.
        if (holder != null) {
            // The holder's live position is formatted at the moment of the command, so the report
            // shows where the player stands now.
            String locString = maceUtils.formatLocation(holder.getLocation());
            Map<String, String> placeholders = messageUtils.placeholders(
                    "%player%", holder.getName(),
                    "%location%", locString
            );
            if (sender instanceof Player) {
                messageUtils.sendMessage((Player) sender, "locate-player-online", placeholders);
            } else {
                sender.sendMessage("Mace held by " + holder.getName() + " at " + locString);
            }
            return;
        }

        // Check offline owner
        String offlineHolder = configManager.getOfflineMaceHolder();
        if (offlineHolder != null) {
            try {
                // The stored value is parsed as a UUID string; a malformed one throws
                // IllegalArgumentException, which is swallowed so the search falls through to
                // dropped items.
                UUID uuid = UUID.fromString(offlineHolder);
                String name = Bukkit.getOfflinePlayer(uuid).getName();
                // getName can return null for a UUID the server has no name for, so "Unknown" is
                // shown instead.
                if (name == null) name = "Unknown";
                Map<String, String> placeholders = messageUtils.placeholders("%player%", name);
                if (sender instanceof Player) {
                    messageUtils.sendMessage((Player) sender, "locate-player-offline", placeholders);
                } else {
                    sender.sendMessage("Mace held by " + name + " (Offline)");
                }
                return;
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Check for dropped item
        Item droppedMace = maceUtils.findDroppedMace();
        // Reached only when no online holder was found and the offline holder was absent or
        // unparsable.
        if (droppedMace != null) {
            String locString = maceUtils.formatLocation(droppedMace.getLocation());
            if (sender instanceof Player) {
                // Unlike the other branches, the player message is a fixed English line with the
                // language prefix rather than a message key.
                sender.sendMessage(messageUtils.colorize(plugin.getLanguageManager().getPrefix() + "&eThe &6Mace &eis dropped at &b" + locString));
            } else {
                sender.sendMessage("Mace is dropped at " + locString);
            }
            return;
        }

        // Holder not found
        if (sender instanceof Player) {
            // The "locate-no-mace" key is reused here for a mace that is recorded as crafted but
            // could not be found anywhere.
            messageUtils.sendMessage((Player) sender, "locate-no-mace");
        } else {
            sender.sendMessage("Mace could not be located.");
        }
    }

    /**
     * Reloads the plugin configuration.
     */
    private void reloadConfig(CommandSender sender) {
        if (sender instanceof Player && !((Player) sender).hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage((Player) sender, "no-permission");
            return;
        }
        // The whole reload is delegated to the plugin; this handler only gates it behind
        // lanrilin.admin for players and confirms afterwards.
        plugin.reload();
        if (sender instanceof Player) {
            messageUtils.sendMessage((Player) sender, "reload-success");
        } else {
            sender.sendMessage("LanriLin configuration reloaded.");
        }
    }

    /**
     * Resets the mace tracking state and removes colored names from online players.
     */
    private void resetMaceState(CommandSender sender) {
        if (sender instanceof Player && !((Player) sender).hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage((Player) sender, "no-permission");
            return;
        }
        // The stored state is reset first, and then colored names are stripped from every online
        // player, so nobody online keeps the holder color once no owner is tracked.
        configManager.resetMaceState();
        // Remove colored names from all online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            messageUtils.removeColoredName(p);
        }
        if (sender instanceof Player) {
            messageUtils.sendMessage((Player) sender, "reset-success");
        } else {
            sender.sendMessage("Mace state has been reset.");
        }
        // The sender's name is logged so admin resets can be traced in the server log.
        plugin.getLogger().info("Mace state reset by " + sender.getName());
    }

    /**
     * Shows detailed current status of the plugin.
     */
    private void showStatus(CommandSender sender) {
        if (sender instanceof Player && !((Player) sender).hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage((Player) sender, "no-permission");
            return;
        }

        sender.sendMessage(messageUtils.colorize("&6&l=== LanriLin Status ==="));
        // Status shows the raw enum constant name, while /mace info shows the display name of the
        // same mode.
        sender.sendMessage(messageUtils.colorize("&ePlugin Mode: &a" + configManager.getPluginMode().name()));
        sender.sendMessage(messageUtils.colorize("&eMace Crafted: &a" + configManager.isMaceCrafted()));
        // Both the stored owner UUID and the resolved holder name are listed, so a stored UUID can
        // be compared with the name the lookup returns.
        sender.sendMessage(messageUtils.colorize("&eMace Owner UUID: &a" + configManager.getMaceOwner()));
        sender.sendMessage(messageUtils.colorize("&eMace Owner Name: &a" + maceUtils.getMaceHolderName()));
        sender.sendMessage(messageUtils.colorize("&eIn Offline Inv: &a" + configManager.isMaceInOfflineInventory()));
        sender.sendMessage(messageUtils.colorize("&eOffline Holder: &a" + configManager.getOfflineMaceHolder()));
        sender.sendMessage(messageUtils.colorize("&eLanguage: &a" + configManager.getLanguage()));
        sender.sendMessage(messageUtils.colorize("&eAnnounce Events: &a" + configManager.isAnnounceEvents()));
        sender.sendMessage(messageUtils.colorize("&eColored Names: &a" + configManager.isColoredNameEnabled()));
        sender.sendMessage(messageUtils.colorize("&eName Color: &a" + configManager.getMaceNameColor()));
        sender.sendMessage(messageUtils.colorize("&eAllowed Containers: &a" + configManager.getAllowedContainers()));
        sender.sendMessage(messageUtils.colorize("&eCustom Recipe: &a" + configManager.isCustomRecipeEnabled()));
        sender.sendMessage(messageUtils.colorize("&eRecipe Command: &a" + configManager.isRecipeCommandEnabled()));
        
        if (configManager.isMultiMaceMode()) {
            sender.sendMessage(messageUtils.colorize("&eMax Mace Count: &a" + configManager.getMultiMaceMaxCount()));
        }

        // Show active enchantment restrictions for current mode
        if (configManager.isSingleMaceMode() || configManager.isMultiMaceMode()) {
            sender.sendMessage(messageUtils.colorize("&eActive Enchant Restrictions:"));
            // Only enabled restrictions are listed. Each shows BLOCKED when the enchantment is
            // blocked outright and its level cap otherwise; for example, a restriction with max
            // level 3 prints "Capped at 3" after its key.
            configManager.getActiveEnchantRestrictions().forEach((key, restriction) -> {
                if (restriction.isEnabled()) {
                    String detail = restriction.shouldBlock()
                            ? "&4BLOCKED"
                            : "&eCapped at &a" + restriction.getMaxLevel();
                    sender.sendMessage(messageUtils.colorize("  &7" + key + ": " + detail));
                }
            });
        }
        sender.sendMessage(messageUtils.colorize("&6&l==========================="));
    }

    /**
     * Manually sets the Mace owner to a specific player.
     */
    private void setOwner(CommandSender sender, String playerName) {
        if (sender instanceof Player && !((Player) sender).hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage((Player) sender, "no-permission");
            return;
        }

        // Only online players can be targeted, since the lookup goes through Bukkit.getPlayer.
        Player target = Bukkit.getPlayer(playerName);
        if (target == null) {
            sender.sendMessage(messageUtils.colorize("&cPlayer not found: " + playerName));
            return;
        }

        // The missing-mace check only warns; the owner is still set, so ownership can be assigned
        // before the item is handed over.
        if (!maceUtils.playerHasMace(target)) {
            sender.sendMessage(messageUtils.colorize("&cWarning: " + playerName + " does not have a Mace in their inventory!"));
        }

        // The mace is marked as crafted along with the owner change, so info and locate treat it
        // as existing from now on.
        configManager.setMaceCrafted(true);
        configManager.setMaceOwner(target.getUniqueId());
        // The colored name is applied to the new owner only when that option is enabled; no other
        // player's name is changed here.
        if (configManager.isColoredNameEnabled()) {
            messageUtils.applyColoredName(target);
        }
        sender.sendMessage(messageUtils.colorize("&aMace owner set to " + target.getName()));
        plugin.getLogger().info("Mace owner set to " + target.getName() + " by " + sender.getName());
    }

    /**
     * Force-resets all tracking state including offline inventory.
     * More aggressive than /mace reset.
     */
    private void forceReset(CommandSender sender) {
        if (sender instanceof Player && !((Player) sender).hasPermission(PERMISSION_ADMIN)) {
            messageUtils.sendMessage((Player) sender, "no-permission");
            return;
        }

        // Does everything /mace reset does and also clears the stored offline inventory; the reply
        // is the same fixed line for players and the console.
        configManager.resetMaceState();
        configManager.clearOfflineInventory();

        // Remove colored names from all online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            messageUtils.removeColoredName(p);
        }

        sender.sendMessage(messageUtils.colorize("&aForce reset complete. All mace state cleared."));
        plugin.getLogger().info("Force reset performed by " + sender.getName());
    }

    // =========================================================================
    // Tab completion
    // =========================================================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument position, and the second one after setowner, get suggestions.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList(
                    "help", "info", "locate"
            ));
            // Add "recipe" only when the command is enabled in config
            if (configManager.isRecipeCommandEnabled()) {
                subs.add("recipe");
            }
            // Admin-only subcommands
            if (!(sender instanceof Player) || ((Player) sender).hasPermission(PERMISSION_ADMIN)) {
                // Console senders count as admins here, matching the handlers, which only
                // permission-check players.
                subs.addAll(Arrays.asList("reload", "reset", "status", "setowner", "forcereset"));
            }
            // Suggestions are filtered by case-insensitive prefix on what has been typed. For
            // example, "re" typed by an admin with the recipe command enabled gives recipe, reload
            // and reset, in list order.
            String input = args[0].toLowerCase();
            return subs.stream()
                    .filter(s -> s.startsWith(input))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("setowner")) {
            // For "/mace setowner", the second argument completes to online player names, matched
            // without regard to case.
            String input = args[1].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(input))
                    .collect(Collectors.toList());
        }
        // An empty list, rather than null, makes Bukkit offer no suggestions instead of falling
        // back to player names.
        return new ArrayList<>();
    }
}
