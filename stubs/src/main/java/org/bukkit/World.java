// Stand-in for the Paper API: a world with real blocks, biomes, entities, border, rules and a folder on disk.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

import standin.Terrain;

public class World implements WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int MIN_Y = -64, HEIGHT = 384;

    private final String name;
    private final long seed;
    private final Environment environment;
    private final File folder;
    private final Map<Long, Material[]> blocks = new HashMap<>();
    private final Map<Long, Biome[]> biomes = new HashMap<>();
    private final Set<Long> populated = new HashSet<>();
    private final List<BlockPopulator> populators = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private int populating;
    private long time;
    private boolean storm;

    public World(WorldCreator creator, File folder) {
        this.name = creator.name();
        this.seed = creator.seed();
        this.environment = creator.environment();
        this.folder = folder;
    }

    public String getName() { return name; }
    public long getSeed() { return seed; }
    public Environment getEnvironment() { return environment; }
    public File getWorldFolder() { return folder; }
    public WorldBorder getWorldBorder() { return border; }
    public List<BlockPopulator> getPopulators() { return populators; }
    /**
     * Returns nothing and the rule takes no effect, whereas Bukkit's setGameRule returns whether
     * the value was set and the rule changes the game.
     */
    public <T> void setGameRule(GameRule<T> rule, T value) { rules.put(rule, value); }
    /**
     * Time and storm are only stored: nothing reads them, and time does not advance with ticks as
     * it does in a real world.
     */
    public void setTime(long time) { this.time = time; }
    public void setStorm(boolean storm) { this.storm = storm; }

    /**
     * Always the column at 0, 0, while a real world keeps a stored spawn point that can be moved.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5); }

    // ---- blocks: a chunk is generated on first access, then the populators run on it ----

    private static long key(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    private static int index(int x, int y, int z) { return ((y - MIN_Y) * 16 + (z & 15)) * 16 + (x & 15); }

    private Material[] chunk(int x, int z, boolean populate) {
        int cx = x >> 4, cz = z >> 4;
        long k = key(cx, cz);
        Material[] data = blocks.get(k);
        if (data == null) {
            data = new Material[16 * 16 * HEIGHT];
            Biome[] columns = new Biome[256];
            Terrain.generate(seed, environment, cx, cz, data, columns);
            blocks.put(k, data);
            biomes.put(k, columns);
        }
        if (populate && populating == 0 && populated.add(k)) {
            populating++;
            try {
                Random random = new Random(seed ^ k * 341873128712L);
                for (BlockPopulator p : new ArrayList<>(populators)) {
                    p.populate(this, random, cx, cz, new LimitedRegion(this, cx, cz));
                    p.populate(this, random, new Chunk(this, cx, cz));
                }
            } finally {
                populating--;
            }
        }
        return data;
    }

    public Material getType(int x, int y, int z) {
        return y < MIN_Y || y >= MIN_Y + HEIGHT ? Material.AIR : chunk(x, z, true)[index(x, y, z)];
    }

    public void setType(int x, int y, int z, Material type) {
        if (y >= MIN_Y && y < MIN_Y + HEIGHT) chunk(x, z, true)[index(x, y, z)] = type;
    }

    /** Raw access for a populator's region: generates but does not populate. */
    public Material getGeneratedType(int x, int y, int z) {
        return y < MIN_Y || y >= MIN_Y + HEIGHT ? Material.AIR : chunk(x, z, false)[index(x, y, z)];
    }

    public void setGeneratedType(int x, int y, int z, Material type) {
        if (y >= MIN_Y && y < MIN_Y + HEIGHT) chunk(x, z, false)[index(x, y, z)] = type;
    }

    public Biome getBiome(int x, int y, int z) {
        chunk(x, z, false);
        // The y coordinate is ignored, so each column has one biome, while Minecraft's biomes vary
        // with height.
        return biomes.get(key(x >> 4, z >> 4))[(z & 15) * 16 + (x & 15)];
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** The highest block that blocks motion or holds a liquid (plants and air are passed over). */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MIN_Y + HEIGHT - 1; y > MIN_Y; y--) {
            Material m = getType(x, y, z);
            if (m.isSolid() || m == Material.WATER || m == Material.LAVA) return y;
        }
        return MIN_Y;
    }

    // ---- entities ----

    public List<Entity> getEntities() { entities.removeIf(Entity::isDead); return new ArrayList<>(entities); }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }

    public <T extends Entity> T addEntity(T entity) { entities.add(entity); return entity; }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location with no random offset or motion, unlike Bukkit's natural
        // drop.
        return addEntity(new Item(this, location.clone(), item.clone()));
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> init) {
        try {
            T entity = type.getConstructor(World.class, Location.class).newInstance(this, location.clone());
            init.accept(entity);
            return addEntity(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("无法生成 " + type.getSimpleName(), e);
        }
    }
}
