// Stand-in for the Paper API: who a command runs for.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public record CommandSourceStack(CommandSender sender) {
    public CommandSender getSender() { return sender; }
}
