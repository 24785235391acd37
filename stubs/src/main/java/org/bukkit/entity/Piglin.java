// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Piglin extends LivingEntity {
    public Piglin(World world, Location location) { super(EntityType.PIGLIN, world, location); }
}
