// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class PiglinBrute extends LivingEntity {
    public PiglinBrute(World world, Location location) { super(EntityType.PIGLIN_BRUTE, world, location); }
}
