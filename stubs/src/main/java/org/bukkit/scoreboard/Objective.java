// Stand-in for the Paper API: a named set of scores shown in a slot.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {
    private final Scoreboard board;
    private final String name;
    private final Criteria criteria;
    private final Component displayName;
    private DisplaySlot slot;
    private RenderType renderType = RenderType.INTEGER;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name, Criteria criteria, Component displayName) {
        this.board = board; this.name = name; this.criteria = criteria; this.displayName = displayName;
    }

    public String getName() { return name; }
    public Component displayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) {
        board.objectives.values().forEach(o -> { if (o.slot == slot) o.slot = null; });
        this.slot = slot;
    }
    public void setRenderType(RenderType renderType) { this.renderType = renderType; }
    public Score getScore(String entry) { return new Score(this, entry); }
    /**
     * Calls on this object still work afterwards here; Paper throws IllegalStateException once an
     * objective is unregistered.
     */
    public void unregister() { board.objectives.remove(name); }
}
