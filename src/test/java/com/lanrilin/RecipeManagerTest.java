/*
 * Checks how the custom-recipe settings in config.yml change the registered mace recipes. Each
 * configure call reloads the plug-in, and the tests then look up the vanilla minecraft:mace key
 * and the custom lanrilin:lanrilin_mace key on the server.
 */
package com.lanrilin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.bukkit.*;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

class RecipeManagerTest extends PluginTestBase {

    private static final NamespacedKey VANILLA = new NamespacedKey("minecraft", "mace"),
            CUSTOM = new NamespacedKey("lanrilin", "lanrilin_mace");

    @Test
    void customRecipeReplacesSwapsAndGoes() throws Exception {
        configure("custom-recipe.enabled", true, "custom-recipe.result-amount", 2);
        // Enabling the custom recipe removes the vanilla one; the shape from the default settings
        // is three rows of three, with H above B.
        assertNull(server.getRecipe(VANILLA));
        ShapedRecipe r = (ShapedRecipe) server.getRecipe(CUSTOM);
        assertArrayEquals(new String[] {" H ", " B ", "   "}, r.getShape());
        assertEquals(Material.BREEZE_ROD, r.getIngredientMap().get('B').getType());
        assertEquals(2, r.getResult().getAmount());
        configure("custom-recipe.type", "shapeless");
        // The shapeless variant has two ingredients, and the vanilla recipe stays removed.
        assertEquals(2, ((ShapelessRecipe) server.getRecipe(CUSTOM)).getIngredientList().size());
        assertNull(server.getRecipe(VANILLA));
        // Disabling the custom recipe removes it and brings back the vanilla two-row shape, H
        // above B.
        configure("custom-recipe.enabled", false);
        assertNull(server.getRecipe(CUSTOM));
        ShapedRecipe vanilla = (ShapedRecipe) server.getRecipe(VANILLA);
        assertArrayEquals(new String[] {"H", "B"}, vanilla.getShape());
        assertEquals(Material.HEAVY_CORE, vanilla.getIngredientMap().get('H').getType());
        assertEquals(Material.BREEZE_ROD, vanilla.getIngredientMap().get('B').getType());
    }

    @Test
    void shapePaddedUnknownMaterialsSkipped() throws Exception {
        configure("custom-recipe.enabled", true, "custom-recipe.shape", List.of("DX", "I"),
                "custom-recipe.ingredients", Map.of("D", "diamond", "I", "IRON_INGOT", "X", "ruby", "Z", "stick"));
        ShapedRecipe r = (ShapedRecipe) server.getRecipe(CUSTOM);
        // Rows are padded with spaces to three by three, so "DX" becomes "DX " and "I" becomes "I
        // ".
        assertArrayEquals(new String[] {"DX ", "I  ", "   "}, r.getShape());
        assertEquals(Set.of('D', 'I'), r.getIngredientMap().keySet());
        assertEquals(Material.DIAMOND, r.getIngredientMap().get('D').getType());
        // Shapeless names ignore case and unknown ones are dropped, so stick, ruby, STICK gives
        // two sticks.
        configure("custom-recipe.type", "SHAPELESS", "custom-recipe.shapeless-ingredients", List.of("stick", "ruby", "STICK"));
        assertEquals(List.of(Material.STICK, Material.STICK),
                ((ShapelessRecipe) server.getRecipe(CUSTOM)).getIngredientList().stream().map(ItemStack::getType).toList());
    }
}
