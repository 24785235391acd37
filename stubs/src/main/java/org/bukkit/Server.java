// Stand-in for the Paper server: worlds, players, plug-ins, scheduler, events, commands and the output they print.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File container;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, BasicCommand> commands = new LinkedHashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipesByKey = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final List<String> output = new ArrayList<>();
    private boolean stopping;

    /** Starts in the run folder {@code container} with its main world "world". */
    public Server(File container) {
        this.container = container;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    // ---- output ----

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> getOutput() { return output; }

    // ---- plug-ins ----

    /** Loads the plug-in whose plugin.yml the class loader holds, as Paper does: data folder plugins/&lt;name&gt;/, then onLoad. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
            if (yml == null) throw new IOException("没有 plugin.yml");
            description = new PluginDescriptionFile(yml);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        File data = new File(container, "plugins/" + description.getName());
        Files.createDirectories(data.toPath());
        plugin.init(this, description, data, loader);
        plugins.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    /** onEnable for each plug-in, then the COMMANDS lifecycle handlers. */
    public void enablePlugins() {
        for (JavaPlugin p : plugins) {
            print("[" + p.getName() + "] Enabling " + p.getName() + " v" + p.getDescription().getVersion());
            p.onEnable();
        }
        for (JavaPlugin p : plugins) p.getLifecycleManager().runCommands(new Commands(commands));
    }


    public String getPermissionDefault(String permission) {
        for (JavaPlugin p : plugins) {
            String def = p.getDescription().getPermissionDefault(permission);
            if (def != null) return def;
        }
        return null;
    }

    public void stop() {
        stopping = true;
        // Runs onDisable in load order and leaves the plug-ins listed, whereas Bukkit disables
        // plug-ins in reverse order and marks each one disabled.
        for (JavaPlugin p : plugins) p.onDisable();
        pluginManager.clear();
    }

    public boolean isStopping() { return stopping; }

    // ---- the API the plug-in calls ----

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public long getCurrentTick() { return scheduler.getCurrentTick(); }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipesByKey.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public ShapedRecipe getRecipe(NamespacedKey key) { return recipesByKey.get(key); }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(online); }

    public Player getPlayer(UUID uuid) {
        return online.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public File getWorldContainer() { return container; }

    public World createWorld(WorldCreator creator) {
        World w = worlds.get(creator.name());
        if (w != null) return w;
        File folder = new File(container, creator.name());
        try {
            Files.createDirectories(folder.toPath());
            // Writes a small level.yml holding only the seed and environment, where a Minecraft
            // server keeps its world data in level.dat and region files.
            Files.writeString(folder.toPath().resolve("level.yml"),
                    "seed: " + creator.seed() + "\nenvironment: " + creator.environment() + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("无法创建世界文件夹 " + folder, e);
        }
        w = new World(creator, folder);
        worlds.put(w.getName(), w);
        return w;
    }

    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and nothing is written, whereas Bukkit saves the world first
        // when the flag is true.
        if (world == getWorlds().get(0) || !world.getPlayers().isEmpty()) return false;
        return worlds.remove(world.getName()) != null;
    }

    public int broadcast(Component message) {
        console.sendMessage(message);
        online.forEach(p -> p.sendMessage(message));
        return online.size() + 1;
    }

    public PlayerProfile createProfile(UUID uuid, String name) { return new PlayerProfile(uuid, name); }

    // ---- players ----

    /** The player by name, known from an earlier visit or new at the main world's spawn. */
    public Player getOrCreatePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new Player(this, name, getWorlds().get(0).getSpawnLocation()));
    }

    public Player join(String name) {
        Player p = getOrCreatePlayer(name);
        if (p.isOnline()) throw new IllegalArgumentException(name + " 已经在线");
        p.setOnline(true);
        online.add(p);
        // Printed as a fixed line before the join event fires; in Paper the join message belongs
        // to the event, and listeners can change or clear it.
        print(p.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p);
        p.setOnline(false);
        // Likewise printed as a fixed line after the quit event, rather than taken from the
        // event's quit message.
        print(p.getName() + " left the game");
    }

    // ---- time ----

    public void tick() {
        scheduler.tick();
        online.forEach(Player::tickEffects);
    }

    // ---- commands ----

    /** Runs "label args…" for the sender, after the command's permission check. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        BasicCommand cmd = commands.get(words[0].toLowerCase());
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command: /" + words[0]));
        } else if (cmd.permission() != null && !sender.hasPermission(cmd.permission())) {
            sender.sendMessage(Component.text("You do not have permission to use /" + words[0]));
        } else {
            cmd.execute(new CommandSourceStack(sender), Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The command's suggestions for a partial line; the last argument is what is being typed. */
    public List<String> complete(CommandSender sender, String line) {
        String[] parts = line.split(" +", -1);
        BasicCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null || parts.length < 2 || cmd.permission() != null && !sender.hasPermission(cmd.permission())) return List.of();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        String typed = args[args.length - 1].toLowerCase();
        return cmd.suggest(new CommandSourceStack(sender), args).stream().filter(s -> s.toLowerCase().startsWith(typed)).toList();
    }
}
