// Stand-in for the Paper API: a populator's view of one chunk and the buffer around it.
package org.bukkit.generator;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;

public class LimitedRegion {
    public static final int BUFFER = 16;

    private final World world;
    private final int chunkX, chunkZ;

    public LimitedRegion(World world, int chunkX, int chunkZ) {
        this.world = world; this.chunkX = chunkX; this.chunkZ = chunkZ;
    }

    public int getCenterBlockX() { return chunkX * 16; }
    public int getCenterBlockZ() { return chunkZ * 16; }

    private boolean isInRegion(int x, int y, int z) {
        return x >= chunkX * 16 - BUFFER && x < chunkX * 16 + 16 + BUFFER
                && z >= chunkZ * 16 - BUFFER && z < chunkZ * 16 + 16 + BUFFER;
    }

    private void check(int x, int y, int z) {
        if (!isInRegion(x, y, z)) throw new IllegalArgumentException("坐标不在区域内: " + x + " " + y + " " + z);
    }

    public Material getType(int x, int y, int z) { check(x, y, z); return world.getGeneratedType(x, y, z); }
    public void setType(int x, int y, int z, Material type) { check(x, y, z); world.setGeneratedType(x, y, z, type); }
    public Biome getBiome(int x, int y, int z) { check(x, y, z); return world.getBiome(x, y, z); }
}
