/*
 * Checks what plugin enable sets up and the console-side commands. It covers config values merged
 * with defaults, the three game worlds with their folders, registered recipes, command
 * registration, reload, console-only errors, and the saved language file with message lookup and
 * placeholder filling.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

class PluginEnableTest {

    @Test
    void enableReadsConfigCreatesWorldsAndRegistersRecipesAndCommands() throws Exception {
        try (TestServer t = new TestServer("game:\n  min-players: 3\n")) {
            ConfigManager cfg = t.plugin().getConfigManager();
            // min-players comes from the test config, while max-players 16 and border size 600 are
            // defaults.
            assertEquals(3, cfg.minPlayers);
            assertEquals(16, cfg.maxPlayers);
            assertEquals(600, cfg.borderInitialSize);
            for (String w : new String[]{"mhworld", "mhworld_nether", "mhworld_the_end"}) {
                assertNotNull(Bukkit.getWorld(w), w);
                assertTrue(Files.isDirectory(t.dir.resolve(w)), w);
            }
            // Exactly 19 recipe keys, and each one must be registered with the server.
            assertEquals(19, t.plugin().getRecipeManager().getRecipeKeys().size());
            for (NamespacedKey key : t.plugin().getRecipeManager().getRecipeKeys()) assertNotNull(t.server.getRecipe(key));
            assertTrue(t.server.getOutput().contains("[ZenneMexUHC] ZENNEMEX v1.0.0 已启用"));
            String out = t.run("/uhc", "/join", "/leave", "/stats");
            assertFalse(out.contains("Unknown command"), out);
            // The bare "stop" line shuts the server down, which prints the plugin's disable
            // message.
            assertTrue(t.run("stop").contains("ZENNEMEX 已禁用."));
        }
    }

    @Test
    void consoleSubCommands() throws Exception {
        try (TestServer t = new TestServer("")) {
            assertTrue(t.run("/uhc").contains("/uhc givehead  给金头"));
            assertTrue(t.run("/uhc status").contains("状态 空闲 — 等玩家来"));
            // The config file on disk is overwritten, and /uhc reload picks up min-players 5.
            Files.writeString(t.dir.resolve("plugins/ZenneMexUHC/config.yml"), "game:\n  min-players: 5\n");
            assertTrue(t.run("/uhc reload").contains("配置重新加载了"));
            assertEquals(5, t.plugin().getConfigManager().minPlayers);
            assertTrue(t.run("/uhc nosuch").contains("不知道这个子命令，输 /uhc 看帮助"));
            assertTrue(t.run("/uhc stop").contains("游戏又没在打"));
            // /join is for players only; /stats from the console needs a player argument or "top".
            assertTrue(t.run("/join").contains("仅玩家可使用此命令"));
            assertTrue(t.run("/stats").contains("用法: /stats <玩家> 或 /stats top"));
        }
    }

    @Test
    void languageFileSavedAndMessagesLoaded() throws Exception {
        try (TestServer t = new TestServer("")) {
            assertTrue(Files.exists(t.dir.resolve("plugins/ZenneMexUHC/messages/msgs_zh_CN.yml")));
            LanguageManager lang = t.plugin().getLanguageManager();
            var plain = PlainTextComponentSerializer.plainText();
            // The min placeholder is replaced with the given value "2".
            assertEquals("游戏将在至少 2 名玩家加入后开始", plain.serialize(lang.getMessage("waiting", "min", "2")));
            // An unknown key returns a placeholder that contains the key.
            assertEquals("[缺消息: nope]", plain.serialize(lang.getMessage("nope")));
        }
    }
}
