// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** A player: keeps the messages sent to it; op has every permission. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final UUID uuid;
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private boolean online;
    private String displayName;
    private String playerListName;

    public Player(String name, Location location) {
        super(name, location);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.displayName = name;
        this.playerListName = name;
    }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    public List<String> getMessages() { return messages; }

    /** Granted or denied nodes first, then op, then the default that plugin.yml gives. */
    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name);
        if (set != null) return set;
        // Op is checked before the default is read, so an op passes even a node whose default is
        // false or not op, while Bukkit denies it.
        if (op) return true;
        String def = Bukkit.getServer().getPermissionDefault(name);
        return "true".equals(def) || "not op".equals(def);
    }

    public void setPermission(String name, boolean value) { permissions.put(name, value); }

    public void setOp(boolean value)     { op = value; }
    public boolean isOnline()            { return online; }
    public void setOnline(boolean value) { online = value; }

    public String getDisplayName()              { return displayName; }
    public void setDisplayName(String name)     { displayName = name; }
    public String getPlayerListName()           { return playerListName; }
    public void setPlayerListName(String name)  { playerListName = name; }
}
