// Stand-in for the Paper API: a player steps through a portal.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Has no setTo, so listeners cannot change the destination as they can in Paper.
 */
public class PlayerPortalEvent extends CancellableEvent {
    private final Player player;
    private final Location to;

    public PlayerPortalEvent(Player player, Location to) { this.player = player; this.to = to; }

    public Player getPlayer() { return player; }
    public Location getTo() { return to; }
}
