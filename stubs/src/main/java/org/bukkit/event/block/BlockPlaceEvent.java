// Stand-in for the Paper API: a player places a block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Carries only the player, while Paper's event also gives the placed block and item.
 */
public class BlockPlaceEvent extends CancellableEvent {
    private final Player player;

    public BlockPlaceEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
