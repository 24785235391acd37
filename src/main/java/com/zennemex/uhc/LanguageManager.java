/*
 * Loads message files from the plugin's messages folder, remembers each player's chosen language,
 * and turns message keys into Adventure components that use legacy section-sign colour codes. A
 * lookup tries the requested language, then the default language, and when both miss it returns a
 * red placeholder naming the key. loadLanguages has to run before any lookup; until then no
 * language map is filled, so every key gives the placeholder. Optional replacements fill %name%
 * tokens.
 */
package com.zennemex.uhc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LanguageManager {
    /**
     * Parses § colour codes, so message text and any replacement values are coloured on
     * deserialize.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final ZenneMexPlugin plugin;
    private final Map<String, FileConfiguration> languageConfigs = new HashMap<>();
    /**
     * Player choices are held only in this map, keyed by UUID; this class does not write them
     * anywhere.
     */
    private final Map<UUID, String> playerLanguages = new HashMap<>();
    /**
     * Used until loadLanguages reads the "language" config entry.
     */
    private String defaultLanguage = "zh_CN";

    public LanguageManager(ZenneMexPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadLanguages() {
        File msgFolder = new File(plugin.getDataFolder(), "messages");
        if (!msgFolder.exists()) msgFolder.mkdirs();

        // Copying the bundled Chinese file first ensures it appears in the listing below.
        saveDefaultLanguageFiles();

        File[] files = msgFolder.listFiles();
        if (files == null) return;

        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("msgs_") && name.endsWith(".yml")) {
                // Strips the 5-character "msgs_" prefix and the 4-character ".yml" suffix, so
                // "msgs_en_US.yml" gives "en_US".
                String langCode = name.substring(5, name.length() - 4);
                YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                languageConfigs.put(langCode, cfg);
                plugin.getLogger().info("已加载语言: " + langCode);
            }
        }
        // Not checked against the loaded map; if no file exists for the configured code, default
        // lookups find nothing and give the placeholder.
        defaultLanguage = plugin.getConfig().getString("language", "zh_CN");
    }

    private void saveDefaultLanguageFiles() {
        saveIfAbsent("messages/msgs_zh_CN.yml");
    }

    private void saveIfAbsent(String resourcePath) {
        File target = new File(plugin.getDataFolder(), resourcePath);
        if (!target.exists()) {
            // With replace set to false, an existing file that an administrator has edited is left
            // untouched.
            plugin.saveResource(resourcePath, false);
        }
    }

    public void setPlayerLanguage(Player player, String lang) {
        // Unknown codes are ignored, so the player keeps their previous choice or the default.
        if (languageConfigs.containsKey(lang)) {
            playerLanguages.put(player.getUniqueId(), lang);
        }
    }

    public String getPlayerLanguage(Player player) {
        // Players with no choice follow whatever the default is at call time.
        return playerLanguages.getOrDefault(player.getUniqueId(), defaultLanguage);
    }

    public Component getMessage(String key) {
        return parseMessage(defaultLanguage, key);
    }

    public Component getMessage(Player player, String key) {
        return parseMessage(getPlayerLanguage(player), key);
    }

    public Component getMessage(String key, String... replacements) {
        String raw = getRawMessage(defaultLanguage, key);
        if (raw == null) return missingKey(key);
        // Replacements go in before deserializing, so § codes inside replacement values also
        // become colours.
        raw = applyReplacements(raw, replacements);
        return LEGACY.deserialize(raw);
    }

    public Component getMessage(Player player, String key, String... replacements) {
        String raw = getRawMessage(getPlayerLanguage(player), key);
        if (raw == null) return missingKey(key);
        raw = applyReplacements(raw, replacements);
        return LEGACY.deserialize(raw);
    }

    private Component parseMessage(String lang, String key) {
        String raw = getRawMessage(lang, key);
        if (raw == null) return missingKey(key);
        return LEGACY.deserialize(raw);
    }

    private String getRawMessage(String lang, String key) {
        FileConfiguration cfg = languageConfigs.get(lang);
        if (cfg != null) {
            String msg = cfg.getString(key);
            // Empty strings count as missing and fall through to the default language.
            if (msg != null && !msg.isEmpty()) return msg;
        }
        // Skips a second, identical lookup when the requested language is already the default.
        if (!lang.equals(defaultLanguage)) {
            FileConfiguration defCfg = languageConfigs.get(defaultLanguage);
            if (defCfg != null) {
                String msg = defCfg.getString(key);
                if (msg != null && !msg.isEmpty()) return msg;
            }
        }
        return null;
    }

    private String applyReplacements(String msg, String... replacements) {
        // Arguments are read as name/value pairs and a trailing odd one is ignored: {"player",
        // "Bob", "x"} runs only i = 0 and replaces every "%player%" with "Bob".
        for (int i = 0; i < replacements.length - 1; i += 2) {
            msg = msg.replace("%" + replacements[i] + "%", replacements[i + 1]);
        }
        return msg;
    }

    private static Component missingKey(String key) {
        return Component.text("[缺消息: " + key + "]", NamedTextColor.RED);
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
