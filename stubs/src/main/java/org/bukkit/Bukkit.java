// Stand-in for the Paper API: static access to the running server.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Unlike Bukkit, which refuses to replace a server once one is set, this stub overwrites it on
     * each call.
     */
    public static void setServer(Server s) { server = s; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static PlayerProfile createProfile(UUID uuid, String name) { return server.createProfile(uuid, name); }
}
