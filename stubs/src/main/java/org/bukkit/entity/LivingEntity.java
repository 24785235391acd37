// Stand-in for the Paper API: an entity with health that can be killed.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20;
    private Player killer;

    public LivingEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

    /**
     * Ignores the world argument; the location carries the world.
     */
    public LivingEntity(EntityType type, World world, Location location) { this(type, UUID.randomUUID(), location); }

    public double getHealth() { return health; }
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("血量超出范围: " + health);
        this.health = health;
    }
    /**
     * Fixed at 20; Bukkit reads the max-health attribute.
     */
    public double getMaxHealth() { return 20; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
}
