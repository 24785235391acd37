// Stand-in for the Paper API: keeps a plug-in's COMMANDS handlers until the server runs them.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.RegistrarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LifecycleEventManager {
    private final List<Consumer<RegistrarEvent<Commands>>> commandHandlers = new ArrayList<>();

    /**
     * The type argument is ignored; unlike Paper, every handler is kept and run as a commands
     * handler.
     */
    public void registerEventHandler(LifecycleEventType<RegistrarEvent<Commands>> type, Consumer<RegistrarEvent<Commands>> handler) {
        commandHandlers.add(handler);
    }

    public void runCommands(Commands registrar) {
        commandHandlers.forEach(h -> h.accept(new RegistrarEvent<>(registrar)));
    }
}
