/*
 * Keeps the single-mace ownership record in step with players joining and leaving, and can rebuild
 * it from what is actually in the world. On quit, a player carrying the mace is stored in the
 * offline inventory and as owner. On join, that record is checked against the player's inventory,
 * and ownership moves to whoever really holds the mace, or the state is reset when no mace can be
 * found. Both handlers do nothing unless single-mace mode is on and the player's world is not
 * blacklisted. Every ownership change goes through ConfigManager setters, which write config.yml
 * at once.
 */
package com.lanrilin.listeners;

import com.lanrilin.LanriLin;
import com.lanrilin.managers.ConfigManager;
import com.lanrilin.utils.MaceUtils;
import com.lanrilin.utils.MessageUtils;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener implements Listener {

    private final LanriLin plugin;
    /**
     * Collaborators are fetched once, so the plugin must have created them before this listener is
     * built.
     */
    private final ConfigManager configManager;
    private final MaceUtils maceUtils;
    private final MessageUtils messageUtils;

    public PlayerConnectionListener(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.maceUtils = plugin.getMaceUtils();
        this.messageUtils = plugin.getMessageUtils();
    }

    /**
     * MONITOR priority runs this after other handlers of the same event have had their turn.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!configManager.isSingleMaceMode()) return;

        Player player = event.getPlayer();

        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        String playerUUID = player.getUniqueId().toString();

        // An entry here means the player quit while carrying the mace; it is removed first so it
        // is cleared in every branch below.
        if (configManager.isInOfflineInventory(playerUUID)) {
            configManager.removeFromOfflineInventory(playerUUID);

            if (maceUtils.playerHasMace(player)) {
                configManager.setMaceOwner(player.getUniqueId());

                if (configManager.isColoredNameEnabled()) {
                    messageUtils.applyColoredName(player);
                }

                plugin.getLogger().info("Mace holder " + player.getName() + " has reconnected.");
            } else {
                plugin.getLogger().warning("Mace holder " + player.getName() + " reconnected but no longer has the Mace!");

                // Searches online players; if someone else now carries it, they become owner
                // without a broadcast.
                Player maceHolder = maceUtils.findPlayerWithMace();
                if (maceHolder != null) {
                    configManager.setMaceOwner(maceHolder.getUniqueId());
                    if (configManager.isColoredNameEnabled()) {
                        messageUtils.applyColoredName(maceHolder);
                    }
                } else if (maceUtils.findDroppedMace() == null) {
                    plugin.getLogger().info("Mace appears to be lost. Resetting state.");
                    configManager.resetMaceState();
                    messageUtils.broadcast("mace-recipe-enabled");
                }
            }
        }

        // Covers a player who joins carrying a mace while the recorded owner is someone else or
        // nobody, but only after the mace counts as crafted.
        if (maceUtils.playerHasMace(player) && configManager.isMaceCrafted()) {
            String currentOwner = configManager.getMaceOwner();

            if (currentOwner == null || !currentOwner.equals(playerUUID)) {
                Player registeredOwner = maceUtils.getMaceHolder();

                // Ownership is taken over only when the registered owner is absent or offline; an
                // online owner keeps it.
                if (registeredOwner == null || !registeredOwner.isOnline()) {
                    configManager.setMaceOwner(player.getUniqueId());

                    // Dropping the old owner's offline entry stops their next join from running
                    // the reconnect branch above.
                    if (currentOwner != null) {
                        configManager.removeFromOfflineInventory(currentOwner);
                    }

                    if (configManager.isColoredNameEnabled()) {
                        messageUtils.applyColoredName(player);
                    }

                    Map<String, String> placeholders = messageUtils.placeholders("%player%", player.getName());
                    messageUtils.broadcast("mace-transferred", placeholders);

                    plugin.getLogger().info("Mace ownership transferred to " + player.getName() + " on join.");
                }
            }
        }

        // Reapplies the colored name whenever the recorded owner joins holding the mace, including
        // just after the branches above set them.
        String maceOwner = configManager.getMaceOwner();
        if (maceOwner != null && maceOwner.equals(playerUUID) && maceUtils.playerHasMace(player)) {
            if (configManager.isColoredNameEnabled()) {
                messageUtils.applyColoredName(player);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!configManager.isSingleMaceMode()) return;

        Player player = event.getPlayer();

        if (configManager.isWorldBlacklisted(player.getWorld().getName())) return;

        String playerUUID = player.getUniqueId().toString();

        // The holder is both marked offline and recorded as owner, so the join handler can later
        // verify the mace is still with them.
        if (maceUtils.playerHasMace(player)) {
            configManager.addToOfflineInventory(playerUUID);
            configManager.setMaceOwner(player.getUniqueId());

            plugin.getLogger().info("Mace holder " + player.getName() + " has disconnected. Mace is safe in offline inventory.");
        }

        // Colored names are removed for every quitting player, holder or not.
        if (configManager.isColoredNameEnabled()) {
            messageUtils.removeColoredName(player);
        }

        String maceOwner = configManager.getMaceOwner();
        // An owner who leaves without the mace hands it to the first online holder found; if none
        // is found, the owner record is kept.
        if (maceOwner != null && maceOwner.equals(playerUUID) && !maceUtils.playerHasMace(player)) {
            Player newHolder = maceUtils.findPlayerWithMace();
            if (newHolder != null) {
                configManager.setMaceOwner(newHolder.getUniqueId());
                configManager.removeFromOfflineInventory(playerUUID);

                if (configManager.isColoredNameEnabled()) {
                    messageUtils.applyColoredName(newHolder);
                }

                Map<String, String> placeholders = messageUtils.placeholders("%player%", newHolder.getName());
                messageUtils.broadcast("mace-transferred", placeholders);
            }
        }
    }

    /**
     * Rebuilds crafted and owner state from the first online player found holding a mace and stops
     * there; a dropped mace only marks it crafted and leaves the owner unchanged.
     */
    public void scanForMaceHolders() {
        if (!configManager.isSingleMaceMode()) return;

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (maceUtils.playerHasMace(player)) {
                configManager.setMaceCrafted(true);
                configManager.setMaceOwner(player.getUniqueId());

                if (configManager.isColoredNameEnabled()) {
                    messageUtils.applyColoredName(player);
                }

                plugin.getLogger().info("Found Mace in " + player.getName() + "'s inventory during scan.");
                return;
            }
        }

        if (maceUtils.findDroppedMace() != null) {
            configManager.setMaceCrafted(true);
            plugin.getLogger().info("Found dropped Mace during scan.");
        }
    }
}
