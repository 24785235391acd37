// Stand-in for the Paper API: a named world rule.
package org.bukkit;

/**
 * Only three rules here; Bukkit defines many more.
 */
public final class GameRule<T> {
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements");
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle");
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>("naturalRegeneration");

    private final String name;

    private GameRule(String name) { this.name = name; }

    public String getName() { return name; }
}
