// Stand-in for the Paper server's world generator: a plain terrain made from the seed and environment.
package standin;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;

public final class Terrain {
    public static final int SEA_LEVEL = 62;

    private Terrain() {}

    private static long mix(long seed, long a, long b) {
        long z = seed + a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A chunk's own biome: some ocean, deep ocean or river chunks among plains. */
    static Biome chunkBiome(long seed, int cx, int cz) {
        int roll = (int) Math.floorMod(mix(seed, cx, cz), 100L);
        // Each whole chunk gets one of four biomes from a hash of the seed and chunk coordinates
        // (rolls 0 to 13 give ocean, 14 to 16 deep ocean, 17 to 23 river, the rest plains).
        // Paper's generator instead picks from many biomes using climate noise.
        return roll < 14 ? Biome.OCEAN : roll < 17 ? Biome.DEEP_OCEAN : roll < 24 ? Biome.RIVER : Biome.PLAINS;
    }

    private static boolean water(long seed, int x, int z) { return chunkBiome(seed, x >> 4, z >> 4) != Biome.PLAINS; }

    private static double wave(long seed, int x, int z, double a, double b) {
        double ox = Math.floorMod(seed, 1000L), oz = Math.floorMod(seed >> 20, 1000L);
        return Math.sin((x + ox) / a) * Math.cos((z + oz) / b);
    }

    public static void generate(long seed, World.Environment env, int cx, int cz, Material[] blocks, Biome[] biomes) {
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = cx * 16 + lx, z = cz * 16 + lz;
                Biome biome = switch (env) {
                    case NETHER -> nether(seed, x, z, lx, lz, blocks);
                    case THE_END -> end(seed, x, z, lx, lz, blocks);
                    default -> overworld(seed, x, z, lx, lz, blocks);
                };
                biomes[lz * 16 + lx] = biome;
            }
        }
    }

    private static void set(Material[] blocks, int lx, int y, int lz, Material m) {
        blocks[((y - World.MIN_Y) * 16 + lz) * 16 + lx] = m;
    }

    private static void column(Material[] blocks, int lx, int lz, int from, int to, Material m) {
        for (int y = from; y <= to; y++) set(blocks, lx, y, lz, m);
    }

    private static Biome overworld(long seed, int x, int z, int lx, int lz, Material[] blocks) {
        column(blocks, lx, lz, World.MIN_Y, World.MIN_Y + World.HEIGHT - 1, Material.AIR);
        set(blocks, lx, World.MIN_Y, lz, Material.BEDROCK);
        column(blocks, lx, lz, World.MIN_Y + 1, -1, Material.DEEPSLATE);
        Biome biome = chunkBiome(seed, x >> 4, z >> 4);
        if (biome != Biome.PLAINS) {
            int floor = biome == Biome.DEEP_OCEAN ? 30 : biome == Biome.OCEAN ? 40 : 50;
            column(blocks, lx, lz, 0, floor - 1, Material.STONE);
            set(blocks, lx, floor, lz, Material.SAND);
            column(blocks, lx, lz, floor + 1, SEA_LEVEL, Material.WATER);
            if (Math.floorMod(mix(seed, x, z), 4L) == 0) set(blocks, lx, floor + 1, lz, Material.SEAGRASS);
            return biome;
        }
        boolean beach = false;
        for (int d = -3; d <= 3 && !beach; d++) beach = water(seed, x + d, z) || water(seed, x, z + d);
        if (beach) {
            column(blocks, lx, lz, 0, 59, Material.STONE);
            column(blocks, lx, lz, 60, 63, Material.SAND);
            return Biome.BEACH;
        }
        int height = 66 + (int) Math.round(3 * wave(seed, x, z, 17, 23));
        column(blocks, lx, lz, 0, height - 4, Material.STONE);
        column(blocks, lx, lz, height - 3, height - 1, Material.DIRT);
        set(blocks, lx, height, lz, Material.GRASS_BLOCK);
        return Biome.PLAINS;
    }

    private static Biome nether(long seed, int x, int z, int lx, int lz, Material[] blocks) {
        column(blocks, lx, lz, World.MIN_Y, World.MIN_Y + World.HEIGHT - 1, Material.AIR);
        int floor = 38 + (int) Math.round(7 * wave(seed, x, z, 13, 11));
        int roof = 96 + (int) Math.round(4 * wave(seed, z, x, 9, 15));
        column(blocks, lx, lz, 1, floor, Material.NETHERRACK);
        column(blocks, lx, lz, roof, 126, Material.NETHERRACK);
        set(blocks, lx, 0, lz, Material.BEDROCK);
        set(blocks, lx, 127, lz, Material.BEDROCK);
        if (wave(seed, x, z, 7, 5) > 0.6) column(blocks, lx, lz, 12, 18, Material.LAVA);
        for (int y = 1; y < 127; y++) {
            if (Math.floorMod(mix(seed, x * 31L + y, z), 60L) == 0 && (y <= floor || y >= roof)) {
                set(blocks, lx, y, lz, Material.NETHER_GOLD_ORE);
            }
        }
        return Biome.NETHER_WASTES;
    }

    private static Biome end(long seed, int x, int z, int lx, int lz, Material[] blocks) {
        column(blocks, lx, lz, World.MIN_Y, World.MIN_Y + World.HEIGHT - 1, Material.AIR);
        // Every End column gets solid end stone from 0 up to between 52 and 58. Paper's End is
        // instead a central island ringed by void, with scattered outer islands.
        column(blocks, lx, lz, 0, 55 + (int) Math.round(3 * wave(seed, x, z, 19, 17)), Material.END_STONE);
        return Biome.THE_END;
    }
}
