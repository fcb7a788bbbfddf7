// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** The enchantments a Mace can carry. */
public final class Enchantment {

    public static final Enchantment DENSITY            = new Enchantment("density");
    public static final Enchantment BREACH             = new Enchantment("breach");
    public static final Enchantment WIND_BURST         = new Enchantment("wind_burst");
    public static final Enchantment SMITE              = new Enchantment("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods");
    public static final Enchantment FIRE_ASPECT        = new Enchantment("fire_aspect");
    public static final Enchantment UNBREAKING         = new Enchantment("unbreaking");
    public static final Enchantment MENDING            = new Enchantment("mending");

    private final NamespacedKey key;

    private Enchantment(String key) { this.key = new NamespacedKey("minecraft", key); }

    public NamespacedKey getKey() { return key; }
}
