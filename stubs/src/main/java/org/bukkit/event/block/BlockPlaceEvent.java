// Stand-in for the Paper API: a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends CancellableEvent {
    private final Block block;
    private final Player player;
    private final ItemStack item;

    public BlockPlaceEvent(Block block, Player player, ItemStack item) { this.block = block; this.player = player; this.item = item; }

    public Block getBlockPlaced() { return block; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return item; }
}
