// Stand-in for the Paper API: a player dies; its death message is broadcast afterwards.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, Component deathMessage) {
        super(player, drops);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component message) { this.deathMessage = message; }
}
