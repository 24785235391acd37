/*
 * Follows a game from start to reset. Start hands out kits and a tracking compass, sets the border
 * and spreads players; timed phases then advance on "wait"; a last survivor or a draw ends the
 * game; finally the world is rebuilt and the lobby queue refilled. State is read through
 * t.game().getState() and compared with GameState constants, while sidebar, footer and boss-bar
 * text are compared after conversion to plain text.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class GameTest {

    /**
     * Flattens an Adventure Component to its plain text so that sidebar lines, the tab footer and
     * boss-bar names can be compared as strings.
     */
    private static String plain(net.kyori.adventure.text.Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    @Test
    void startGivesKitsAndCompassSetsTheBorderAndSpreadsPlayers() throws Exception {
        // Appends a 10-second border shrink to the SHORT config; the world border then goes from
        // 600 to 32 within those 10 seconds.
        try (TestServer t = new TestServer(TestServer.SHORT + "border:\n  shrink-duration: 10\n")) {
            t.run("join Alice", "join Bob", "/uhc start");
            assertEquals(GameState.GRACE_PERIOD, t.game().getState());
            World world = Bukkit.getWorld("mhworld");
            assertEquals(600, world.getWorldBorder().getSize());
            // Right after start, every player is still at 0,64,0 in survival with resistance
            // amplifier 4 and the full kit; spreading only happens on a later tick.
            for (Player p : t.server.getOnlinePlayers()) {
                assertEquals(GameMode.SURVIVAL, p.getGameMode());
                assertEquals(4, p.getPotionEffect(PotionEffectType.RESISTANCE).getAmplifier());
                assertEquals(new Location(world, 0, 64, 0).toString(), p.getLocation().toString());
                ItemStack helmet = p.getInventory().getHelmet();
                assertEquals(Material.DIAMOND_HELMET, helmet.getType());
                assertTrue(helmet.getEnchantmentLevel(Enchantment.PROTECTION) >= 1);
                assertEquals(Material.SHIELD, p.getInventory().getItemInOffHand().getType());
                var contents = Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList();
                assertTrue(contents.stream().anyMatch(i -> i.getType() == Material.DIAMOND_SWORD && i.getEnchantmentLevel(Enchantment.SHARPNESS) >= 2));
                assertTrue(contents.stream().anyMatch(i -> i.getType() == Material.DIAMOND_PICKAXE));
                assertTrue(contents.stream().anyMatch(i -> i.getType() == Material.GOLDEN_APPLE));
                assertEquals(1, contents.stream().filter(CompassManager::isTrackingCompass).count());
            }
            // One tick later, every player's horizontal distance from the origin lies between 47
            // and 202.
            t.run("wait 1");
            for (Player p : t.server.getOnlinePlayers()) {
                double d = Math.hypot(p.getLocation().getX(), p.getLocation().getZ());
                assertTrue(d >= 47 && d <= 202, "spread " + d);
            }
            Player alice = t.player("Alice");
            // One second into the 3-second grace period, the sidebar shows 0:02 left and the boss
            // bar shows 2s.
            assertEquals("保护期0:02", plain(alice.getScoreboard().sidebarLines().get(0)));
            assertEquals("存活人数2/2", plain(alice.getScoreboard().sidebarLines().get(1)));
            assertTrue(plain(alice.getPlayerListFooter()).startsWith("存活 2/2"));
            assertTrue(alice.getActiveBossBars().stream().anyMatch(b -> plain(b.name()).equals("保护期 2s")));
            // Ten seconds after start in total, matching the configured shrink duration, the
            // border has reached its final size.
            t.run("wait 9");
            assertEquals(32, Bukkit.getWorld("mhworld").getWorldBorder().getSize());
        }
    }

    @Test
    void phasesRunFromGraceToTheFinalBattle() throws Exception {
        // The game duration is raised to 6 so the phase messages can be traced minute by minute.
        try (TestServer t = new TestServer(TestServer.SHORT.replace("game-duration: 1", "game-duration: 6"))) {
            t.run("join Alice", "join Bob", "/uhc start", "give Alice PLAYER_HEAD");
            // The third second brings the two-seconds-left warning and then the fight message with
            // 6:00 remaining, and the state becomes RUNNING.
            String out = t.run("wait 3");
            assertTrue(out.contains("[Alice] actionbar: 2 秒后保护期结束!"), out);
            assertTrue(out.contains("FIGHT") && out.contains("[ZenneMexUHC] 战斗阶段 剩余 6:00"));
            assertEquals(GameState.RUNNING, t.game().getState());
            // 61 seconds into the fight, 5:00 remain. The head reminder goes only to Alice,
            // because only she holds a player head.
            out = t.run("wait 61");
            assertTrue(out.contains("5:00 后缩到最小!"));
            assertTrue(out.contains("[Alice] actionbar: 你背包里有玩家头颅，右键吃掉回1血"));
            assertFalse(out.contains("[Bob] actionbar: 你背包里有"));
            // 240 more seconds leave 1:00, and a further 60 reach the final battle, whose boss bar
            // turns purple.
            assertTrue(t.run("wait 240").contains("1:00 后缩到最小!"));
            assertTrue(t.run("wait 60").contains("决战!"));
            assertEquals(GameState.FINAL_BATTLE, t.game().getState());
            assertEquals(BossBar.Color.PURPLE, t.game().getBossBar().color());
        }
    }

    @Test
    void lastPlayerAliveWinsThenTheWorldsResetAndTheQueueRefills() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            t.run("join Alice", "join Bob", "join Carol", "/uhc start", "wait 4");
            World oldWorld = Bukkit.getWorld("mhworld");
            // A marker file in the old world folder shows later that the reset deletes the folder
            // and does not reuse it.
            Files.writeString(t.dir.resolve("mhworld/marker"), "old");
            // Bob and Carol quit, leaving Alice as the last player; the game enters ENDING, and
            // status names her as the winner.
            String out = t.run("quit Bob", "quit Carol", "wait 1");
            assertTrue(out.contains("[Alice] title: Alice 赢了 / 0 杀"), out);
            assertTrue(out.contains("Alice 赢了! (0 杀)"));
            assertEquals(GameState.ENDING, t.game().getState());
            assertTrue(t.run("/uhc status").contains("胜者 Alice"));
            // The win spawns fireworks in the old world.
            assertFalse(oldWorld.getEntitiesByClass(Firework.class).isEmpty());
            // Two seconds later the world is deleted and recreated as a new World object. Alice is
            // back in "world" in adventure mode, and the state is RESETTING until 3 more seconds
            // pass; after that it returns to STARTING with Alice queued again.
            out = t.run("wait 2");
            assertTrue(out.contains("[ZenneMexUHC] 已删除: mhworld") && out.contains("马上重置..."), out);
            assertNotSame(oldWorld, Bukkit.getWorld("mhworld"));
            assertFalse(Files.exists(t.dir.resolve("mhworld/marker")));
            Player alice = t.player("Alice");
            assertEquals("world", alice.getWorld().getName());
            assertEquals(GameMode.ADVENTURE, alice.getGameMode());
            assertEquals(GameState.RESETTING, t.game().getState());
            assertTrue(t.run("wait 3").contains("重置好了"));
            assertEquals(GameState.STARTING, t.game().getState());
            assertTrue(t.plugin().getQueueManager().isQueued(alice));
        }
    }

    @Test
    void nobodyLeftIsADraw() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT.replace("grace-period: 3", "grace-period: 0"))) {
            t.run("join Alice", "join Bob", "/uhc start");
            // When both players die, nobody is left, which is reported as a draw and also moves
            // the game to ENDING.
            String out = t.run("die Alice", "die Bob", "wait 1");
            assertTrue(out.contains("全都无了，平局") && out.contains("没人活下来"), out);
            assertEquals(GameState.ENDING, t.game().getState());
        }
    }

    @Test
    void statusStopAndReset() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            t.run("join Alice", "join Bob", "/uhc start");
            assertTrue(t.run("/uhc status").contains("状态 保护期 — 还剩 3s"));
            assertTrue(t.run("/uhc reset").contains("还在打，先 /uhc stop 再重置"));
            // SHORT has a 1-minute game. After 4 seconds, the 3-second grace period is over and
            // one second of running time has passed, so status shows 0:59.
            assertTrue(t.run("wait 4", "/uhc status").contains("状态 进行中 — 还剩 0:59"));
            assertTrue(t.run("wait 60", "/uhc status").contains("状态 决战阶段"));
            // Stop returns the game to WAITING. A second stop is rejected, reset (refused while
            // running) now succeeds, and status then shows resetting.
            String out = t.run("/uhc stop");
            assertTrue(out.contains("游戏被终止了") && out.contains("停下了"));
            assertEquals(GameState.WAITING, t.game().getState());
            assertTrue(t.run("/uhc stop").contains("游戏又没在打"));
            assertTrue(t.run("/uhc reset").contains("重置完了"));
            assertTrue(t.run("/uhc status").contains("状态 重置中..."));
        }
    }
}
