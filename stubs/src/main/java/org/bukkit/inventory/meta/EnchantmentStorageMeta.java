// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The enchantments an enchanted book stores for an anvil to pass on. */
public class EnchantmentStorageMeta extends ItemMeta {

    private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return stored.put(enchantment, level) == null;
    }
}
