// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    /**
     * Unlike Bukkit, which refuses more than nine ingredients, this stub adds any number.
     */
    public ShapelessRecipe addIngredient(Material material) {
        ingredients.add(new ItemStack(material));
        return this;
    }

    public List<ItemStack> getIngredientList() { return new ArrayList<>(ingredients); }

    @Override
    public NamespacedKey getKey()  { return key; }

    @Override
    public ItemStack getResult()   { return result; }
}
