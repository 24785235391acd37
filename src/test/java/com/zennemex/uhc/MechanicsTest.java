/*
 * Checks the plugin's gameplay rules for drops and portals: apples from leaves, piglin heads,
 * extra mob drops, smelting tools and how they wear, fortune with smelting, the nether-mode
 * golden-apple reward, and which portals each mode blocks. Chance-based drops are retried many
 * times with seen or loops and checked only for appearing at least once.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class MechanicsTest {

    /** Repeats the line until its output contains the text (chance-based drops), at most tries times. */
    private static boolean seen(TestServer t, String line, String text, int tries) {
        for (int i = 0; i < tries; i++) if (t.run(line).contains(text)) return true;
        return false;
    }

    /**
     * Overwrites the block at 4,100,4 with type and has Alice break it, so each call starts from a
     * fresh block and can be repeated in a loop.
     */
    private static String breakAt(TestServer t, World w, Material type) {
        w.setType(4, 100, 4, type);
        return t.run("break Alice 4 100 4");
    }

    @Test
    void leavesDropApplesAndPiglinsTheirHeads() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "op Alice");
            World w = t.player("Alice").getWorld();
            boolean apple = false;
            // Apple drops from leaves are chance-based, so up to 500 breaks are tried.
            for (int i = 0; i < 500 && !apple; i++) apple = breakAt(t, w, Material.OAK_LEAVES).contains("dropped: APPLE x1");
            assertTrue(apple);
            assertTrue(seen(t, "mob Alice PIGLIN", "PIGLIN_HEAD x1", 3000));
            assertTrue(seen(t, "mob Alice PIGLIN_BRUTE", "PIGLIN_HEAD x1", 3000));
        }
    }

    @Test
    void mobsKilledByAPlayerDropExtras() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice");
            Map<String, String> drops = Map.of("ENDERMAN", "ENDER_PEARL", "BLAZE", "BLAZE_ROD", "GHAST", "GHAST_TEAR",
                    "COW", "COOKED_BEEF", "PIG", "COOKED_PORKCHOP", "SHEEP", "COOKED_MUTTON", "CHICKEN", "COOKED_CHICKEN",
                    "RABBIT", "COOKED_RABBIT");
            // Each listed mob killed by Alice must, within 100 kills, at least once drop its extra
            // item.
            drops.forEach((mob, item) -> assertTrue(seen(t, "mob Alice " + mob, "dropped: " + item + " x1", 100), mob));
            // 50 zombie kills must never show any single-item drop.
            assertFalse(seen(t, "mob Alice ZOMBIE", "x1", 50));
        }
    }

    @Test
    void smeltingToolsSmeltOresAndWearDown() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "op Alice", "give Alice DIAMOND_PICKAXE", "hold Alice DIAMOND_PICKAXE");
            Player alice = t.player("Alice");
            World w = alice.getWorld();
            ItemStack tool = alice.getInventory().getItemInMainHand();
            // Before the enchant, iron ore drops itself.
            assertTrue(breakAt(t, w, Material.IRON_ORE).contains("dropped: IRON_ORE x1"));
            GameMechanics.applySmeltEnchant(tool);
            Map<Material, String> smelted = Map.of(Material.IRON_ORE, "IRON_INGOT", Material.DEEPSLATE_GOLD_ORE, "GOLD_INGOT",
                    Material.COPPER_ORE, "COPPER_INGOT", Material.ANCIENT_DEBRIS, "NETHERITE_SCRAP", Material.SAND, "GLASS");
            // Each smelted block becomes its result, and each of the 5 breaks costs one
            // durability, so the damage is 5.
            smelted.forEach((ore, result) -> assertTrue(breakAt(t, w, ore).endsWith("dropped: " + result + " x1"), ore.name()));
            assertEquals(5, ((Damageable) tool.getItemMeta()).getDamage());
            // Stone is not changed by the smelting tool.
            assertTrue(breakAt(t, w, Material.STONE).contains("dropped: STONE x1"));

            // With Fortune III, gold ore sometimes yields two or more ingots within 100 tries but
            // never five.
            tool.editMeta(m -> m.addEnchant(Enchantment.FORTUNE, 3, true));
            boolean more = false;
            for (int i = 0; i < 100 && !more; i++) {
                String out = breakAt(t, w, Material.GOLD_ORE);
                assertFalse(out.contains("GOLD_INGOT x1, GOLD_INGOT x1, GOLD_INGOT x1, GOLD_INGOT x1, GOLD_INGOT x1"));
                more = out.contains("GOLD_INGOT x1, GOLD_INGOT x1");
            }
            assertTrue(more);
            // Ancient debris still gives exactly one scrap under fortune.
            for (int i = 0; i < 20; i++) assertTrue(breakAt(t, w, Material.ANCIENT_DEBRIS).endsWith("dropped: NETHERITE_SCRAP x1"));
        }
    }

    @Test
    void netherModeGivesAnAppleForThreeGoldOresAndBlocksTheOverworldPortal() throws Exception {
        try (TestServer t = new TestServer("game-mode: nether\n")) {
            t.run("join Alice", "op Alice");
            World lobby = t.player("Alice").getWorld();
            // The count carries across separate breaks, and the third nether gold ore grants a
            // golden apple into slot 0.
            breakAt(t, lobby, Material.NETHER_GOLD_ORE);
            breakAt(t, lobby, Material.NETHER_GOLD_ORE);
            assertTrue(breakAt(t, lobby, Material.NETHER_GOLD_ORE).contains("[Alice] 挖掘3个下界金矿，获得1个金苹果！"));
            assertEquals(Material.GOLDEN_APPLE, t.player("Alice").getInventory().getItem(0).getType());
            t.player("Alice").teleport(Bukkit.getWorld("mhworld").getSpawnLocation());
            // In nether mode, a portal to the overworld is refused, and Alice stays in mhworld.
            assertTrue(t.run("portal Alice NORMAL").contains("[Alice] 下界模式禁止去主世界"));
            assertEquals("mhworld", t.player("Alice").getWorld().getName());
        }
    }

    @Test
    void overworldModeBlocksTheNetherPortal() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice");
            // In overworld mode the nether portal is refused, while the End portal still works.
            assertTrue(t.run("portal Alice NETHER").contains("[Alice] 主世界模式禁止去下界"));
            assertTrue(t.run("portal Alice THE_END").contains("Alice went to mhworld_the_end"));
        }
    }
}
