/*
 * Builds each player's tab-list header and footer from the current game state. The header shows
 * the branding name in bold, followed by a coloured line describing the state with its live
 * countdown or remaining time. The footer shows alive versus total game players and that viewer's
 * own kill count. Text is computed at call time, so update or updateAll must be called again
 * whenever the state or counts change.
 */
package com.zennemex.uhc;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TabManager {
    private final GameManager gm;
    private final ConfigManager cfg;
    private final KillManager kill;

    public TabManager(GameManager gm, ConfigManager cfg, KillManager kill) {
        this.gm = gm;
        this.cfg = cfg;
        this.kill = kill;
    }

    public void updateAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            update(p);
        }
    }

    public void update(Player player) {
        GameState state = gm.getState();

        // 头部：游戏标题 + 状态
        Component header = Component.text()
                .append(Component.text(cfg.brandingDisplayName, NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true))
                .appendNewline()
                .append(Component.text(getStateText(state), getStateColor(state)))
                .build();

        // 尾部：存活人数 + 玩家击杀数
        int alive = gm.getAlivePlayers().size();
        // The total counts every game player, so "3/8" means 3 of 8 participants are still alive.
        int total = gm.getGamePlayers().size();
        // Kills are per viewer, so each player's footer differs while the header is shared.
        int myKills = kill.getKills(player);
        Component footer = Component.text()
                .append(Component.text("存活 ", NamedTextColor.GRAY))
                .append(Component.text(alive + "/" + total, NamedTextColor.GREEN))
                .append(Component.text("  ·  ", NamedTextColor.DARK_GRAY))
                .append(Component.text("击杀 ", NamedTextColor.GRAY))
                .append(Component.text(String.valueOf(myKills), NamedTextColor.RED))
                .build();

        player.sendPlayerListHeaderAndFooter(header, footer);
    }

    /**
     * Both switches cover every GameState constant without a default. Countdown values are read
     * from the game manager at the moment of the call.
     */
    private String getStateText(GameState state) {
        return switch (state) {
            case WAITING -> "等待玩家加入...";
            case STARTING -> "倒计时 " + gm.getStartCountdown() + "s";
            case GRACE_PERIOD -> "保护期 " + gm.getGraceCountdown() + "s";
            case RUNNING -> "剩余 " + GameManager.formatTime(gm.getGameTimeLeft());
            case FINAL_BATTLE -> "决战阶段";
            // The ending text depends on whether the game manager reports a winner.
            case ENDING -> gm.hasWinner() ? "胜者已决出" : "游戏结束";
            case RESETTING -> "重置中...";
        };
    }

    private NamedTextColor getStateColor(GameState state) {
        return switch (state) {
            case WAITING, STARTING -> NamedTextColor.YELLOW;
            case GRACE_PERIOD -> NamedTextColor.GREEN;
            case RUNNING -> NamedTextColor.RED;
            case FINAL_BATTLE, ENDING -> NamedTextColor.GOLD;
            case RESETTING -> NamedTextColor.GRAY;
        };
    }
}
