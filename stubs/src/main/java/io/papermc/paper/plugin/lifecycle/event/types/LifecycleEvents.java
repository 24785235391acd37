// Stand-in for the Paper API: the lifecycle events a plug-in can handle.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;

public final class LifecycleEvents {
    public static final LifecycleEventType<RegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>("commands");

    private LifecycleEvents() {}
}
