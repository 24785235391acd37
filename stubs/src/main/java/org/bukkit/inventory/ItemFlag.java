// Stand-in for the Paper API.
package org.bukkit.inventory;

/**
 * Has only two of Bukkit's item flags.
 */
public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }
