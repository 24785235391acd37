// Stand-in for the Paper API: the entity kinds the plug-in and the stand-in make.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ARROW, FIREWORK_ROCKET, ZOMBIE, ENDERMAN, BLAZE, GHAST, COW, PIG, SHEEP, CHICKEN, RABBIT, PIGLIN, PIGLIN_BRUTE
}
