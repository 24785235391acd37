// Stand-in for the Paper API: entries shown with a prefix and a suffix.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty(), suffix = Component.empty();

    Team(Scoreboard board, String name) { this.board = board; this.name = name; }

    public String getName() { return name; }
    public Component prefix() { return prefix; }
    public void prefix(Component prefix) { this.prefix = prefix; }
    public Component suffix() { return suffix; }
    public void suffix(Component suffix) { this.suffix = suffix; }
    public Set<String> getEntries() { return Set.copyOf(entries); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public void addEntry(String entry) {
        board.teams.values().forEach(t -> t.entries.remove(entry));
        entries.add(entry);
    }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    /**
     * Calls on this team still work afterwards here; Paper throws IllegalStateException once a
     * team is unregistered.
     */
    public void unregister() { board.teams.remove(name); }
}
