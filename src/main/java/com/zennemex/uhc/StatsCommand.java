/*
 * Handles the /stats command and its tab completion. With no arguments a player sees their own
 * record, while the console gets a usage message. The argument "top" shows a kill ranking of
 * online players. Any other argument is looked up as an online player name. Each record combines
 * the kill count from the kill manager, membership in the game manager's alive and game-player
 * sets, and the player's current game mode. A title is then chosen from fixed kill thresholds.
 */
package com.zennemex.uhc;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StatsCommand implements BasicCommand {
    private final KillManager kill;
    private final GameManager gm;
    private final ConfigManager cfg;

    public StatsCommand(KillManager kill, GameManager gm, ConfigManager cfg) {
        this.kill = kill;
        this.gm = gm;
        this.cfg = cfg;
    }

    @Override
    public void execute(@NotNull CommandSourceStack src, @NotNull String[] args) {
        // Only a Player sender has a record of their own to show, so any other sender gets the
        // usage text.
        if (args.length == 0) {
            if (src.getSender() instanceof Player p) {
                showStats(src, p);
            } else {
                src.getSender().sendMessage(Component.text("用法: /stats <玩家> 或 /stats top", NamedTextColor.RED));
            }
            return;
        }

        // "top" is tested before any name lookup, so a player named "top" in any letter case can
        // never be looked up by name.
        if (args[0].equalsIgnoreCase("top")) {
            showTopKills(src);
            return;
        }

        // getPlayerExact matches only online players whose name is exactly the argument, so
        // offline players produce the not-found message.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            src.getSender().sendMessage(Component.text("找不到玩家: " + args[0], NamedTextColor.RED));
            return;
        }

        showStats(src, target);
    }

    private void showStats(CommandSourceStack src, Player target) {
        int kills = kill.getKills(target);
        boolean alive = gm.getAlivePlayers().contains(target.getUniqueId());
        boolean inGame = gm.getGamePlayers().contains(target.getUniqueId());
        GameMode mode = target.getGameMode();

        src.getSender().sendMessage(Component.text(target.getName() + " 的战绩", NamedTextColor.GOLD));
        src.getSender().sendMessage(Component.text().append(Component.text("击杀 ", NamedTextColor.GRAY)).append(Component.text(String.valueOf(kills), NamedTextColor.RED)));
        // The status is chosen in order. Alive gives green "still alive". Otherwise, being in the
        // game set while in spectator mode gives "dead". Anything else gives "not participating".
        // Both non-alive cases are red.
        src.getSender().sendMessage(Component.text().append(Component.text("状态 ", NamedTextColor.GRAY)).append(Component.text(alive ? "还活着" : (inGame && mode == GameMode.SPECTATOR ? "已阵亡" : "没参与"), alive ? NamedTextColor.GREEN : NamedTextColor.RED)));

        String title = getTitle(kills);
        // getTitle returns an empty string below 3 kills, and then the title line is left out.
        if (!title.isEmpty()) {
            src.getSender().sendMessage(Component.text().append(Component.text("称号 ", NamedTextColor.GRAY)).append(Component.text(title, NamedTextColor.GOLD)));
        }
    }

    private void showTopKills(CommandSourceStack src) {
        // 统计在线玩家的击杀数，按名字去重
        Set<String> seen = new HashSet<>();
        List<PlayerKills> list = new ArrayList<>();

        for (Player p : Bukkit.getOnlinePlayers()) {
            int k = kill.getKills(p);
            // Only players with at least one kill are listed. seen.add returns false for a name
            // already recorded, so each name appears once.
            if (k > 0 && seen.add(p.getName())) {
                list.add(new PlayerKills(p.getName(), k));
            }
        }

        // The sort is descending by kills. List.sort is stable, so tied players keep the order in
        // which the online players were iterated.
        list.sort((a, b) -> Integer.compare(b.kills(), a.kills()));

        src.getSender().sendMessage(Component.text("击杀排行", NamedTextColor.GOLD));
        if (list.isEmpty()) {
            src.getSender().sendMessage(Component.text("还没有击杀记录", NamedTextColor.GRAY));
            return;
        }

        int rank = 1;
        for (PlayerKills pk : list) {
            // At most ten entries are printed, however many players have kills.
            if (rank > 10) break;
            src.getSender().sendMessage(
                    Component.text()
                            .append(Component.text("#" + rank + " ", NamedTextColor.GRAY))
                            .append(Component.text(pk.name(), pickColor(rank)))
                            .append(Component.text("  " + pk.kills() + "杀", NamedTextColor.RED))
                            .build()
            );
            rank++;
        }
    }

    /**
     * The top three ranks get distinct colours and every later rank is gray.
     */
    private NamedTextColor pickColor(int rank) {
        return switch (rank) {
            case 1 -> NamedTextColor.GOLD;
            case 2 -> NamedTextColor.WHITE;
            case 3 -> NamedTextColor.YELLOW;
            default -> NamedTextColor.GRAY;
        };
    }

    /**
     * The thresholds are checked from highest to lowest, so the first match wins. For example, 8
     * kills fails the 15 and 10 checks and returns the 7-kill title.
     */
    private String getTitle(int kills) {
        if (kills >= 15) return "超越神";
        if (kills >= 10) return "如同神一般";
        if (kills >= 7) return "主宰比赛";
        if (kills >= 5) return "大杀特杀";
        if (kills >= 3) return "连胜";
        return "";
    }

    @Override
    public String permission() { return "zennemex.player"; }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack src, @NotNull String[] args) {
        if (args.length == 1) {
            // The stream's toList result is unmodifiable, so it is copied into an ArrayList before
            // "top" is appended.
            List<String> s = new ArrayList<>(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
            s.add("top");
            return s;
        }
        // Only the first argument gets suggestions.
        return List.of();
    }
}
