/*
 * Adds extra ore to every generated chunk. It places three gold veins between y -64 and 31 and one
 * diamond vein between y -64 and -1, each centred on a random column of the chunk.
 */
package com.zennemex.uhc;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;
import org.jetbrains.annotations.NotNull;

class OrePopulator extends BlockPopulator {

    private static final int GOLD_VEINS = 3;
    private static final int GOLD_SIZE = 6;
    private static final int DIAMOND_VEINS = 1;
    private static final int DIAMOND_SIZE = 3;

    @Override
    public void populate(@NotNull World world, @NotNull Random random, @NotNull Chunk chunk) {
        for (int i = 0; i < GOLD_VEINS; i++) {
            int x = chunk.getX() * 16 + random.nextInt(16);
            int y = random.nextInt(96) - 64;
            int z = chunk.getZ() * 16 + random.nextInt(16);
            vein(world, random, x, y, z, Material.GOLD_ORE, GOLD_SIZE);
        }
        for (int i = 0; i < DIAMOND_VEINS; i++) {
            int x = chunk.getX() * 16 + random.nextInt(16);
            int y = random.nextInt(64) - 64;
            int z = chunk.getZ() * 16 + random.nextInt(16);
            vein(world, random, x, y, z, Material.DIAMOND_ORE, DIAMOND_SIZE);
        }
    }

    /**
     * Makes size times three random picks inside the 3 by 3 by 3 cube around the centre and
     * converts only stone or deepslate, without physics updates. A gold vein therefore makes 18
     * picks but can hit the same block twice, and deepslate also becomes the plain ore.
     */
    private void vein(World world, Random rand, int cx, int cy, int cz, Material ore, int size) {
        for (int i = 0; i < size * 3; i++) {
            int x = cx + rand.nextInt(3) - 1;
            int y = cy + rand.nextInt(3) - 1;
            int z = cz + rand.nextInt(3) - 1;
            Block block = world.getBlockAt(x, y, z);
            Material type = block.getType();
            if (type == Material.STONE || type == Material.DEEPSLATE) {
                block.setType(ore, false);
            }
        }
    }
}
