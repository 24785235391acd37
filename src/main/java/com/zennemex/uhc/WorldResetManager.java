/*
 * Regenerates the game worlds. createWorlds first deletes the old worlds, then picks a random or
 * configured seed. In nether mode it creates only one world, under the overworld name with a
 * nether environment. Otherwise it creates overworld, nether and end worlds sharing that seed, and
 * adds populators to the overworld. deleteWorlds moves any players to a lobby world, unloads the
 * game worlds without saving and removes their folders. getOverworld falls back to the first
 * loaded world.
 */
package com.zennemex.uhc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class WorldResetManager {
    private final ZenneMexPlugin plugin;

    public WorldResetManager(ZenneMexPlugin plugin) { this.plugin = plugin; }

    public void createWorlds() {
        FileConfiguration config = plugin.getConfig();
        ConfigManager cfg = plugin.getConfigManager();

        // The mode string is compared case-insensitively to "nether"; any other value selects the
        // normal three-world layout.
        boolean isNetherMode = "nether".equalsIgnoreCase(cfg.gameMode);
        String owName = config.getString("world.overworld", "uhcworld");
        String netherName = config.getString("world.netherworld", "uhcworld_nether");
        String endName = config.getString("world.endworld", "uhcworld_the_end");

        // Deleting first matters because createWorld loads an existing folder from disk rather
        // than generating fresh terrain.
        deleteWorlds();

        // 种子逻辑：resetseed=true 则每局随机；resetseed=false 则读 world.seed
        boolean randomSeed = config.getBoolean("world-reset.resetseed", true);
        // With resetseed false and no world.seed set, the seed is 0.
        long seed = randomSeed ? new Random().nextLong() : config.getLong("world.seed", 0);
        plugin.getLogger().info("世界种子: " + seed + (randomSeed ? " (随机)" : " (固定)"));
        plugin.getLogger().info("游戏模式: " + (isNetherMode ? "下界" : "主世界"));

        if (isNetherMode) {
            // In nether mode the nether and end world names are not created at all.
            WorldCreator nc = new WorldCreator(owName).seed(seed).environment(World.Environment.NETHER);
            Bukkit.createWorld(nc);
        } else {
            WorldCreator ow = new WorldCreator(owName).seed(seed).environment(World.Environment.NORMAL);
            World gameWorld = Bukkit.createWorld(ow);
            // Populators are attached only if world creation returned a world. The ocean filler is
            // added only when its config flag is on.
            if (gameWorld != null) {
                // === 海洋填充 ===
                if (cfg.terrainFillOceans) {
                    gameWorld.getPopulators().add(new OceanFiller(cfg));
                    plugin.getLogger().info("海洋填充器已注册");
                }
                // === 矿石增强 ===
                gameWorld.getPopulators().add(new OrePopulator());
                plugin.getLogger().info("矿石增强器已注册");
            }

            // The nether and end reuse the overworld seed.
            Bukkit.createWorld(new WorldCreator(netherName).seed(seed).environment(World.Environment.NETHER));
            Bukkit.createWorld(new WorldCreator(endName).seed(seed).environment(World.Environment.THE_END));
        }
        plugin.getLogger().info("游戏世界创建完成");
    }

    public void deleteWorlds() {
        FileConfiguration config = plugin.getConfig();
        String owName = config.getString("world.overworld", "uhcworld");
        String netherName = config.getString("world.netherworld", "uhcworld_nether");
        String endName = config.getString("world.endworld", "uhcworld_the_end");

        // 卸载前把游戏世界里的玩家传送到大厅世界
        World lobby = Bukkit.getWorld(config.getString("teleport.world", "world"));
        // If the configured lobby world is not loaded, the server's first loaded world is used
        // instead.
        if (lobby == null) lobby = Bukkit.getWorlds().get(0);

        // 用文件夹去重，避免 overworld 和 netherworld 指向同一个文件夹时重复删除
        List<File> folders = new ArrayList<>();
        // Folders are collected by File equality, so a folder shared by two names is deleted only
        // once.
        for (String name : new String[]{owName, netherName, endName}) {
            World w = Bukkit.getWorld(name);
            if (w != null) {
                File folder = w.getWorldFolder();
                if (!folders.contains(folder)) folders.add(folder);
                // Players are moved out first because Bukkit refuses to unload a world that still
                // has players in it.
                for (Player p : w.getPlayers()) p.teleport(lobby.getSpawnLocation());
                // Passing false discards unsaved chunks, since the folder is about to be deleted
                // anyway.
                Bukkit.unloadWorld(w, false);
                plugin.getLogger().info("已卸载世界: " + name);
            } else {
                // Worlds that are not loaded are located by name under the world container and are
                // queued only if their folder exists.
                File folder = new File(Bukkit.getWorldContainer(), name);
                if (folder.exists() && !folders.contains(folder)) folders.add(folder);
            }
        }
        for (File folder : folders) {
            if (deleteDirectory(folder)) plugin.getLogger().info("已删除: " + folder.getName());
            else plugin.getLogger().warning("删除失败: " + folder.getName());
        }
    }

    /**
     * Deletes depth-first. Only the top directory's result is returned, so a child that fails
     * leaves it non-empty and makes the whole call return false. A missing directory counts as
     * success.
     */
    private boolean deleteDirectory(File dir) {
        if (!dir.exists()) return true;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) { if (f.isDirectory()) deleteDirectory(f); else f.delete(); }
        return dir.delete();
    }

    public World getOverworld() {
        ConfigManager cfg = plugin.getConfigManager();
        World w = Bukkit.getWorld(cfg.worldOverworld);
        return w != null ? w : Bukkit.getWorlds().get(0);
    }
}
