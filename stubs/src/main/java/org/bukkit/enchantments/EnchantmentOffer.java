// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.enchantments;

/** One of the three offers an enchanting table shows. */
public class EnchantmentOffer {

    private Enchantment enchantment;
    private int enchantmentLevel;

    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel, int cost) {
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Enchantment getEnchantment()               { return enchantment; }
    public void setEnchantment(Enchantment value)     { enchantment = value; }
    public int getEnchantmentLevel()                  { return enchantmentLevel; }
    public void setEnchantmentLevel(int level)        { enchantmentLevel = level; }
}
