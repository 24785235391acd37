// Stand-in for the Paper API: the base of a plug-in, given its server, description, data folder and class loader when loaded.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        String name = description.getName();
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord r) {
                // Only the level and the raw message are printed: a record's throwable and format
                // parameters are dropped, unlike a normal Logger.
                server.print("[" + name + "] " + (r.getLevel().intValue() > Level.INFO.intValue() ? r.getLevel() + ": " : "") + r.getMessage());
            }
        };
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public final Server getServer() { return server; }
    public final String getName() { return description.getName(); }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    public final LifecycleEventManager getLifecycleManager() { return lifecycleManager; }

    public InputStream getResource(String path) { return loader.getResourceAsStream(path); }

    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("插件 jar 里找不到资源 '" + path + "'");
            // An existing file is skipped silently here; Bukkit logs a warning that it already
            // exists.
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("无法保存 " + target, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        config = file.exists() ? YamlConfiguration.loadConfiguration(file) : YamlConfiguration.loadConfiguration(InputStream.nullInputStream());
        try (InputStream in = getResource("config.yml")) {
            if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(in));
        } catch (IOException e) {
            logger.warning("无法读取默认配置: " + e);
        }
    }
}
