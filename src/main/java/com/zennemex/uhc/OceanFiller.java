/*
 * Turns the water-biome columns of a generated chunk into land. populate first samples biomes over
 * the chunk plus an 8-block margin. It marks which chunk columns are water and averages the top
 * solid height of the land columns it sees, and that average, raised to at least 63, becomes the
 * new ground level. Each water column is then rebuilt as grass over dirt over stone down to the
 * old seabed. Grass, flowers and small oak or birch trees are scattered on top.
 */
package com.zennemex.uhc;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

public class OceanFiller extends BlockPopulator {

    /**
     * Layers below the new grass that become dirt; with a ground level of 63 that is y 59 to 62.
     */
    private static final int DIRT_DEPTH = 4;
    /**
     * Read once from the config; decides in isWater whether beach and shore biomes count as water.
     */
    private final boolean fillBeaches;

    public OceanFiller(ConfigManager cfg) {
        this.fillBeaches = cfg.terrainFillBeaches;
    }

    @Override
    public void populate(@NotNull WorldInfo world, @NotNull Random rand, int cx, int cz,
            @NotNull LimitedRegion region) {
        int landSurfaceCount = 0;
        long landSurfaceSum = 0;
        boolean hasWater = false;
        // Indexed [lx][lz] by local 0..15 coordinates and read by both later passes.
        boolean[][] isWaterCol = new boolean[16][16];

        int centerX = region.getCenterBlockX();
        int centerZ = region.getCenterBlockZ();
        // Sampled coordinates are clamped to this range around the region centre, so samples past
        // it repeat the edge column and count its height again in the average.
        int minX = centerX - 8;
        int maxX = centerX + 23;
        int minZ = centerZ - 8;
        int maxZ = centerZ + 23;

        // Mark water columns in this chunk and sum the surface heights of nearby land columns
        for (int lx = -8; lx < 24; lx++) {
            for (int lz = -8; lz < 24; lz++) {
                int wx = clamp(cx * 16 + lx, minX, maxX);
                int wz = clamp(cz * 16 + lz, minZ, maxZ);
                Biome biome = region.getBiome(wx, 62, wz);
                boolean inChunk = lx >= 0 && lx < 16 && lz >= 0 && lz < 16;

                // Water columns, in the chunk or the margin, are skipped, so only land columns
                // feed the average.
                if (inChunk) {
                    if (isWater(biome)) {
                        isWaterCol[lx][lz] = true;
                        hasWater = true;
                        continue;
                    } else {
                        isWaterCol[lx][lz] = false;
                    }
                } else if (isWater(biome)) {
                    continue;
                }

                // A column with no solid block between y 120 and -64 adds nothing to the sum or
                // the count.
                for (int y = 120; y >= -64; y--) {
                    if (region.getType(wx, y, wz).isSolid()) {
                        landSurfaceSum += y;
                        landSurfaceCount++;
                        break;
                    }
                }
            }
        }

        if (!hasWater)
            return;

        // Example: 100 land columns summing to 6600 give 66; an average of 58 is raised to 63;
        // with no land sampled the level is 64.
        int waterLevel = landSurfaceCount > 0 ? (int) (landSurfaceSum / landSurfaceCount) : 64;
        if (waterLevel < 63)
            waterLevel = 63;

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                if (!isWaterCol[lx][lz])
                    continue;
                int wx = cx * 16 + lx;
                int wz = cz * 16 + lz;

                // With level 63: water and sea plants from 64 to 73 become air, 63 always becomes
                // grass, and water, air or plants become dirt from 59 to 62 and stone from 58
                // down. The first other solid block below the dirt band, the old seabed, ends the
                // scan.
                for (int y = waterLevel + 10; y >= -64; y--) {
                    Material m = region.getType(wx, y, wz);
                    if (y > waterLevel) {
                        if (m == Material.WATER || isPlant(m)) {
                            region.setType(wx, y, wz, Material.AIR);
                        }
                        continue;
                    }
                    if (y == waterLevel) {
                        region.setType(wx, y, wz, Material.GRASS_BLOCK);
                        continue;
                    }
                    // A solid block inside the dirt band is kept but does not end the scan.
                    if (y >= waterLevel - DIRT_DEPTH) {
                        if (m == Material.WATER || m == Material.AIR || isPlant(m)) {
                            region.setType(wx, y, wz, Material.DIRT);
                        }
                        continue;
                    }
                    if (m == Material.WATER || m == Material.AIR || isPlant(m)) {
                        region.setType(wx, y, wz, Material.STONE);
                        continue;
                    }
                    if (m.isSolid())
                        break;
                }
            }
        }

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                if (!isWaterCol[lx][lz])
                    continue;
                int wx = cx * 16 + lx;
                int wz = cz * 16 + lz;
                if (region.getType(wx, waterLevel + 1, wz) != Material.AIR)
                    continue;

                // Below 0.12 short grass, up to 0.14 tall grass, up to 0.16 a flower, up to 0.17 a
                // tree. A tall-grass roll without a second free block falls through to the flower
                // branch.
                double roll = rand.nextDouble();
                if (roll < 0.12) {
                    region.setType(wx, waterLevel + 1, wz, Material.SHORT_GRASS);
                } else if (roll < 0.14 && region.getType(wx, waterLevel + 2, wz) == Material.AIR) {
                    region.setType(wx, waterLevel + 1, wz, Material.TALL_GRASS);
                    region.setType(wx, waterLevel + 2, wz, Material.TALL_GRASS);
                } else if (roll < 0.16) {
                    region.setType(wx, waterLevel + 1, wz,
                            rand.nextBoolean() ? Material.DANDELION : Material.POPPY);
                } else if (roll < 0.17 && lx > 2 && lx < 13 && lz > 2 && lz < 13) {
                    if (canPlaceTree(region, wx, waterLevel + 1, wz)) {
                        placeTree(region, wx, waterLevel + 1, wz, rand);
                    }
                }
            }
        }
    }

    /**
     * clamp(40, 0, 31) gives 31.
     */
    private static int clamp(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    private boolean isWater(Biome b) {
        // Substring tests on the upper-cased key, so every variant whose key contains these words
        // matches.
        String n = b.getKey().getKey().toUpperCase();
        if (n.contains("OCEAN") || n.contains("DEEP_") || n.contains("RIVER"))
            return true;
        if (fillBeaches && (n.contains("BEACH") || n.contains("SHORE")))
            return true;
        return false;
    }

    private boolean isPlant(Material m) {
        return m == Material.SEAGRASS || m == Material.TALL_SEAGRASS
                || m == Material.KELP || m == Material.KELP_PLANT;
    }

    /**
     * Fails if any block in the 3 by 3 columns around the trunk, from y up to y+5, is solid.
     */
    private boolean canPlaceTree(LimitedRegion region, int wx, int y, int wz) {
        for (int h = y; h <= y + 5; h++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (region.getType(wx + dx, h, wz + dz).isSolid())
                        return false;
        return true;
    }

    private void placeTree(LimitedRegion region, int wx, int y, int wz, Random rand) {
        // The trunk is 3 or 4 logs tall, and the leaves match the wood.
        int h = 3 + rand.nextInt(2);
        Material wood = rand.nextBoolean() ? Material.OAK_LOG : Material.BIRCH_LOG;
        Material leaves = wood == Material.OAK_LOG ? Material.OAK_LEAVES : Material.BIRCH_LEAVES;

        for (int t = y; t < y + h; t++)
            region.setType(wx, t, wz, wood);

        int top = y + h;
        // For y 64 and h 3 the trunk fills 64 to 66. Leaves form a 5 by 5 layer at 66 that skips
        // the trunk, a 3 by 3 layer at 67 and one block at 68.
        for (int l = 0; l < 3; l++) {
            int ly = top + l - 1;
            int r = l == 0 ? 2 : l == 1 ? 1 : 0;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx == 0 && dz == 0 && l == 0)
                        continue;
                    int nx = wx + dx, nz = wz + dz;
                    // Leaves go only into air, inside the 16 by 16 square starting at the region's
                    // centre block.
                    if (nx >= region.getCenterBlockX() && nx <= region.getCenterBlockX() + 15
                            && nz >= region.getCenterBlockZ() && nz <= region.getCenterBlockZ() + 15
                            && region.getType(nx, ly, nz) == Material.AIR) {
                        region.setType(nx, ly, nz, leaves);
                    }
                }
            }
        }
    }

}
