// Stand-in for the Paper API: one block position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    /**
     * applyPhysics is ignored; in Bukkit, true triggers physics updates.
     */
    public void setType(Material type, boolean applyPhysics) { world.setType(x, y, z, type); }
    public Biome getBiome() { return world.getBiome(x, y, z); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
