// Stand-in for the Paper API: who runs a command and receives messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    boolean isOp();

    boolean hasPermission(String permission);
}
