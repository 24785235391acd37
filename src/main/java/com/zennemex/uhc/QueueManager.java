/*
 * Holds the ordered set of players queued for the next match and runs the automatic start. join
 * and leave change the set, then checkAutoStart schedules one of three tasks: a delayed start once
 * the queue is full, a one-second countdown once it reaches the minimum, or a repeating "players
 * still needed" title below it. The task ids, countdown value and final-phase flag are shared
 * state that cancelAll resets.
 */
package com.zennemex.uhc;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class QueueManager {

    private final ZenneMexPlugin plugin;
    private final ConfigManager cfg;
    private final GameManager gm;

    /**
     * Keeps join order and stores each UUID only once.
     */
    private final Set<UUID> queuedPlayers = new LinkedHashSet<>();
    private int currentCountdown;
    /**
     * -1 means no task of that kind is scheduled; checkAutoStart checks this so it never starts a
     * second timer.
     */
    private int countdownTaskId = -1;
    private int waitingTitleTaskId = -1;
    private int startGameTaskId = -1;
    /**
     * Becomes true once the countdown reaches cfg.startFinalCountdown, which turns the display red
     * and changes the sound.
     */
    private boolean inFinalPhase;

    public QueueManager(ZenneMexPlugin plugin, ConfigManager cfg, GameManager gm) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.gm = gm;
    }

    // ---- Player Join/Leave ----

    public boolean join(Player player) {
        // Joining is allowed only before the match begins, while waiting or counting down.
        if (gm.getState() != GameState.WAITING && gm.getState() != GameState.STARTING) {
            player.sendMessage(Component.text("已经开打了", NamedTextColor.RED));
            return false;
        }
        if (isFull()) {
            player.sendMessage(Component.text("满人了 ("
                    + cfg.maxPlayers + ")", NamedTextColor.RED));
            return false;
        }
        // add returns false for a player already queued, so a repeated join is not announced and
        // does not re-check the auto-start.
        if (queuedPlayers.add(player.getUniqueId())) {
            Bukkit.broadcast(Component.text(
                    player.getName() + " 加入了 ["
                            + queuedPlayers.size() + "/" + cfg.maxPlayers + "]", NamedTextColor.YELLOW));
            checkAutoStart();
            return true;
        }
        return false;
    }

    public boolean leave(Player player) {
        if (queuedPlayers.remove(player.getUniqueId())) {
            Bukkit.broadcast(Component.text(
                    player.getName() + " 退出了", NamedTextColor.GRAY));
            // Falling below the minimum stops every pending task. In STARTING, checkAutoStart then
            // reaches its below-minimum branch and restarts the waiting title.
            if (queuedPlayers.size() < cfg.minPlayers) {
                cancelAll();
                if (gm.getState() == GameState.STARTING) checkAutoStart();
            }
            return true;
        }
        return false;
    }

    public boolean isQueued(Player player) {
        return queuedPlayers.contains(player.getUniqueId());
    }

    public boolean isFull() {
        return queuedPlayers.size() >= cfg.maxPlayers;
    }

    public int getQueuedCount() {
        return queuedPlayers.size();
    }

    public int getCountdown() {
        return currentCountdown;
    }

    public boolean isInFinalPhase() {
        return inFinalPhase;
    }

    /**
     * An unmodifiable copy, so callers cannot change the queue through it.
     */
    public Set<UUID> getQueuedPlayers() {
        return Set.copyOf(queuedPlayers);
    }

    // ---- Auto-start ----

    public void cancelAll() {
        if (countdownTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(countdownTaskId);
            countdownTaskId = -1;
        }
        if (waitingTitleTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(waitingTitleTaskId);
            waitingTitleTaskId = -1;
        }
        if (startGameTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(startGameTaskId);
            startGameTaskId = -1;
        }
        inFinalPhase = false;
    }

    public void clear() {
        cancelAll();
        queuedPlayers.clear();
    }

    private void checkAutoStart() {
        if (gm.getState() == GameState.WAITING) {
            gm.enterWaiting();
        }

        int count = queuedPlayers.size();
        // A full queue drops any countdown and starts the game after 40 ticks, about two seconds
        // at 20 ticks per second.
        if (count >= cfg.maxPlayers) {
            cancelAll();
            Bukkit.broadcast(Component.text("人满了，准备开始", NamedTextColor.GREEN));
            startGameTaskId = plugin.getServer().getScheduler().runTaskLater(plugin, gm::startGame, 40L).getTaskId();
        } else if (count >= cfg.minPlayers && countdownTaskId == -1) {
            cancelAll();
            currentCountdown = cfg.startCountdown;
            inFinalPhase = false;
            countdownTaskId = plugin.getServer().getScheduler().runTaskTimer(plugin, this::countdownTick, 0L, 20L).getTaskId();
        } else if (count < cfg.minPlayers && waitingTitleTaskId == -1) {
            waitingTitleTaskId = plugin.getServer().getScheduler().runTaskTimer(plugin, this::sendWaitingTitle, 0L, 60L).getTaskId();
        }
    }

    private void countdownTick() {
        // Outside STARTING a tick does nothing. A queue below the minimum cancels the countdown,
        // and a full queue starts the game at once.
        if (gm.getState() != GameState.STARTING) return;
        if (queuedPlayers.size() < cfg.minPlayers) {
            cancelAll();
            Bukkit.broadcast(Component.text("人跑了好多，倒计时取消", NamedTextColor.RED));
            return;
        }
        if (queuedPlayers.size() >= cfg.maxPlayers) {
            cancelAll();
            gm.startGame();
            return;
        }

        // The first tick runs immediately and decrements first. With startCountdown 30 and
        // startFinalCountdown 10, players see 29 down to 1, shown in red from 10, and the game
        // starts on the tick that reaches 0.
        currentCountdown--;
        if (!inFinalPhase && currentCountdown <= cfg.startFinalCountdown) {
            inFinalPhase = true;
        }

        if (currentCountdown <= 0) {
            cancelAll();
            gm.startGame();
            return;
        }

        boolean isFinal = inFinalPhase;
        String big = String.valueOf(currentCountdown);
        NamedTextColor numColor = isFinal ? NamedTextColor.RED : NamedTextColor.GREEN;

        if (gm.getBossBar() != null) {
            gm.getBossBar().name(Component.text(big + "s", numColor));
            // The bar fill is the remaining fraction: 15 of 30 gives 0.5. Math.min caps it at
            // full.
            gm.getBossBar().progress(Math.min(1f, (float) currentCountdown / cfg.startCountdown));
            gm.getBossBar().color(isFinal ? BossBar.Color.RED : BossBar.Color.GREEN);
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(Title.title(
                    Component.text(big, numColor)
                            .decoration(TextDecoration.BOLD, true),
                    Component.text(isFinal ? "准备!" : "秒", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ZERO, Duration.ofMillis(800), Duration.ofMillis(100))));

            // The final phase plays a pling each second. Before that, a softer hat sound plays
            // only once five or fewer seconds remain.
            if (isFinal) {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.5f);
            } else if (currentCountdown <= 5) {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1.2f);
            }
        }
    }

    public void sendWaitingTitle() {
        // need is the number of players still missing; nothing is shown once the minimum is met.
        int need = cfg.minPlayers - queuedPlayers.size();
        if (need <= 0) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(Title.title(
                    Component.text(""),
                    Component.text(
                            "还差 " + need + " 人", NamedTextColor.GREEN),
                    Title.Times.times(Duration.ZERO, Duration.ofSeconds(3), Duration.ofMillis(500))));
        }
    }
}
