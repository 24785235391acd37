// Stand-in for the Paper API: a crafting recipe with a 3x3 shape.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result; }

    public NamespacedKey getKey() { return key; }
    /**
     * Unchecked here, whereas Bukkit demands one to three equal rows of one to three characters.
     */
    public ShapedRecipe shape(String... rows) { this.shape = rows; return this; }
    public ShapedRecipe setIngredient(char symbol, Material material) { ingredients.put(symbol, material); return this; }
}
