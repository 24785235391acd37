// Stand-in for the Paper API: the server console, which has every permission and prints what it receives as plain text.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(Component message) { server.print(PlainTextComponentSerializer.plainText().serialize(message)); }
}
