// Stand-in for the Paper API: what Bukkit.createWorld makes.
package org.bukkit;

public class WorldCreator {
    private final String name;
    /**
     * Defaults to zero here, whereas Bukkit's WorldCreator starts with a random seed.
     */
    private long seed;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public WorldCreator seed(long seed) { this.seed = seed; return this; }
    public WorldCreator environment(World.Environment env) { this.environment = env; return this; }
    public String name() { return name; }
    public long seed() { return seed; }
    public World.Environment environment() { return environment; }
}
