// Stand-in for the Paper API: a dead player comes back.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerRespawnEvent extends Event {
    private final Player player;
    /**
     * Unlike Paper, listeners cannot change the respawn location here.
     */
    private Location respawnLocation;

    public PlayerRespawnEvent(Player player, Location respawnLocation) { this.player = player; this.respawnLocation = respawnLocation; }

    public Player getPlayer() { return player; }
    public Location getRespawnLocation() { return respawnLocation; }
}
