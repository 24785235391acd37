// Stand-in for the Paper API: a command with its arguments, suggestions and permission.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

public interface BasicCommand {
    void execute(CommandSourceStack source, String[] args);

    default Collection<String> suggest(CommandSourceStack source, String[] args) { return List.of(); }

    default String permission() { return null; }
}
