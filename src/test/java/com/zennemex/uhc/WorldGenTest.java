/*
 * Checks the terrain the plug-in generates in mhworld, starting a fresh TestServer for each
 * scenario with a YAML fragment that the jar's config.yml completes. Try-with-resources stops each
 * server and deletes its folder before the next one starts. find and grassY locate a column of a
 * biome and its surface. The tests then compare block materials at fixed heights, across whole
 * chunks, or under each player after /uhc start.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennemex.uhc.util.ItemsUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class WorldGenTest {
    /**
     * Ends with a newline, so further top-level blocks such as terrain: can be appended as plain
     * text.
     */
    private static final String FIXED_SEED = "world:\n  seed: 42\nworld-reset:\n  resetseed: false\n";

    /** The x and z of the first column of that biome found near the centre (biomes are read before the chunk is populated). */
    private static int[] find(World w, Biome biome) {
        // Walks x, then z, over -160 to 159 at y 62, so it returns the match with the smallest x
        // and, among those, the smallest z; e.g. ocean at (-40, 7) and (-40, 3) gives (-40, 3).
        for (int x = -160; x < 160; x++) for (int z = -160; z < 160; z++) if (w.getBiome(x, 62, z) == biome) return new int[]{x, z};
        throw new AssertionError("no " + biome);
    }

    private static int grassY(World w, int x, int z) {
        // Scans down from y 120 to 1 for the first grass block; -1 means there is none in that
        // range.
        for (int y = 120; y > 0; y--) if (w.getType(x, y, z) == Material.GRASS_BLOCK) return y;
        return -1;
    }

    @Test
    void oceansAreFilledWithLandAndBeachesOnlyWhenAsked() throws Exception {
        try (TestServer t = new TestServer(FIXED_SEED)) {
            World w = Bukkit.getWorld("mhworld");
            int[] c = find(w, Biome.OCEAN);
            int top = grassY(w, c[0], c[1]);
            // Under the defaults the ocean column must be raised to grass at y 63 or higher, with
            // dirt beneath it and stone at y 45.
            assertTrue(top >= 63, "grass at " + top);
            assertEquals(Material.DIRT, w.getType(c[0], top - 1, c[1]));
            assertEquals(Material.STONE, w.getType(c[0], 45, c[1]));
            int decorated = 0;
            // c[0] >> 4 << 4 is the first x of the chunk, negatives included: -37 >> 4 is -3 and
            // -3 << 4 is -48, so x runs from -48 to -33.
            for (int x = c[0] >> 4 << 4; x < (c[0] >> 4 << 4) + 16; x++) {
                for (int z = c[1] >> 4 << 4; z < (c[1] >> 4 << 4) + 16; z++) {
                    for (int y = 0; y < 100; y++) {
                        Material m = w.getType(x, y, z);
                        assertFalse(m == Material.WATER || m == Material.SEAGRASS, x + " " + y + " " + z);
                        if (List.of(Material.SHORT_GRASS, Material.TALL_GRASS, Material.DANDELION, Material.POPPY,
                                Material.OAK_LOG, Material.BIRCH_LOG).contains(m)) decorated++;
                    }
                }
            }
            assertTrue(decorated > 0);
            int[] b = find(w, Biome.BEACH);
            assertEquals(Material.SAND, w.getType(b[0], w.getHighestBlockYAt(b[0], b[1]), b[1]));
        }
        // With oceans left unfilled, water stays at y 50 and the console's block command must
        // report y 62 of that column as water in the ocean biome.
        try (TestServer t = new TestServer(FIXED_SEED + "terrain:\n  fill-oceans: false\n  fill-beaches: true\n")) {
            World w = Bukkit.getWorld("mhworld");
            int[] c = find(w, Biome.OCEAN);
            assertEquals(Material.WATER, w.getType(c[0], 50, c[1]));
            assertTrue(t.run("block mhworld " + c[0] + " 62 " + c[1]).endsWith(": WATER (ocean)"));
        }
        try (TestServer t = new TestServer(FIXED_SEED + "terrain:\n  fill-beaches: true\n")) {
            World w = Bukkit.getWorld("mhworld");
            int[] b = find(w, Biome.BEACH);
            assertEquals(Material.GRASS_BLOCK, w.getType(b[0], w.getHighestBlockYAt(b[0], b[1]), b[1]));
        }
        try (TestServer t = new TestServer(FIXED_SEED)) {
            World w = Bukkit.getWorld("mhworld");
            int[] c = find(w, Biome.OCEAN);
            // Covers 8 columns beyond each side of the ocean chunk, 32 by 32 in all, e.g. -56 to
            // -25 for a chunk starting at -48; only the plains and beach columns there get stone
            // from y 60 to 79.
            for (int x = (c[0] >> 4 << 4) - 8; x < (c[0] >> 4 << 4) + 24; x++) {
                for (int z = (c[1] >> 4 << 4) - 8; z < (c[1] >> 4 << 4) + 24; z++) {
                    if (List.of(Biome.PLAINS, Biome.BEACH).contains(w.getBiome(x, 62, z))) {
                        for (int y = 60; y < 80; y++) w.setGeneratedType(x, y, z, Material.STONE);
                    }
                }
            }
            int top = grassY(w, c[0], c[1]);
            // The filled ocean column must follow the raised land up to grass at 79 and be solid
            // from y 41 up to it.
            assertEquals(79, top);
            for (int y = 41; y < top; y++) assertTrue(w.getType(c[0], y, c[1]).isSolid(), "hollow at " + y);
        }
    }

    @Test
    void oreVeinsArePutIntoNewChunks() throws Exception {
        try (TestServer t = new TestServer(FIXED_SEED)) {
            int gold = 0, diamond = 0;
            for (World w : List.of(Bukkit.getWorld("mhworld"), Bukkit.getWorld("world"))) {
                int[] c = find(w, Biome.PLAINS);
                for (int x = c[0]; x < c[0] + 16; x++) {
                    for (int z = c[1]; z < c[1] + 16; z++) {
                        for (int y = -64; y < 33; y++) {
                            Material m = w.getType(x, y, z);
                            if (m == Material.GOLD_ORE) gold++;
                            if (m == Material.DIAMOND_ORE) diamond++;
                        }
                    }
                }
                // mhworld must hold both ores in that area and world neither; the counters are
                // then reset, so world's count starts at zero.
                assertTrue(w.getName().equals("world") ? gold == 0 && diamond == 0 : gold > 0 && diamond > 0, w.getName());
                gold = diamond = 0;
            }
        }
    }

    @Test
    void startSpreadsPlayersOntoTheGround() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            t.run("join Alice", "join Bob", "join Carol", "/uhc start", "wait 1");
            for (Player p : t.server.getOnlinePlayers()) {
                World w = p.getWorld();
                int x = p.getLocation().getBlockX(), y = p.getLocation().getBlockY(), z = p.getLocation().getBlockZ();
                // Each player must stand on the topmost block of the column: solid underneath,
                // free at the feet, and e.g. feet at 70 means getHighestBlockYAt gives 69.
                assertTrue(w.getType(x, y - 1, z).isSolid(), p.getName() + " on " + w.getType(x, y - 1, z));
                assertFalse(w.getType(x, y, z).isSolid());
                assertEquals(y - 1, w.getHighestBlockYAt(x, z));
            }
        }
    }

    @Test
    void netherModeMakesANetherAndSpreadsOntoSafeGround() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT + "game-mode: nether\n")) {
            assertEquals(World.Environment.NETHER, Bukkit.getWorld("mhworld").getEnvironment());
            String out = t.run("join Alice", "join Bob", "/uhc start", "wait 1");
            // Looks in the printed output for one given line tagged [Alice] and one tagged [Bob],
            // and shows the whole output if either is missing.
            assertTrue(out.contains("[Alice] 挖掘3个下界金矿可获得1个金苹果") && out.contains("[Bob] 可以倒水，但无法炸床"), out);
            for (Player p : t.server.getOnlinePlayers()) {
                var inv = p.getInventory();
                assertEquals(List.of(Material.COOKED_BEEF, Material.GLASS_BOTTLE, Material.SUGAR, Material.REDSTONE),
                        List.of(inv.getItem(0).getType(), inv.getItem(1).getType(), inv.getItem(2).getType(), inv.getItem(3).getType()));
                assertTrue(ItemsUtil.isGoldenHead(inv.getItem(4)));
                World w = p.getWorld();
                assertEquals("mhworld", w.getName());
                int x = p.getLocation().getBlockX(), y = p.getLocation().getBlockY(), z = p.getLocation().getBlockZ();
                Material ground = w.getType(x, y - 1, z);
                // Lava does not count as ground; the feet and head blocks must be air, and y must
                // lie between 31 and 91.
                assertTrue(ground.isSolid() && ground != Material.LAVA, p.getName() + " on " + ground);
                assertTrue(w.getType(x, y, z).isAir() && w.getType(x, y + 1, z).isAir());
                assertTrue(y > 30 && y <= 91);
            }
        }
    }
}
