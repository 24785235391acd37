package com.zennemex.uhc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;

import standin.StandIn;

/** The stand-in server in a temporary folder, with the plug-in loaded from the test class path through plugin.yml. */
final class TestServer implements AutoCloseable {
    /** A short game: countdown 5 s (red from 3), grace 3 s, one minute of fighting, 2 s before the reset. */
    static final String SHORT = "game:\n  min-players: 2\n  max-players: 4\n  start-countdown: 5\n  start-final-countdown: 3\n"
            + "  game-duration: 1\n  grace-period: 3\n  end-delay: 2\n";

    final Path dir;
    final StandIn standIn;
    final Server server;

    /** Starts with config.yml holding these lines (the jar's config.yml fills in the rest). */
    TestServer(String config) throws Exception {
        dir = Files.createTempDirectory("uhc");
        Files.createDirectories(dir.resolve("plugins/ZenneMexUHC"));
        // config.yml is written before start, so the plug-in finds these lines when it loads.
        Files.writeString(dir.resolve("plugins/ZenneMexUHC/config.yml"), config);
        standIn = new StandIn(dir.toFile());
        server = standIn.server();
        // The test class loader is the one that can find plugin.yml and the plug-in classes on the
        // test class path.
        standIn.start(TestServer.class.getClassLoader());
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Output printed before this call is skipped; only the lines printed while these commands
        // ran are returned.
        int mark = server.getOutput().size();
        for (String line : lines) standIn.line(line);
        List<String> out = server.getOutput();
        return String.join("\n", out.subList(mark, out.size()));
    }

    ZenneMexPlugin plugin() { return ZenneMexPlugin.getInstance(); }

    GameManager game() { return plugin().getGameManager(); }

    Player player(String name) { return server.getPlayerExact(name); }

    @Override
    public void close() throws IOException {
        // The server is stopped before its folder is removed.
        standIn.line("stop");
        try (var files = Files.walk(dir)) {
            // Reverse order reaches files before their folders, so each folder is already empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
