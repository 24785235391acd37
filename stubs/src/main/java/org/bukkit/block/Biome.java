// Stand-in for the Paper API: the biomes the stand-in's terrain makes.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, BEACH, RIVER, OCEAN, DEEP_OCEAN, NETHER_WASTES, THE_END;

    public NamespacedKey getKey() { return new NamespacedKey("minecraft", name().toLowerCase()); }
}
