// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of symbols, each symbol standing for an ingredient; a symbol without one is empty. */
public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ShapedRecipe shape(String... rows) {
        shape = rows.clone();
        return this;
    }

    /** A symbol that the shape does not use is refused, as the server does. */
    public ShapedRecipe setIngredient(char symbol, Material material) {
        if (String.join("", shape).indexOf(symbol) < 0) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        }
        ingredients.put(symbol, new ItemStack(material));
        return this;
    }

    public String[] getShape()                         { return shape.clone(); }
    public Map<Character, ItemStack> getIngredientMap() { return new LinkedHashMap<>(ingredients); }

    @Override
    public NamespacedKey getKey()  { return key; }

    @Override
    public ItemStack getResult()   { return result; }
}
