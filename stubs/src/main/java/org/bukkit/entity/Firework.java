// Stand-in for the Paper API: a firework rocket in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = (FireworkMeta) new ItemStack(Material.FIREWORK_ROCKET).getItemMeta();

    /**
     * The world argument is ignored; the location alone gives the entity its world.
     */
    public Firework(World world, Location location) { super(EntityType.FIREWORK_ROCKET, UUID.randomUUID(), location); }

    public FireworkMeta getFireworkMeta() { return (FireworkMeta) meta.clone(); }
    public void setFireworkMeta(FireworkMeta meta) { this.meta = (FireworkMeta) meta.clone(); }
}
