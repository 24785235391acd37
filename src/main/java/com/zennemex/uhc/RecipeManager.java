/*
 * Adds the plugin's shaped crafting recipes to the server and records the key of each one, in the
 * order they are registered. registerAllRecipes runs the tool, cobweb, shield and golden-head
 * groups, then logs how many keys were collected. Every recipe is created under the plugin's own
 * namespace, so its key differs from any built-in recipe with the same name.
 */
package com.zennemex.uhc;

import com.zennemex.uhc.util.ItemsUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeManager {

    private final ZenneMexPlugin plugin;
    /**
     * Filled only by the register methods, one key per recipe added; its size is the count that
     * gets logged.
     */
    private final List<NamespacedKey> recipeKeys = new ArrayList<>();

    public RecipeManager(ZenneMexPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerAllRecipes() {
        registerToolRecipes();
        registerCobwebRecipe();
        registerShieldRecipe();
        registerGoldenHeadRecipe();
        // After one call the logged count is 19: sixteen tools plus the cobweb, shield and golden
        // head.
        plugin.getLogger().info("已注册 " + recipeKeys.size() + " 个自定义配方");
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes alter what this class
     * holds.
     */
    public List<NamespacedKey> getRecipeKeys() {
        return recipeKeys;
    }

    /**
     * Four tiers, each with an axe, pickaxe, shovel and hoe. The stone tier takes cobblestone only
     * and the wooden tier takes oak planks only.
     */
    private void registerToolRecipes() {
        registerAxe("diamond_axe", Material.DIAMOND, Material.DIAMOND_AXE);
        registerPickaxe("diamond_pickaxe", Material.DIAMOND, Material.DIAMOND_PICKAXE);
        registerShovel("diamond_shovel", Material.DIAMOND, Material.DIAMOND_SHOVEL);
        registerHoe("diamond_hoe", Material.DIAMOND, Material.DIAMOND_HOE);

        registerAxe("iron_axe", Material.IRON_INGOT, Material.IRON_AXE);
        registerPickaxe("iron_pickaxe", Material.IRON_INGOT, Material.IRON_PICKAXE);
        registerShovel("iron_shovel", Material.IRON_INGOT, Material.IRON_SHOVEL);
        registerHoe("iron_hoe", Material.IRON_INGOT, Material.IRON_HOE);

        registerAxe("stone_axe", Material.COBBLESTONE, Material.STONE_AXE);
        registerPickaxe("stone_pickaxe", Material.COBBLESTONE, Material.STONE_PICKAXE);
        registerShovel("stone_shovel", Material.COBBLESTONE, Material.STONE_SHOVEL);
        registerHoe("stone_hoe", Material.COBBLESTONE, Material.STONE_HOE);

        registerAxe("wooden_axe", Material.OAK_PLANKS, Material.WOODEN_AXE);
        registerPickaxe("wooden_pickaxe", Material.OAK_PLANKS, Material.WOODEN_PICKAXE);
        registerShovel("wooden_shovel", Material.OAK_PLANKS, Material.WOODEN_SHOVEL);
        registerHoe("wooden_hoe", Material.OAK_PLANKS, Material.WOODEN_HOE);
    }

    /**
     * Each tool helper builds one shaped recipe whose 'M' slots take the given material and whose
     * 'S' slots take sticks. It adds the recipe to the server and records its key. The helpers
     * differ only in the grid.
     */
    private void registerAxe(String key, Material material, Material result) {
        NamespacedKey nsk = new NamespacedKey(plugin, key);
        ShapedRecipe recipe = new ShapedRecipe(nsk, new ItemStack(result));
        // The head sits in the top-left: two materials on top and one beside the upper stick, with
        // the second stick below.
        recipe.shape("MM ", "MS ", " S ");
        recipe.setIngredient('M', material);
        recipe.setIngredient('S', Material.STICK);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(nsk);
    }

    private void registerPickaxe(String key, Material material, Material result) {
        NamespacedKey nsk = new NamespacedKey(plugin, key);
        ShapedRecipe recipe = new ShapedRecipe(nsk, new ItemStack(result));
        recipe.shape("MMM", " S ", " S ");
        recipe.setIngredient('M', material);
        recipe.setIngredient('S', Material.STICK);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(nsk);
    }

    private void registerShovel(String key, Material material, Material result) {
        NamespacedKey nsk = new NamespacedKey(plugin, key);
        ShapedRecipe recipe = new ShapedRecipe(nsk, new ItemStack(result));
        // A one-column shape, so it can be placed in any column of the crafting grid.
        recipe.shape("M", "S", "S");
        recipe.setIngredient('M', material);
        recipe.setIngredient('S', Material.STICK);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(nsk);
    }

    private void registerHoe(String key, Material material, Material result) {
        NamespacedKey nsk = new NamespacedKey(plugin, key);
        ShapedRecipe recipe = new ShapedRecipe(nsk, new ItemStack(result));
        // Like the axe, but without the material beside the upper stick.
        recipe.shape("MM ", " S ", " S ");
        recipe.setIngredient('M', material);
        recipe.setIngredient('S', Material.STICK);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(nsk);
    }

    private void registerCobwebRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "cobweb");
        ShapedRecipe recipe = new ShapedRecipe(key, new ItemStack(Material.COBWEB, 4));
        // Five strings in an X give four cobwebs.
        recipe.shape("# #", " # ", "# #");
        recipe.setIngredient('#', Material.STRING);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(key);
    }

    private void registerShieldRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "shield");
        ShapedRecipe recipe = new ShapedRecipe(key, new ItemStack(Material.SHIELD));
        // Six oak planks, with one iron ingot in the top middle.
        recipe.shape("WIW", "WWW", " W ");
        recipe.setIngredient('W', Material.OAK_PLANKS);
        recipe.setIngredient('I', Material.IRON_INGOT);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(key);
    }

    private void registerGoldenHeadRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "golden_head");
        // The result item comes from ItemsUtil.createGoldenHead. The recipe surrounds a player
        // head with eight gold ingots.
        ShapedRecipe recipe = new ShapedRecipe(key, ItemsUtil.createGoldenHead());
        recipe.shape("GGG", "GHG", "GGG");
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('H', Material.PLAYER_HEAD);
        plugin.getServer().addRecipe(recipe);
        recipeKeys.add(key);
    }
}
