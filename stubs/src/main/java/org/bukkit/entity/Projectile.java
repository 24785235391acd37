// Stand-in for the Paper API: an arrow or other projectile, with what shot it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(EntityType type, LivingEntity shooter) {
        super(type, UUID.randomUUID(), shooter.getLocation());
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
