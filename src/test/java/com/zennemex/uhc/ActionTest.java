/*
 * Drives a TestServer through scripted text lines (join, attack, shoot, use, eat, wait and others)
 * and checks what players see and hold after combat, kills, eating heads, compass tracking, lobby
 * block edits, item pickup and chat. Each test opens its own server in try-with-resources so it is
 * closed even when an assertion fails. t.run returns the captured output, and assertions search it
 * for substrings. Tests that need hits to land at once use NO_GRACE, which is the SHORT config
 * with the grace period set to zero.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennemex.uhc.util.ItemsUtil;

import java.util.Arrays;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ActionTest {
    /**
     * The replace only changes anything if SHORT contains exactly "grace-period: 3"; if it
     * doesn't, NO_GRACE is identical to SHORT and the tests that use it would still run inside a
     * grace period.
     */
    private static final String NO_GRACE = TestServer.SHORT.replace("grace-period: 3", "grace-period: 0");

    /**
     * Adds up stack amounts over every inventory slot holding material m and skips empty (null)
     * slots; for example, stacks of 3 and 2 golden apples give 5.
     */
    private static int count(Player p, Material m) {
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == m).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void attacksAreCancelledInTheGracePeriodOnly() throws Exception {
        // SHORT has a 3-second grace period, so both Alice's melee hit and her projectile are
        // cancelled with the warning, and Bob stays at 20 health.
        try (TestServer t = new TestServer(TestServer.SHORT)) {
            t.run("join Alice", "join Bob", "/uhc start");
            String out = t.run("attack Alice Bob");
            assertTrue(out.contains("[Alice] actionbar: 还在保护期，急啥") && out.contains("was cancelled"), out);
            out = t.run("shoot Alice Bob");
            assertTrue(out.contains("[Alice] actionbar: 还在保护期，急啥") && out.contains("was cancelled"), out);
            assertEquals(20, t.player("Bob").getHealth());
            // Once the 3 seconds have passed, the same attack with no amount argument lands and
            // takes Bob from 20 to 15.
            t.run("wait 3", "attack Alice Bob");
            assertEquals(15, t.player("Bob").getHealth());
        }
    }

    @Test
    void aKillRewardsTheKillerAndMakesTheVictimASpectator() throws Exception {
        try (TestServer t = new TestServer(NO_GRACE)) {
            t.run("join Alice", "join Bob", "join Carol", "/uhc start", "wait 1");
            Player alice = t.player("Alice"), bob = t.player("Bob");
            // Bob is moved onto Alice so that his death drops land in her world, which is where
            // the drop search further down looks.
            bob.teleport(alice.getLocation());
            // Alice's kit already contains golden apples, so the reward is measured against this
            // count and not against zero.
            int apples = count(alice, Material.GOLDEN_APPLE);
            // Bob hits Alice for 8 first; the later check that she is back at 20 health then shows
            // that the kill reward healed her.
            t.run("attack Bob Alice 8");
            String out = t.run("attack Alice Bob 30");
            assertTrue(out.contains("Bob 被 Alice 鲨了") && out.contains("Alice 击杀 Bob (1杀)"), out);
            assertEquals(apples + 2, count(alice, Material.GOLDEN_APPLE));
            assertEquals(5, alice.getLevel());
            assertEquals(20, alice.getHealth());
            assertTrue(alice.hasPotionEffect(PotionEffectType.ABSORPTION) && alice.hasPotionEffect(PotionEffectType.REGENERATION));
            // Dropped item entities must include a golden head and a skull whose owning player is
            // Bob himself.
            var drops = alice.getWorld().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList();
            assertTrue(drops.stream().anyMatch(ItemsUtil::isGoldenHead));
            assertTrue(drops.stream().anyMatch(i -> i.getItemMeta() instanceof SkullMeta s && s.getOwningPlayer() == bob));
            // One more tick lets the victim respawn: Bob must no longer be dead and must now be a
            // spectator.
            t.run("wait 1");
            assertFalse(bob.isDead());
            assertEquals(GameMode.SPECTATOR, bob.getGameMode());
            assertEquals("你的击杀1", PlainTextComponentSerializer.plainText().serialize(alice.getScoreboard().sidebarLines().get(2)));
            assertEquals("你的击杀0", PlainTextComponentSerializer.plainText().serialize(t.player("Carol").getScoreboard().sidebarLines().get(2)));
            // With Bob already out, Carol's death leaves Alice as the only survivor, and the win
            // message carries her single kill.
            out = t.run("die Carol", "wait 1");
            assertTrue(out.contains("Carol 无了") && out.contains("Alice 赢了! (1 杀)"), out);
        }
    }

    @Test
    void killStreaksAreAnnounced() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob");
            // Calls handleKill directly 15 times and skips combat, so the streak count rises from
            // 1 to 15 with no game running.
            for (int i = 0; i < 15; i++) t.plugin().getKillManager().handleKill(t.player("Alice"), t.player("Bob"));
            String out = String.join("\n", t.server.getOutput());
            // Samples each announcement tier at its first count and at some later counts (3–4,
            // 5–6, 7–9, 10–14, 15); the final check shows that a streak of 2 is never announced.
            for (String s : new String[]{"手感火热! x3", "手感火热! x4", "势不可挡! x5", "势不可挡! x6", "大杀四方! x7",
                    "大杀四方! x9", "主宰比赛! x10", "主宰比赛! x14", "神挡杀神! x15"}) {
                assertTrue(out.contains("Alice " + s), s);
            }
            assertFalse(out.contains("x2"));
        }
    }

    @Test
    void playerHeadsAndGoldenHeadsAreEaten() throws Exception {
        try (TestServer t = new TestServer(NO_GRACE)) {
            t.run("join Alice", "join Bob", "/uhc start", "give Alice PLAYER_HEAD 2", "hold Alice PLAYER_HEAD");
            Player alice = t.player("Alice");
            // Health is lowered to 10 so that the one-point heal from a plain player head can be
            // seen: 10 becomes 11.
            alice.setHealth(10);
            assertTrue(t.run("use Alice").contains("[Alice] 你吃掉了一个头颅，恢复了1点血"));
            assertEquals(11, alice.getHealth());
            assertEquals(1, count(alice, Material.PLAYER_HEAD));
            // A second use straight away hits the head cooldown, and the head count stays at 1, so
            // nothing is eaten while cooling down.
            assertTrue(t.run("use Alice").contains("[Alice] actionbar: 还得等 "));
            assertEquals(1, count(alice, Material.PLAYER_HEAD));
            alice.getInventory().clear();
            // The golden head given by the command is itself a PLAYER_HEAD item, which is why the
            // same hold line selects it.
            t.run("/uhc givehead Alice", "hold Alice PLAYER_HEAD");
            assertTrue(t.run("eat Alice").contains("[Alice] 你吃了一个金头"));
            // Amplifier 2 means level III regeneration. Eating the golden head also leaves one
            // APPLE in the inventory and uses up the head.
            assertEquals(2, alice.getPotionEffect(PotionEffectType.REGENERATION).getAmplifier());
            assertNotNull(alice.getPotionEffect(PotionEffectType.ABSORPTION));
            assertEquals(1, count(alice, Material.APPLE));
            assertEquals(0, count(alice, Material.PLAYER_HEAD));
        }
    }

    @Test
    void trackingCompassPointsAtTheNearestEnemy() throws Exception {
        try (TestServer t = new TestServer(NO_GRACE)) {
            // Bob is placed 10 blocks from Alice and Carol 40, so the nearest enemy is Bob.
            t.run("join Alice", "join Bob", "join Carol", "/uhc start", "wait 1", "hold Alice COMPASS");
            Player alice = t.player("Alice"), bob = t.player("Bob");
            Location near = alice.getLocation().add(10, 0, 0);
            bob.teleport(near);
            t.player("Carol").teleport(alice.getLocation().add(40, 0, 0));
            assertTrue(t.run("use Alice").contains("[Alice] actionbar: 指南针已指向 Bob 距离: 10m"));
            CompassMeta meta = (CompassMeta) alice.getInventory().getItemInMainHand().getItemMeta();
            // The compass lodestone is set to Bob's exact location, and the item is renamed after
            // the tracked player.
            assertEquals(near.toString(), meta.getLodestone().toString());
            assertEquals("追踪: Bob", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
            // Using the compass again right away is refused because tracking is on cooldown.
            assertTrue(t.run("use Alice").contains("[Alice] actionbar: 追踪冷却中，等 "));
            // Bob moves to 20 blocks and Carol leaves for the End. With no further use, five
            // seconds of waiting produce a new pointing message with the 20m distance.
            bob.teleport(alice.getLocation().add(20, 0, 0));
            t.run("portal Carol THE_END");
            assertTrue(t.run("wait 5").contains("[Alice] actionbar: 指南针已指向 Bob 距离: 20m"));
        }
    }

    @Test
    void lobbyBlocksAreProtectedFromNonOperators() throws Exception {
        try (TestServer t = new TestServer("")) {
            // Only Alice is an operator; both players hold stone so that placing can be tried.
            t.run("join Alice", "join Bob", "op Alice", "give Bob STONE", "hold Bob STONE", "give Alice STONE", "hold Alice STONE");
            // In the lobby a non-operator can neither break a block nor place one, while the
            // operator's break drops the block and her placement stays in the world.
            assertTrue(t.run("break Bob 5 10 5").contains("Bob could not break STONE"));
            assertTrue(t.run("place Bob 5 100 5").contains("Bob could not place STONE"));
            assertTrue(t.run("break Alice 5 10 5").contains("dropped: STONE x1"));
            t.run("place Alice 5 100 5");
            assertEquals(Material.STONE, t.player("Alice").getWorld().getType(5, 100, 5));
        }
    }

    @Test
    void spectatorsCannotPickUpAndDropsSurviveExplosions() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob", "/uhc setmode spectator Bob");
            Player alice = t.player("Alice");
            alice.getWorld().dropItemNaturally(alice.getLocation(), new ItemStack(Material.DIAMOND));
            t.player("Bob").teleport(alice.getLocation());
            // The diamond dropped next to Alice is still there after the explosion.
            assertTrue(t.run("explode Alice").contains("DIAMOND x1 survived the explosion"));
            // Spectator Bob standing on the item cannot pick it up; once Alice is switched to
            // survival, her pickup works.
            assertTrue(t.run("pickup Bob").contains("Bob could not pick up DIAMOND x1"));
            t.run("/uhc setmode survival Alice", "pickup Alice");
            assertEquals(1, count(alice, Material.DIAMOND));
        }
    }

    @Test
    void chatShowsKillsForSurvivalPlayersOnly() throws Exception {
        try (TestServer t = new TestServer("")) {
            // A survival player's chat line is prefixed with her kill count in brackets, while a
            // spectator's uses the plain <name> format.
            t.run("join Alice", "join Bob", "/uhc setmode survival Alice", "/uhc setmode spectator Bob");
            t.plugin().getKillManager().addKill(t.player("Alice"));
            assertTrue(t.run("chat Alice hi all").contains("chat: [1]Alice: hi all"));
            assertTrue(t.run("chat Bob hello").contains("chat: <Bob> hello"));
        }
    }
}
