/*
 * Drives the plug-in's handling of destroyed maces through events. Each test crafts a mace with a
 * cancellable craft event, drops it as an item entity, then damages or despawns that entity. It
 * then reads the chat messages, the flags saved in config.yml and the player's display name. The
 * helpers share the player's slot 0: craft fills it only when the craft is allowed, and drop
 * empties it before spawning the item, so the mace exists only as the dropped entity.
 */
package com.lanrilin;

import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.junit.jupiter.api.*;

class DestructionListenerTest extends PluginTestBase {

    private boolean craft(Player p) {
        CraftItemEvent e = new CraftItemEvent(server.getRecipe(new NamespacedKey("minecraft", "mace")),
                p.openInventory(Bukkit.createInventory(null, InventoryType.WORKBENCH, "")), ClickType.LEFT, InventoryAction.PICKUP_ALL);
        fire(e);
        // Firing the event adds nothing to the inventory, so the mace is placed by hand only when
        // the craft is allowed. The return value lets a test check whether crafting works again.
        if (!e.isCancelled()) p.getInventory().setItem(0, mace());
        return !e.isCancelled();
    }

    private Item drop(Player p) {
        // Clearing slot 0 first leaves the dropped entity as the only copy, so an inventory scan
        // no longer finds the mace on the player.
        p.getInventory().setItem(0, null);
        Item i = p.getWorld().dropItemNaturally(p.getLocation(), mace());
        fire(new PlayerDropItemEvent(p, i));
        return i;
    }

    private String destroyed(Player p, EntityDamageEvent.DamageCause c) {
        craft(p);
        Item i = drop(p);
        fire(new EntityDamageEvent(i, c));
        // One tick after removal lets anything the plug-in scheduled run before the messages are
        // read.
        i.remove();
        server.tick(1);
        // The second-to-last message is the destruction notice, which comes before the
        // recipe-enabled notice that callers read with last.
        return p.getMessages().get(p.getMessages().size() - 2);
    }

    @Test
    void lavaResetsAndCraftingWorksAgain() {
        Player a = join("A", false);
        assertEquals(text("mace-destroyed-lava").replace("%player%", "A"), destroyed(a, LAVA));
        assertEquals(text("mace-recipe-enabled"), last(a));
        assertEquals("false", saved().getString("settings.mace-crafted"));
        assertTrue(craft(a));
    }

    @Test
    void causesMapToMessages() {
        Player a = join("A", false);
        craft(a);
        Item i = drop(a);
        // ENTITY_ATTACK damage is expected not to count as destruction, so the crafted flag stays
        // true after a tick.
        fire(new EntityDamageEvent(i, ENTITY_ATTACK));
        server.tick(1);
        assertEquals("true", saved().getString("settings.mace-crafted"));
        i.remove();
        // The crafted flag is still true here, so the first craft inside destroyed is expected to
        // be cancelled and add nothing; the mace is set by hand so drop has something to clear.
        a.getInventory().setItem(0, mace());
        // Map.of iteration order is unspecified, so each cause must give its message whichever
        // runs first.
        Map.of(CONTACT, "cactus", FIRE_TICK, "fire", BLOCK_EXPLOSION, "explosion", KILL, "despawn").forEach((c, k) ->
                assertEquals(text("mace-destroyed-" + k).replace("%player%", "A"), destroyed(a, c)));
        craft(a);
        // A real despawn event is compared against the message without any player substitution,
        // unlike the KILL damage case above.
        fire(new ItemDespawnEvent(drop(a)));
        assertEquals(text("mace-destroyed-despawn"), a.getMessages().get(a.getMessages().size() - 2));
        assertEquals("false", saved().getString("settings.mace-crafted"));
    }

    @Test
    void burningMacePickedUpIsNotReportedBurned() {
        Player a = join("A", false);
        craft(a);
        Item i = drop(a);
        fire(new EntityCombustEvent(i));
        fire(new EntityDamageEvent(i, FIRE_TICK));
        // Burning and fire damage followed by a pickup must not count as a loss: after 100 ticks
        // the flag stays true and no recipe-enabled notice is sent.
        fire(new EntityPickupItemEvent(a, i));
        a.getInventory().setItem(0, mace());
        i.remove();
        server.tick(100);
        assertEquals("true", saved().getString("settings.mace-crafted"));
        assertFalse(a.getMessages().contains(text("mace-recipe-enabled")));
    }

    @Test
    void deathDropsAndKeepInventoryGivesBack() {
        Player a = join("A", false);
        craft(a);
        server.tick(1);
        PlayerDeathEvent e = new PlayerDeathEvent(a, new ArrayList<>(List.of(mace())));
        // With keepInventory set, the death is reported, the owner is cleared and the plain name
        // returns at once; 20 ticks later the owner and the coloured name are expected back.
        e.setKeepInventory(true);
        fire(e);
        assertEquals(text("mace-dropped-death").replace("%player%", "A"), last(a));
        assertNull(saved().getString("settings.mace-owner"));
        assertEquals("A", a.getDisplayName());
        server.tick(20);
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertNotEquals("A", a.getDisplayName());
    }

    @Test
    void dropRemovesColouredName() {
        Player a = join("A", false);
        craft(a);
        assertNotEquals("A", a.getDisplayName());
        drop(a);
        assertEquals("A", a.getDisplayName());
    }

    @Test
    void checkMovesOwnerAndWarns() throws Exception {
        List<String> log = new ArrayList<>();
        // Collects WARNING records from the logger named LanriLin so the test can count warnings
        // from the periodic check.
        Logger.getLogger("LanriLin").addHandler(new Handler() {
            public void publish(LogRecord r) { if (r.getLevel() == Level.WARNING) log.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        configure("advanced.mace-check-interval", 40);
        Player a = join("A", false), b = join("B", false);
        craft(a);
        // Moves the same ItemStack to B without firing any event, so only the periodic check can
        // notice the move.
        b.getInventory().setItem(3, a.getInventory().getItem(0));
        a.getInventory().setItem(0, null);
        // With an interval of 40, 39 ticks leave A as owner; the 40th tick runs the check and
        // moves ownership to B.
        server.tick(39);
        assertEquals(a.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        server.tick(1);
        assertEquals(b.getUniqueId().toString(), saved().getString("settings.mace-owner"));
        assertNotEquals("B", b.getDisplayName());
        // After this, no one holds the mace, and the next check 40 ticks later is expected to log
        // exactly one warning.
        b.getInventory().setItem(3, null);
        assertTrue(log.isEmpty());
        server.tick(40);
        assertEquals(1, log.size());
    }
}
