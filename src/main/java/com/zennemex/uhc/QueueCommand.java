/*
 * One class serves both queue commands. isJoin, fixed at construction, sends a player sender to
 * QueueManager's join or leave. Any sender that is not a player gets an error message.
 */
package com.zennemex.uhc;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class QueueCommand implements BasicCommand {

    private final QueueManager queue;
    /**
     * True for the join command, false for leave.
     */
    private final boolean isJoin;

    public QueueCommand(QueueManager queue, boolean isJoin) {
        this.queue = queue;
        this.isJoin = isJoin;
    }

    @Override
    public void execute(@NotNull CommandSourceStack src, @NotNull String[] args) {
        if (src.getSender() instanceof Player p) {
            if (isJoin)
                queue.join(p);
            else
                queue.leave(p);
        } else {
            src.getSender().sendMessage(Component.text("仅玩家可使用此命令", NamedTextColor.RED));
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack source, @NotNull String[] args) {
        // Offers no tab completions for any argument.
        return List.of();
    }

    @Override
    public String permission() {
        // Senders must hold this permission to run either command.
        return "zennemex.player";
    }
}
