/*
 * Gives each online player a private sidebar scoreboard and keeps its lines current during a
 * match. setForPlayer builds a board, writes six lines as teams whose prefix and suffix carry the
 * text, and stores the board by UUID. updateTimer and updatePlayerCount then rewrite the same team
 * on every stored board, while updatePlayerKills changes only one player's board. sb, obj and
 * hpObj point at the board built most recently, and setLine writes through them, so it must run
 * after they are assigned.
 */
package com.zennemex.uhc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager {

    private final ZenneMexPlugin plugin;
    private final GameManager gm;
    private final KillManager km;
    private final ConfigManager cfg;
    private Scoreboard sb;
    private Objective obj;
    private Objective hpObj;
    // 每人一块记分板，"你的击杀"显示自己的
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public ScoreboardManager(ZenneMexPlugin plugin, GameManager gm, KillManager km) {
        this.plugin = plugin;
        this.gm = gm;
        this.km = km;
        this.cfg = plugin.getConfigManager();
    }

    /**
     * Clears the old map entries, then builds a board for each player online now. Players who
     * arrive later need their own setForPlayer call.
     */
    public void initScoreboard() {
        boards.clear();
        for (Player p : Bukkit.getOnlinePlayers()) setForPlayer(p);
    }

    public void setForPlayer(Player player) {
        org.bukkit.scoreboard.ScoreboardManager mgr = Bukkit.getScoreboardManager();
        if (mgr == null) return;
        // A new board on every call, so each player can see their own kill count.
        sb = mgr.getNewScoreboard();

        obj = sb.registerNewObjective("uhc", Criteria.DUMMY,
                Component.text(cfg.brandingScoreboardTitle, NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // The health criterion lets the tab list show each player's hearts without further
        // updates.
        hpObj = sb.registerNewObjective("hp", Criteria.HEALTH,
                Component.text("血量", NamedTextColor.RED));
        hpObj.setDisplaySlot(DisplaySlot.PLAYER_LIST);
        hpObj.setRenderType(RenderType.HEARTS);

        setLine(10, "剩余时间", "20:00", NamedTextColor.GREEN);
        setLine(9, "存活人数", "--/--", NamedTextColor.AQUA);
        setLine(8, "你的击杀", "0", NamedTextColor.RED);
        setLine(7, " ", " ", NamedTextColor.WHITE);
        setLine(6, "活下去就是胜利", "", NamedTextColor.GRAY);
        setLine(5, " ", "", NamedTextColor.GRAY);

        player.setScoreboard(sb);
        boards.put(player.getUniqueId(), sb);
    }

    public void updateTimer() {
        GameState state = gm.getState();
        int seconds;
        // The grace period shows its own countdown. The final battle blanks the value and returns
        // before any formatting.
        if (state == GameState.GRACE_PERIOD) {
            seconds = gm.getGraceCountdown();
            setLineName(10, "保护期", NamedTextColor.GREEN);
        } else if (state == GameState.FINAL_BATTLE) {
            setLineName(10, "决战!", NamedTextColor.RED);
            setLineValue(10, "");
            return;
        } else {
            // Negative remaining time is clamped to 0, so the display stops at 0:00.
            seconds = Math.max(0, gm.getGameTimeLeft());
            setLineName(10, "剩余时间", NamedTextColor.GREEN);
        }
        // Minutes and zero-padded seconds: 125 seconds gives 2:05.
        int min = seconds / 60;
        int sec = seconds % 60;
        setLineValue(10, String.format("%d:%02d", min, sec));
    }

    public void updatePlayerCount() {
        // sb stays null until the first board is built, so nothing is updated before then.
        if (sb == null) return;
        int alive = 0;
        for (UUID uuid : gm.getAlivePlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Only online players in survival count as alive, so offline or spectating UUIDs in
            // the alive set are left out.
            if (p != null && p.isOnline() && p.getGameMode() == GameMode.SURVIVAL) {
                alive++;
            }
        }
        int total = gm.getGamePlayers().size();
        setLineValue(9, alive + "/" + total);
        if (gm.getState() == GameState.FINAL_BATTLE) {
            setLineName(5, "决战时刻 活下来!", NamedTextColor.RED);
        }
    }

    public void updatePlayerKills(Player player) {
        Scoreboard board = boards.get(player.getUniqueId());
        if (board == null) return;
        int kills = km.getKills(player);
        // Team "l_8" holds the kill line, and it is updated on this player's board only.
        Team team = board.getTeam("l_8");
        if (team != null) {
            team.suffix(Component.text(String.valueOf(kills), NamedTextColor.RED));
        }
    }

    private void setLine(int score, String prefix, String suffix, NamedTextColor color) {
        String teamName = "l_" + score;
        Team team = sb.getTeam(teamName);
        if (team == null) team = sb.registerNewTeam(teamName);
        team.prefix(Component.text(prefix, color).decoration(TextDecoration.ITALIC, false));
        if (!suffix.isEmpty()) {
            team.suffix(Component.text(suffix, NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false));
        } else {
            team.suffix(Component.empty());
        }
        // Each line uses a distinct, invisible colour-code entry so the team prefix/suffix forms the visible text
        String entry = "\u00a7" + (char) ('a' + score);
        // Other entries are removed so the team stays on exactly one sidebar row.
        for (String e : team.getEntries()) {
            if (!e.equals(entry)) team.removeEntry(e);
        }
        team.addEntry(entry);
        obj.getScore(entry).setScore(score);
    }

    private void setLineValue(int score, String value) {
        // Applied to every stored board; a board without the team is skipped.
        for (Scoreboard board : boards.values()) {
            Team team = board.getTeam("l_" + score);
            if (team != null) {
                team.suffix(Component.text(value, NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false));
            }
        }
    }

    private void setLineName(int score, String text, NamedTextColor color) {
        for (Scoreboard board : boards.values()) {
            Team team = board.getTeam("l_" + score);
            if (team != null) {
                team.prefix(Component.text(text, color).decoration(TextDecoration.ITALIC, false));
            }
        }
    }

    /**
     * Unregisters every team and objective on each board, then forgets the boards.
     */
    public void cleanup() {
        for (Scoreboard board : boards.values()) {
            for (Team t : board.getTeams()) t.unregister();
            for (Objective o : board.getObjectives()) o.unregister();
        }
        boards.clear();
    }
}
