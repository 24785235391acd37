/*
 * Paper entry point that wires the plugin together. onLoad stores the static instance. onEnable
 * writes the default config and builds the managers in dependency order, with shared instances
 * passed into each constructor. It then regenerates the game worlds, registers the event
 * listeners, registers commands through the lifecycle COMMANDS event, and finally registers
 * recipes. onDisable asks the game and compass managers to stop and cancels scheduled tasks. The
 * getters expose the single instance of each manager.
 */
package com.zennemex.uhc;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import org.bukkit.plugin.java.JavaPlugin;

public final class ZenneMexPlugin extends JavaPlugin {

    /**
     * Set in onLoad, so the instance is available before onEnable runs.
     */
    private static ZenneMexPlugin instance;

    private LanguageManager languageManager;
    private ConfigManager configManager;
    private GameManager gameManager;
    private KillManager killManager;
    private KitManager kitManager;
    private ScoreboardManager scoreboardManager;
    private CompassManager compassManager;
    private WorldResetManager worldResetManager;
    private QueueManager queueManager;
    private TabManager tabManager;
    private RecipeManager recipeManager;

    public static ZenneMexPlugin getInstance() { return instance; }

    @Override
    public void onLoad() { instance = this; }

    @Override
    public void onEnable() {
        // The default config is written before ConfigManager is created, so the config has a file
        // to read from.
        saveDefaultConfig();

        configManager = new ConfigManager(this);
        languageManager = new LanguageManager(this);
        languageManager.loadLanguages();
        killManager = new KillManager(this, configManager);
        // The game manager takes the kill manager, so the kill manager has to be constructed
        // first.
        gameManager = new GameManager(this, configManager, killManager);
        kitManager = new KitManager(this, configManager);
        scoreboardManager = new ScoreboardManager(this, gameManager, killManager);
        compassManager = new CompassManager(this, configManager, gameManager);
        worldResetManager = new WorldResetManager(this);
        // createWorlds reads plugin.getConfigManager(), so configManager must already be assigned.
        // It deletes and regenerates the game worlds on every enable.
        worldResetManager.createWorlds();
        queueManager = new QueueManager(this, configManager, gameManager);
        tabManager = new TabManager(gameManager, configManager, killManager);
        recipeManager = new RecipeManager(this);

        // A single listener receives the same manager instances the commands use.
        getServer().getPluginManager().registerEvents(
                new PlayerListener(this, gameManager, kitManager,
                        scoreboardManager, killManager, compassManager,
                        queueManager, tabManager), this);
        getServer().getPluginManager().registerEvents(new GameMechanics(configManager), this);

        // Commands are registered through Paper's lifecycle event rather than a plugin.yml command
        // section.
        getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS,
                event -> {
                    Commands r = event.registrar();
                    r.register("uhc", "管理命令",
                            new GamingCommand(this, gameManager, configManager, queueManager));
                    // join and leave share one command class, and the boolean selects which action
                    // it performs.
                    r.register("join", "加入游戏队列",
                            new QueueCommand(queueManager, true));
                    r.register("leave", "退出游戏队列",
                            new QueueCommand(queueManager, false));
                    r.register("stats", "查看击杀统计",
                            new StatsCommand(killManager, gameManager, configManager));
                }
        );

        recipeManager.registerAllRecipes();

        getLogger().info(configManager.brandingDisplayName + " v" + getDescription().getVersion() + " 已启用");
    }

    @Override
    public void onDisable() {
        // Null checks cover an onDisable that follows an onEnable that failed before these
        // managers were built.
        if (gameManager != null) gameManager.cleanup();
        if (compassManager != null) compassManager.stopUpdating();
        // Cancels any scheduled tasks this plugin still has pending.
        getServer().getScheduler().cancelTasks(this);
        // Falls back to a fixed name if configManager was never created.
        getLogger().info((configManager != null ? configManager.brandingDisplayName : "ZENNEMEX") + " 已禁用.");
    }

    public LanguageManager getLanguageManager() { return languageManager; }
    public ConfigManager getConfigManager() { return configManager; }
    public GameManager getGameManager() { return gameManager; }
    public KillManager getKillManager() { return killManager; }
    public KitManager getKitManager() { return kitManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public CompassManager getCompassManager() { return compassManager; }
    public WorldResetManager getWorldResetManager() { return worldResetManager; }
    public QueueManager getQueueManager() { return queueManager; }
    public TabManager getTabManager() { return tabManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
}
