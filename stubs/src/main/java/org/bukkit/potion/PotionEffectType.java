// Stand-in for the Paper API: the potion effects the plug-in applies.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, WEAKNESS, RESISTANCE, INSTANT_HEALTH, REGENERATION, ABSORPTION }
