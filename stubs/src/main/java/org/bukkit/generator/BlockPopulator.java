// Stand-in for the Paper API: runs on each new chunk, in either form.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.World;

public abstract class BlockPopulator {
    public void populate(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, LimitedRegion region) {
    }

    public void populate(World world, Random random, Chunk source) {
    }
}
