/*
 * Gives a player one of three randomized starter kits, chosen by a weighted roll over the tier
 * weights in config. Each tier method fills the four armor slots, adds enchanted tools and
 * resource stacks whose sizes come from configured or fixed ranges, then calls common for buckets,
 * cobwebs and gunpowder, and finish for the anvil, knockback sword, flint and steel and off-hand
 * shield. All randomness comes from one Random, and r turns a min and max into an inclusive random
 * count.
 */
package com.zennemex.uhc;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class KitManager {
    private final ConfigManager cfg;
    private final Random random = new Random();
    /**
     * The sum of the three weights, floored at 1 so nextInt always gets a positive bound even when
     * all weights are 0; it is fixed at construction.
     */
    private final int totalWeight;

    public KitManager(ZenneMexPlugin plugin, ConfigManager config) {
        this.cfg = config;
        int sum = cfg.kitT1Weight + cfg.kitT2Weight + cfg.kitT3Weight;
        this.totalWeight = Math.max(1, sum);
    }

    public void giveRandomKit(Player player) {
        // roll falls in 0 to totalWeight − 1; with weights 50, 30, 20, rolls 0–49 give T1, 50–79
        // T2 and 80–99 T3. With all weights 0, totalWeight is 1, roll is 0, neither test passes
        // and T3 is given.
        int roll = random.nextInt(totalWeight);
        if (roll < cfg.kitT1Weight) {
            giveT1(player);
        } else if (roll < cfg.kitT1Weight + cfg.kitT2Weight) {
            giveT2(player);
        } else {
            giveT3(player);
        }
    }

    private void giveT1(Player p) {
        // Protection is drawn once, so all four armor pieces share the same level; sharpness is
        // drawn separately.
        int prot = r(cfg.kitT1ProtMin, cfg.kitT1ProtMax);
        int sharp = r(cfg.kitT1SharpMin, cfg.kitT1SharpMax);
        armor(p, prot);
        ench(p, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, sharp);
        ench(p, Material.DIAMOND_AXE, Enchantment.EFFICIENCY, 2);
        ench(p, Material.DIAMOND_PICKAXE, Enchantment.EFFICIENCY, 3);
        p.getInventory().addItem(ItemStack.of(Material.DIAMOND, r(cfg.kitT1DiaMin, cfg.kitT1DiaMax)));
        p.getInventory().addItem(ItemStack.of(Material.IRON_INGOT, r(cfg.kitT1IronMin, cfg.kitT1IronMax)));
        p.getInventory().addItem(ItemStack.of(Material.OAK_LOG, 64));
        // Two golden apple stacks are added, each with its own independently drawn count.
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT1GapMin, cfg.kitT1GapMax)));
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT1GapMin, cfg.kitT1GapMax)));
        common(p, 1);
        // Tier 1 bow Power is random between 2 and 3, against a fixed 2 for tier 2 and 1–2 for
        // tier 3.
        ench(p, Material.BOW, Enchantment.POWER, r(2, 3));
        ench(p, Material.CROSSBOW, Enchantment.PIERCING, 1);
        p.getInventory().addItem(ItemStack.of(Material.ARROW, r(8, 24)));
        p.getInventory().addItem(ItemStack.of(Material.EXPERIENCE_BOTTLE, r(32, 64)));
        finish(p);
    }

    private void giveT2(Player p) {
        // Tier 2 uses single configured levels for protection and sharpness instead of min/max
        // ranges.
        armor(p, cfg.kitT2Prot);
        ench(p, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, cfg.kitT2Sharp);
        ench(p, Material.DIAMOND_AXE, Enchantment.EFFICIENCY, 2);
        ench(p, Material.DIAMOND_PICKAXE, Enchantment.EFFICIENCY, 3);
        p.getInventory().addItem(ItemStack.of(Material.DIAMOND, r(cfg.kitT2DiaMin, cfg.kitT2DiaMax)));
        p.getInventory().addItem(ItemStack.of(Material.IRON_INGOT, r(cfg.kitT2IronMin, cfg.kitT2IronMax)));
        p.getInventory().addItem(ItemStack.of(Material.OAK_LOG, 64));
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT2GapMin, cfg.kitT2GapMax)));
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT2GapMin, cfg.kitT2GapMax)));
        common(p, 2);
        ench(p, Material.BOW, Enchantment.POWER, 2);
        ench(p, Material.CROSSBOW, Enchantment.PIERCING, 1);
        p.getInventory().addItem(ItemStack.of(Material.ARROW, r(6, 18)));
        p.getInventory().addItem(ItemStack.of(Material.EXPERIENCE_BOTTLE, r(24, 48)));
        finish(p);
    }

    private void giveT3(Player p) {
        // Same sequence as tier 1, but drawing from the tier 3 ranges, with smaller arrow and
        // bottle counts.
        int prot = r(cfg.kitT3ProtMin, cfg.kitT3ProtMax);
        int sharp = r(cfg.kitT3SharpMin, cfg.kitT3SharpMax);
        armor(p, prot);
        ench(p, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, sharp);
        ench(p, Material.DIAMOND_AXE, Enchantment.EFFICIENCY, 2);
        ench(p, Material.DIAMOND_PICKAXE, Enchantment.EFFICIENCY, 3);
        p.getInventory().addItem(ItemStack.of(Material.DIAMOND, r(cfg.kitT3DiaMin, cfg.kitT3DiaMax)));
        p.getInventory().addItem(ItemStack.of(Material.IRON_INGOT, r(cfg.kitT3IronMin, cfg.kitT3IronMax)));
        p.getInventory().addItem(ItemStack.of(Material.OAK_LOG, 64));
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT3GapMin, cfg.kitT3GapMax)));
        p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, r(cfg.kitT3GapMin, cfg.kitT3GapMax)));
        common(p, 3);
        ench(p, Material.BOW, Enchantment.POWER, r(1, 2));
        ench(p, Material.CROSSBOW, Enchantment.PIERCING, 1);
        p.getInventory().addItem(ItemStack.of(Material.ARROW, r(8, 12)));
        p.getInventory().addItem(ItemStack.of(Material.EXPERIENCE_BOTTLE, r(8, 24)));
        finish(p);
    }

    /**
     * Armor goes straight into the equipment slots through equip, replacing whatever the player
     * was wearing.
     */
    private void armor(Player p, int prot) {
        equip(p, Material.DIAMOND_HELMET, Enchantment.PROTECTION, prot);
        equip(p, Material.DIAMOND_CHESTPLATE, Enchantment.PROTECTION, prot);
        equip(p, Material.DIAMOND_LEGGINGS, Enchantment.PROTECTION, prot);
        equip(p, Material.DIAMOND_BOOTS, Enchantment.PROTECTION, prot);
    }

    private void common(Player p, int tier) {
        // Lava and water buckets get 3 or 4 each, and empty buckets a fixed 16.
        p.getInventory().addItem(ItemStack.of(Material.LAVA_BUCKET, r(3, 4)));
        p.getInventory().addItem(ItemStack.of(Material.WATER_BUCKET, r(3, 4)));
        p.getInventory().addItem(ItemStack.of(Material.BUCKET, 16));
        // True with a 4-in-5 chance, which gives the small 8–16 cobweb count; otherwise tiers 1
        // and 2 get 64–128 and tier 3 gets 32–64.
        boolean fourOutOfFive = random.nextInt(5) < 4;
        if (tier <= 2) {
            p.getInventory().addItem(ItemStack.of(Material.COBWEB, fourOutOfFive ? r(8, 16) : r(64, 128)));
        } else {
            p.getInventory().addItem(ItemStack.of(Material.COBWEB, fourOutOfFive ? r(8, 16) : r(32, 64)));
        }
        // Tier 1 gets a fixed 16 gunpowder, tier 2 gets 8–24, and tier 3 or any other value gets
        // 10–20.
        int gunpowder = switch (tier) {
            case 1 -> 16;
            case 2 -> r(8, 24);
            default -> r(10, 20);
        };
        p.getInventory().addItem(ItemStack.of(Material.GUNPOWDER, gunpowder));
    }

    /**
     * Shared tail for every tier, run after common.
     */
    private void finish(Player p) {
        p.getInventory().addItem(ItemStack.of(Material.ANVIL, 1));
        ench(p, Material.IRON_SWORD, Enchantment.KNOCKBACK, 2);
        p.getInventory().addItem(ItemStack.of(Material.FLINT_AND_STEEL, 1));
        ItemStack shield = ItemStack.of(Material.SHIELD);
        // The true flag lets addEnchant ignore the enchantment's normal level limits.
        shield.editMeta(m -> m.addEnchant(Enchantment.UNBREAKING, 3, true));
        // Sets the off-hand slot directly, replacing any item already held there.
        p.getInventory().setItemInOffHand(shield);
    }

    private void equip(Player p, Material mat, Enchantment ench, int lvl) {
        ItemStack item = ItemStack.of(mat);
        item.editMeta(m -> m.addEnchant(ench, lvl, true));
        // The slot is picked by substring of the material's name; a material matching none of the
        // four is enchanted but never placed.
        String name = mat.name();
        if (name.contains("HELMET")) p.getInventory().setHelmet(item);
        else if (name.contains("CHESTPLATE")) p.getInventory().setChestplate(item);
        else if (name.contains("LEGGINGS")) p.getInventory().setLeggings(item);
        else if (name.contains("BOOTS")) p.getInventory().setBoots(item);
    }

    private void ench(Player p, Material mat, Enchantment ench, int lvl) {
        ItemStack item = ItemStack.of(mat);
        // Like equip, levels go beyond normal limits, but the item is added to the inventory
        // instead of a slot.
        item.editMeta(m -> m.addEnchant(ench, lvl, true));
        p.getInventory().addItem(item);
    }

    private int r(int min, int max) {
        // Inclusive on both ends: r(3, 4) calls nextInt(2), which gives 0 or 1, so the result is 3
        // or 4. max must be at least min, or the bound is not positive and nextInt throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
