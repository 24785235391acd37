// Stand-in for the Paper API: the enchantments the plug-in gives.
package org.bukkit.enchantments;

public enum Enchantment { PROTECTION, SHARPNESS, EFFICIENCY, FORTUNE, KNOCKBACK, PIERCING, POWER, UNBREAKING }
