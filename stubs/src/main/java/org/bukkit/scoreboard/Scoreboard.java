// Stand-in for the Paper API: objectives and teams that players see.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Scoreboard {
    final Map<String, Objective> objectives = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("目标已存在: " + name);
        Objective o = new Objective(this, name, criteria, displayName);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Set<Objective> getObjectives() { return Set.copyOf(objectives.values()); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("队伍已存在: " + name);
        Team t = new Team(this, name);
        teams.put(name, t);
        return t;
    }

    public Team getTeam(String name) { return teams.get(name); }
    public Set<Team> getTeams() { return Set.copyOf(teams.values()); }

    /**
     * Paper offers this lookup as the public getEntryTeam; here only sidebarLines uses it.
     */
    private Team getEntryTeam(String entry) {
        return teams.values().stream().filter(t -> t.hasEntry(entry)).findFirst().orElse(null);
    }

    /** The sidebar's lines, highest score first, each as its team's prefix + entry + suffix. */
    public List<Component> sidebarLines() {
        // Paper has no such method; the look verb uses it to print the sidebar.
        Objective o = getObjective(DisplaySlot.SIDEBAR);
        List<Component> lines = new ArrayList<>();
        if (o == null) return lines;
        o.scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            Team t = getEntryTeam(e.getKey());
            lines.add(t == null ? Component.text(e.getKey()) : t.prefix().append(t.suffix()));
        });
        return lines;
    }
}
