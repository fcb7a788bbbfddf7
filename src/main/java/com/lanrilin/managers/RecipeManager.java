package com.lanrilin.managers;

import com.lanrilin.LanriLin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * Manages the Mace crafting recipe — either vanilla or a custom shaped/shapeless recipe.
 *
 * Custom recipes let you pick ANY Minecraft materials as ingredients.
 */
public class RecipeManager {

    private final LanriLin plugin;
    private final ConfigManager configManager;

    // Track the custom recipe key so we can remove it on reload/disable
    private static final String CUSTOM_KEY = "lanrilin_mace";
    /**
     * Null whenever no custom recipe is registered. removeCustomRecipe relies on this to know
     * whether anything needs removing.
     */
    private NamespacedKey customRecipeKey;
    // The vanilla minecraft:mace recipe while it is removed, so that disabling the custom recipe can restore it
    private Recipe vanillaRecipe;

    public RecipeManager(LanriLin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Entry point — call this on enable and on reload.
     * Cleans up old recipes first, then applies whatever the config says.
     */
    public void setup() {
        // Always remove our old custom recipe before re-registering
        removeCustomRecipe();

        if (!configManager.isCustomRecipeEnabled()) {
            // Custom recipe disabled — put back the vanilla recipe if we removed it earlier
            if (vanillaRecipe != null) {
                plugin.getServer().addRecipe(vanillaRecipe);
                vanillaRecipe = null;
            }
            plugin.getLogger().info("[RecipeManager] Custom recipe disabled — vanilla recipe active.");
            return;
        }

        // Custom recipe is ON — remove the vanilla Mace recipe so there's only one way to craft it
        removeVanillaMaceRecipes();

        // Any value other than SHAPELESS, in any case and including null, registers a shaped
        // recipe.
        String type = configManager.getCustomRecipeType();
        if ("SHAPELESS".equalsIgnoreCase(type)) {
            registerShapelessRecipe();
        } else {
            // Default to SHAPED
            registerShapedRecipe();
        }
    }

    // ─── Removal ─────────────────────────────────────────────────────────────

    /**
     * Removes the vanilla Mace recipe from the server.
     * We use the minecraft:mace NamespacedKey, and keep the recipe so setup() can restore it.
     */
    private void removeVanillaMaceRecipes() {
        NamespacedKey vanillaKey = new NamespacedKey("minecraft", "mace");
        Recipe vanilla = plugin.getServer().getRecipe(vanillaKey);
        if (vanilla != null) vanillaRecipe = vanilla;
        plugin.getServer().removeRecipe(vanillaKey);
        plugin.getLogger().info("[RecipeManager] Removed vanilla Mace recipe.");
    }

    /**
     * Removes our previously registered custom recipe so we can swap configs cleanly.
     */
    private void removeCustomRecipe() {
        if (customRecipeKey != null) {
            plugin.getServer().removeRecipe(customRecipeKey);
            plugin.getLogger().info("[RecipeManager] Removed previous custom Mace recipe.");
            customRecipeKey = null;
        }
    }

    // ─── Shaped Recipe ───────────────────────────────────────────────────────

    /**
     * Registers a shaped recipe using the pattern from config.
     * The config supports up to 3 rows of 3 characters each.
     * Spaces (' ') mean "empty slot" — just leave it out of the ingredients map.
     */
    private void registerShapedRecipe() {
        // The padding below adds rows to this list directly.
        List<String> shapeRows = configManager.getCustomRecipeShape();
        Map<Character, String> ingredientMap = configManager.getCustomRecipeIngredients();
        int resultAmount = configManager.getCustomRecipeResultAmount();

        if (shapeRows == null || shapeRows.isEmpty()) {
            plugin.getLogger().warning("[RecipeManager] custom-recipe.shape is empty! Cannot register shaped recipe.");
            return;
        }

        // Pad with spaces if config has fewer than 3 rows
        while (shapeRows.size() < 3) {
            shapeRows.add("   ");
        }

        String[] shape = new String[3];
        for (int i = 0; i < 3; i++) {
            String row = shapeRows.get(i);
            // Pad or trim to exactly 3 chars
            row = String.format("%-3s", row);
            if (row.length() > 3) row = row.substring(0, 3);
            shape[i] = row;
        }

        ItemStack result = new ItemStack(Material.MACE, resultAmount);
        // Both recipe types use this one key, so a single removal clears either kind.
        customRecipeKey = new NamespacedKey(plugin, CUSTOM_KEY);

        ShapedRecipe recipe = new ShapedRecipe(customRecipeKey, result);
        recipe.shape(shape[0], shape[1], shape[2]);

        // Assign each ingredient character to its material
        String usedSymbols = String.join("", shape);
        for (Map.Entry<Character, String> entry : ingredientMap.entrySet()) {
            char ingredientChar = entry.getKey();

            // Skip space characters — these are empty slots — and symbols the shape does not use
            if (ingredientChar == ' ' || usedSymbols.indexOf(ingredientChar) < 0) continue;

            Material material = parseMaterial(entry.getValue());
            // The shape character stays without an ingredient.
            if (material == null) continue; // Missing or unknown material

            recipe.setIngredient(ingredientChar, material);
        }

        // Reached only after the key was cleared at the start of setup, so no earlier recipe with
        // this key is still registered.
        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("[RecipeManager] Registered SHAPED Mace recipe.");
    }

    // ─── Shapeless Recipe ────────────────────────────────────────────────────

    /**
     * Registers a shapeless recipe — just a flat list of materials, no grid.
     * All materials must be placed in the crafting grid, in any order.
     */
    private void registerShapelessRecipe() {
        List<String> ingredientStrings = configManager.getCustomRecipeShapelessIngredients();
        // Values above 1 make each craft yield several maces.
        int resultAmount = configManager.getCustomRecipeResultAmount();

        if (ingredientStrings == null || ingredientStrings.isEmpty()) {
            plugin.getLogger().warning("[RecipeManager] custom-recipe.shapeless-ingredients is empty! Cannot register shapeless recipe.");
            return;
        }

        ItemStack result = new ItemStack(Material.MACE, resultAmount);
        // Set only once the ingredient list has passed the check above, so an early return leaves
        // the key null.
        customRecipeKey = new NamespacedKey(plugin, CUSTOM_KEY);

        ShapelessRecipe recipe = new ShapelessRecipe(customRecipeKey, result);

        for (String materialName : ingredientStrings) {
            Material material = parseMaterial(materialName);
            if (material == null) continue; // Missing or unknown material
            // A name listed twice means two of that item are needed. If every name is unknown, the
            // recipe is still registered with no ingredients.
            recipe.addIngredient(material);
        }

        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("[RecipeManager] Registered SHAPELESS Mace recipe.");
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /**
     * Safely converts a material name string to a Bukkit Material.
     * Logs a warning and returns null if the name is invalid.
     */
    private Material parseMaterial(String name) {
        if (name == null) return null;
        try {
            // Upper-casing lets "iron_ingot" match IRON_INGOT. Namespaced ids such as
            // "minecraft:iron_ingot" are not enum names and fail here.
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[RecipeManager] Unknown material: " + name);
            return null;
        }
    }

    // Useful for other classes that need to check if a custom recipe is active
    public NamespacedKey getCustomRecipeKey() {
        // Null when the custom recipe is disabled or registration stopped early.
        return customRecipeKey;
    }
}
