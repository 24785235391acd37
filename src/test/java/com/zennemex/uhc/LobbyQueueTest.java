/*
 * Covers the lobby and queue side of the game. It checks what a player gets on joining in each
 * game state, queue join, leave and full rules, the countdown with its cancellation, operator-only
 * access to /uhc, and tab completion. Every test starts its own TestServer and advances time with
 * "wait".
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

class LobbyQueueTest {

    @Test
    void joiningInTheLobbyMidGameAndWhileResetting() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            // A lobby join puts the player in "world" in adventure mode, shows the title and hint,
            // queues them automatically, and adds the boss bar plus weakness and resistance.
            String out = t.run("join Alice", "wait 1");
            Player alice = t.player("Alice");
            assertEquals("world", alice.getWorld().getName());
            assertEquals(GameMode.ADVENTURE, alice.getGameMode());
            assertTrue(out.contains("[Alice] title: ZENNEMEX / /join 加入    /leave 离开"), out);
            assertTrue(out.contains("[Alice] /join 加入游戏队列"));
            assertTrue(t.plugin().getQueueManager().isQueued(alice));
            assertTrue(alice.getActiveBossBars().contains(t.game().getBossBar()));
            assertTrue(alice.hasPotionEffect(PotionEffectType.WEAKNESS) && alice.hasPotionEffect(PotionEffectType.RESISTANCE));

            // Carol joins after the game has started, so she becomes a spectator who still gets a
            // sidebar.
            t.run("join Bob", "/uhc start", "join Carol");
            Player carol = t.player("Carol");
            assertEquals(GameMode.SPECTATOR, carol.getGameMode());
            assertNotNull(carol.getScoreboard().getObjective(DisplaySlot.SIDEBAR));

            // While the state is RESETTING, a newcomer is told to wait, kept in adventure mode and
            // not queued.
            t.run("/uhc stop", "/uhc reset");
            assertEquals(GameState.RESETTING, t.game().getState());
            assertTrue(t.run("join Dave").contains("[Dave] 地图重置中，稍等一下"));
            assertEquals(GameMode.ADVENTURE, t.player("Dave").getGameMode());
            assertFalse(t.plugin().getQueueManager().isQueued(t.player("Dave")));
        }
    }

    @Test
    void queueJoinLeaveFullAndAlreadyRunning() throws Exception {
        // max-players 2 is below min-players 3. The game still starts once the queue holds 2, so a
        // full queue alone is enough to begin.
        try (TestServer t = new TestServer("game:\n  min-players: 3\n  max-players: 2\n")) {
            QueueManager q = t.plugin().getQueueManager();
            // Leaving empties the queue, and a repeated /join does not add Alice twice.
            t.run("join Alice", "Alice /leave");
            assertEquals(0, q.getQueuedCount());
            assertTrue(t.run("Alice /join").contains("Alice 加入了 [1/2]"));
            t.run("Alice /join");
            assertEquals(1, q.getQueuedCount());
            assertTrue(t.run("join Bob").contains("人满了，准备开始"));
            assertTrue(t.run("join Carol").contains("[Carol] 满人了 (2)"));
            t.run("wait 2");
            assertEquals(GameState.GRACE_PERIOD, t.game().getState());
            assertTrue(t.run("Carol /join").contains("[Carol] 已经开打了"));
        }
    }

    @Test
    void countdownRunsIsCancelledAndStartsTheGame() throws Exception {
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            t.run("join Alice");
            // Alone, Alice's title after 3 seconds says one more player is needed.
            assertTrue(t.run("wait 3").contains("[Alice] title:  / 还差 1 人"));
            // A second player starts the countdown. Its title shows 4 and then 3, and at 3 the
            // queue enters its final phase.
            String out = t.run("join Bob", "wait 1");
            assertTrue(out.contains("[Bob] title: 4 / 秒"), out);
            assertTrue(t.run("wait 1").contains("[Bob] title: 3 / 准备!"));
            assertTrue(t.plugin().getQueueManager().isInFinalPhase());
            assertTrue(t.run("/uhc status").contains("状态 等人中 — 倒计时 3s"));
            // Bob leaving cancels the countdown before it reaches 2 and returns the state to
            // STARTING. When he rejoins, the game starts within 5 seconds with 2 alive players.
            t.run("Bob /leave");
            assertFalse(t.run("wait 5").contains("title: 2"));
            assertEquals(GameState.STARTING, t.game().getState());
            t.run("Bob /join", "wait 5");
            assertEquals(GameState.GRACE_PERIOD, t.game().getState());
            assertEquals(2, t.game().getAlivePlayers().size());
        }
    }

    @Test
    void onlyOperatorsMayUseUhc() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice");
            // A non-operator is refused /uhc but may use /leave and /stats; after op, /uhc status
            // works.
            assertTrue(t.run("Alice /uhc status").contains("[Alice] You do not have permission to use /uhc"));
            assertTrue(t.run("Alice /leave").contains("Alice 退出了"));
            assertTrue(t.run("Alice /stats").contains("[Alice] Alice 的战绩"));
            assertTrue(t.run("op Alice", "Alice /uhc status").contains("[Alice] 状态 等人中 — 倒计时 0s"));
        }
    }

    @Test
    void completion() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob");
            // Suggestions are filtered by the typed prefix, and player-name slots list online
            // players. A non-operator gets no /uhc suggestions.
            assertTrue(t.run("complete /uhc s").endsWith("suggestions: start, stop, status, setmode"));
            assertTrue(t.run("complete /uhc setmode ").endsWith("suggestions: adventure, survival, spectator"));
            assertTrue(t.run("complete /uhc setmode survival B").endsWith("suggestions: Bob"));
            assertTrue(t.run("complete /uhc givehead ").endsWith("suggestions: Alice, Bob"));
            assertTrue(t.run("complete Alice /stats ").endsWith("suggestions: Alice, Bob, top"));
            assertTrue(t.run("complete Alice /uhc ").endsWith("suggestions: "));
        }
    }
}
