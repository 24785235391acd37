// Stand-in for the Paper API: a player chats; the renderer makes the line everyone sees.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class AsyncChatEvent extends CancellableEvent {
    private final Player player;
    private final Component message;
    /**
     * The default gives plain text "<name> message"; Paper's default renderer uses the
     * chat.type.text translation.
     */
    private ChatRenderer renderer = (source, name, msg, viewer) -> Component.text("<").append(name).append(Component.text("> ")).append(msg);

    public AsyncChatEvent(Player player, Component message) { this.player = player; this.message = message; }

    public Player getPlayer() { return player; }
    public Component message() { return message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
}
