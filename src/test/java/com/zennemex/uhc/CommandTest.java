/*
 * Checks the /uhc setmode, /uhc givehead and /stats commands through a TestServer. A run line that
 * starts with a player name is sent as that player; otherwise it comes from the console. Replies
 * are matched as substrings of the captured output, and inventory or game-mode state is checked
 * directly afterwards.
 */
package com.zennemex.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennemex.uhc.util.ItemsUtil;

import java.util.Arrays;
import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest {

    /**
     * Sums stack amounts over all slots that ItemsUtil.isGoldenHead accepts, so only golden heads
     * are counted and other heads are not.
     */
    private static int heads(Player p) {
        return Arrays.stream(p.getInventory().getContents()).filter(ItemsUtil::isGoldenHead).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void setmode() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob", "op Alice");
            // With no target, setmode applies to the sender; from the console, leaving out the
            // player name gives an error instead.
            assertTrue(t.run("Alice /uhc setmode survival").contains("[Alice] Alice 切到 survival 了"));
            assertEquals(GameMode.SURVIVAL, t.player("Alice").getGameMode());
            t.run("Alice /uhc setmode spectator Bob");
            assertEquals(GameMode.SPECTATOR, t.player("Bob").getGameMode());
            assertTrue(t.run("Alice /uhc setmode flying").contains("没这个模式: flying"));
            assertTrue(t.run("Alice /uhc setmode survival Nobody").contains("找不到 Nobody"));
            assertTrue(t.run("/uhc setmode survival").contains("控制台用的话得指定玩家名"));
            assertTrue(t.run("/uhc setmode").contains("用法: /uhc setmode"));
        }
    }

    @Test
    void giveheadAmountsTargetsAndClamp() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob", "op Alice");
            // The amount defaults to 1, so after the next call with 3 Alice holds 1 + 3 = 4 heads.
            assertTrue(t.run("Alice /uhc givehead").contains("[Alice] 你获得了 1 个金头"));
            t.run("Alice /uhc givehead 3");
            assertEquals(4, heads(t.player("Alice")));
            assertTrue(t.run("Alice /uhc givehead Bob").contains("[Alice] 给了 Bob 1 个金头"));
            // Amounts are clamped: 100 becomes 64 and 0 becomes 1.
            assertTrue(t.run("/uhc givehead Bob 100").contains("[Bob] 你获得了 64 个金头"));
            assertTrue(t.run("/uhc givehead Bob 0").contains("[Bob] 你获得了 1 个金头"));
            // An unknown player name is not read as an amount; the command falls back to its usage
            // message.
            assertTrue(t.run("/uhc givehead Nobody").contains("用法: /uhc givehead [玩家] [数量]"));
            ItemStack head = Arrays.stream(t.player("Bob").getInventory().getContents()).filter(Objects::nonNull).findFirst().orElseThrow();
            var plain = PlainTextComponentSerializer.plainText();
            assertEquals("金头", plain.serialize(head.getItemMeta().displayName()));
            assertEquals("冷却 10秒", plain.serialize(head.getItemMeta().lore().get(5)));
        }
    }

    @Test
    void statsForSelfOthersAndTop() throws Exception {
        try (TestServer t = new TestServer("")) {
            t.run("join Alice", "join Bob");
            KillManager kills = t.plugin().getKillManager();
            // A player with no kills shows 0 kills and a not-participating state, and the top list
            // is empty until someone scores.
            String out = t.run("Alice /stats");
            assertTrue(out.contains("[Alice] 击杀 0") && out.contains("[Alice] 状态 没参与"), out);
            assertTrue(t.run("Alice /stats top").contains("[Alice] 还没有击杀记录"));
            // With Bob on 5 kills and Alice on 1, Bob gets the title tied to 5 kills, and the top
            // list puts him first.
            for (int i = 0; i < 5; i++) kills.addKill(t.player("Bob"));
            kills.addKill(t.player("Alice"));
            out = t.run("Alice /stats Bob");
            assertTrue(out.contains("[Alice] 击杀 5") && out.contains("[Alice] 称号 大杀特杀"), out);
            out = t.run("Alice /stats top");
            assertTrue(out.indexOf("#1 Bob  5杀") < out.indexOf("#2 Alice  1杀") && out.contains("#2 Alice"), out);
            assertTrue(t.run("Alice /stats Nobody").contains("找不到玩家: Nobody"));
        }
    }
}
