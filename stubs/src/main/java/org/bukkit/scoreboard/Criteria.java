// Stand-in for the Paper API: what an objective counts.
package org.bukkit.scoreboard;

public enum Criteria { DUMMY, HEALTH }
