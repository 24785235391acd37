// Stand-in for the Paper API: a position in a world.
package org.bukkit;

/**
 * Holds no yaw or pitch, unlike Bukkit's Location.
 */
public class Location implements Cloneable {
    private World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    public double distance(Location o) {
        if (o.world != world) throw new IllegalArgumentException("不同世界之间无法计算距离");
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    /**
     * Prints "world (x, y, z)" to one decimal; Bukkit prints Location{world=...,x=...} instead.
     */
    @Override
    public String toString() { return String.format("%s (%.1f, %.1f, %.1f)", world == null ? "?" : world.getName(), x, y, z); }
}
