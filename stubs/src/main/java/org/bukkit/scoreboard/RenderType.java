// Stand-in for the Paper API.
package org.bukkit.scoreboard;

public enum RenderType { INTEGER, HEARTS }
