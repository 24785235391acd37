// Stand-in for the Paper API: an entity is hurt.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityDamageEvent extends CancellableEvent {
    private final Entity entity;
    /**
     * Damage is fixed here, while Paper's event lets listeners change it with setDamage.
     */
    private final double damage;

    public EntityDamageEvent(Entity entity, double damage) { this.entity = entity; this.damage = damage; }

    public Entity getEntity() { return entity; }
    public double getDamage() { return damage; }
}
