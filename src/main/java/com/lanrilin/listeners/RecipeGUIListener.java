/*
 * Builds a workbench view of whichever Mace recipe the server holds under the custom or the
 * vanilla key, and cancels every click and drag in any view that carries its title. The title
 * constant is the only link between opening the view and guarding it, so openRecipeGUI and both
 * handlers must keep using the same string.
 */
package com.lanrilin.listeners;

import com.lanrilin.LanriLin;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * Shows the active Mace recipe in a crafting grid that nothing can be taken from or put into.
 */
public class RecipeGUIListener implements Listener {

    /** ContainerListener leaves views with this exact title alone. */
    private static final String TITLE = "§6Mace Recipe";

    private final LanriLin plugin;

    public RecipeGUIListener(LanriLin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the recipe view: the custom recipe while RecipeManager has one registered, else the
     * vanilla one. Slot 0 is the result, slots 1 to 9 the grid.
     */
    public void openRecipeGUI(Player player) {
        NamespacedKey customKey = plugin.getRecipeManager().getCustomRecipeKey();
        // Bukkit.getRecipe returns null when no recipe has the key. In that case the grid stays
        // empty and only the result slot is filled.
        Recipe recipe = Bukkit.getRecipe(customKey != null ? customKey : new NamespacedKey("minecraft", "mace"));
        Inventory gui = Bukkit.createInventory(null, InventoryType.WORKBENCH, TITLE);

        if (recipe instanceof ShapedRecipe shaped) {
            String[] shape = shaped.getShape();
            Map<Character, ItemStack> ingredients = shaped.getIngredientMap();
            for (int row = 0; row < shape.length; row++) {
                for (int col = 0; col < shape[row].length(); col++) {
                    // Each shape row fills one grid row of three slots, offset past the result
                    // slot. With rows "H" and "B", H lands in slot 1 and B in slot 4. A null from
                    // the ingredient map clears that slot.
                    gui.setItem(1 + row * 3 + col, ingredients.get(shape[row].charAt(col)));
                }
            }
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            List<ItemStack> ingredients = shapeless.getIngredientList();
            // Stops at nine ingredients so that no index passes grid slot 9.
            for (int i = 0; i < ingredients.size() && i < 9; i++) {
                gui.setItem(1 + i, ingredients.get(i));
            }
        }
        // Shows a plain Mace as the result when no recipe was found, so the view is never
        // completely blank.
        gui.setItem(0, recipe != null ? recipe.getResult() : new ItemStack(Material.MACE));
        player.openInventory(gui);
    }

    // ── Read-only view ───────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // HIGHEST runs after the lower priorities, so their handlers cannot leave a click in this
        // view uncancelled.
        if (TITLE.equals(event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (TITLE.equals(event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }
}
