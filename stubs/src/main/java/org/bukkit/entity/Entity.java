// Stand-in for the Paper API: something in a world at a location.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private boolean invulnerable;
    protected boolean dead;

    protected Entity(EntityType type, UUID uuid, Location location) {
        this.type = type; this.uuid = uuid; this.location = location;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isDead() { return dead; }
    public void remove() { dead = true; }
}
