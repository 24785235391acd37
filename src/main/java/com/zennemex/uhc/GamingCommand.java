/*
 * Implements an admin command as a Paper BasicCommand whose help lists /uhc subcommands. execute
 * sends the first argument, lower-cased, to a handler. Most handlers first read GameManager state
 * to refuse actions that do not fit the current phase. They then call GameManager, QueueManager or
 * ConfigManager and report back to the sender. suggest supplies tab completion for subcommand
 * names, game modes and online player names.
 */
package com.zennemex.uhc;

import com.zennemex.uhc.util.ItemsUtil;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GamingCommand implements BasicCommand {

    private final ZenneMexPlugin plugin;
    private final GameManager gm;
    private final ConfigManager cfg;
    private final QueueManager queue;

    public GamingCommand(ZenneMexPlugin plugin, GameManager gm, ConfigManager cfg, QueueManager queue) {
        this.plugin = plugin;
        this.gm = gm;
        this.cfg = cfg;
        this.queue = queue;
    }

    @Override
    public void execute(@NotNull CommandSourceStack src, @NotNull String[] args) {
        // With no arguments the command prints help instead of failing.
        if (args.length == 0) {
            showHelp(src);
            return;
        }

        // Lower-casing makes "START" and "start" equivalent; any unknown word falls to the error
        // message.
        switch (args[0].toLowerCase()) {
            case "start" -> handleStart(src);
            case "stop" -> handleStop(src);
            case "status" -> handleStatus(src);
            case "reset" -> handleReset(src);
            case "reload" -> handleReload(src);
            case "setmode" -> handleSetMode(src, args);
            case "givehead" -> handleGiveHead(src, args);
            default -> src.getSender().sendMessage(
                Component.text("不知道这个子命令，输 /uhc 看帮助", NamedTextColor.RED));
        }
    }

    private void handleStart(CommandSourceStack src) {
        GameState state = gm.getState();
        // Only WAITING, STARTING and RESETTING get past these checks to the start path, so an
        // admin can force a start during a queue countdown.
        if (state == GameState.RUNNING || state == GameState.FINAL_BATTLE || state == GameState.GRACE_PERIOD) {
            src.getSender().sendMessage(Component.text("游戏早就在打了", NamedTextColor.RED));
            return;
        }
        if (state == GameState.ENDING) {
            src.getSender().sendMessage(Component.text("游戏在结算，等下", NamedTextColor.YELLOW));
            return;
        }
        // An empty server is refused because startGame would otherwise run with nobody queued.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            src.getSender().sendMessage(Component.text("一个在线的人都没有啊", NamedTextColor.RED));
            return;
        }
        // 加入所有在线玩家到队列
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!queue.isQueued(p)) queue.join(p);
        }
        gm.startGame();
        src.getSender().sendMessage(Component.text("强制开始了", NamedTextColor.GREEN));
        Bukkit.broadcast(Component.text("管理员强制开始了游戏", NamedTextColor.YELLOW));
    }

    private void handleStop(CommandSourceStack src) {
        GameState state = gm.getState();
        // Stop is accepted in STARTING, GRACE_PERIOD, RUNNING, FINAL_BATTLE and ENDING.
        if (state == GameState.WAITING || state == GameState.RESETTING) {
            src.getSender().sendMessage(Component.text("游戏又没在打", NamedTextColor.YELLOW));
            return;
        }
        gm.stopGame();
        src.getSender().sendMessage(Component.text("停下了", NamedTextColor.RED));
    }

    private void handleStatus(CommandSourceStack src) {
        GameState state = gm.getState();
        // This switch expression must cover every GameState constant, so adding a constant without
        // a case here is a compile error.
        String text = switch (state) {
            case WAITING -> "空闲 — 等玩家来";
            case STARTING -> "等人中 — 倒计时 " + gm.getStartCountdown() + "s";
            case GRACE_PERIOD -> "保护期 — 还剩 " + gm.getGraceCountdown() + "s";
            case RUNNING -> "进行中 — 还剩 " + GameManager.formatTime(gm.getGameTimeLeft());
            case FINAL_BATTLE -> "决战阶段";
            // The ENDING text depends on hasWinner: with a winner the game waits for a reset,
            // otherwise it waits for shutdown.
            case ENDING -> "结算中 — " + (gm.hasWinner() ? "等待重置" : "等待关服");
            case RESETTING -> "重置中...";
        };

        src.getSender().sendMessage(Component.text(cfg.brandingDisplayName, NamedTextColor.GOLD));

        // 等人阶段 — 显示队列
        if (state == GameState.WAITING || state == GameState.STARTING) {
            src.getSender().sendMessage(
                Component.text().append(Component.text("排队 ", NamedTextColor.GRAY))
                    .append(Component.text(queue.getQueuedCount() + "/" + cfg.maxPlayers, NamedTextColor.AQUA))
                    .append(Component.text("  (凑够 " + cfg.minPlayers + " 人就开)", NamedTextColor.GRAY)));
            // In STARTING the countdown appears twice, once from GameManager in the status text
            // and once from QueueManager here.
            if (state == GameState.STARTING)
                src.getSender().sendMessage(
                    Component.text().append(Component.text("倒计时 ", NamedTextColor.GRAY))
                        .append(Component.text(queue.getCountdown() + "s", NamedTextColor.YELLOW)));
        }

        src.getSender().sendMessage(Component.text().append(Component.text("状态 ", NamedTextColor.GRAY))
            .append(Component.text(text, NamedTextColor.WHITE)));
        // Shows alive players against everyone who took part in the match.
        src.getSender().sendMessage(Component.text().append(Component.text("存活 ", NamedTextColor.GRAY))
            .append(Component.text(String.valueOf(gm.getAlivePlayers().size()), NamedTextColor.GREEN))
            .append(Component.text(" / " + gm.getGamePlayers().size(), NamedTextColor.GRAY)));

        // The winner's name is looked up among online players, so an offline winner shows as
        // "???".
        if (gm.hasWinner() && gm.getWinnerUuid() != null) {
            Player w = Bukkit.getPlayer(gm.getWinnerUuid());
            src.getSender().sendMessage(Component.text().append(Component.text("胜者 ", NamedTextColor.GRAY))
                .append(Component.text(w != null ? w.getName() : "???", NamedTextColor.GOLD)));
        }
        if (!gm.getAlivePlayers().isEmpty()) {
            src.getSender().sendMessage(Component.text("还活着的:", NamedTextColor.GREEN));
            // Alive players who are offline are skipped, because Bukkit.getPlayer returns null for
            // them.
            for (UUID uuid : gm.getAlivePlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    int kills = gm.getKillManager().getKills(p);
                    src.getSender().sendMessage(
                        Component.text().append(Component.text("  " + p.getName(), NamedTextColor.YELLOW))
                            .append(Component.text("  " + kills + "杀", NamedTextColor.RED)));
                }
            }
        }
    }

    private void handleReset(CommandSourceStack src) {
        GameState state = gm.getState();
        // Reset is allowed only after a match ends or while idle; an admin must stop a running
        // match first.
        if (state != GameState.ENDING && state != GameState.WAITING) {
            src.getSender().sendMessage(Component.text("还在打，先 /uhc stop 再重置", NamedTextColor.RED));
            return;
        }
        gm.resetGame();
        src.getSender().sendMessage(Component.text("重置完了", NamedTextColor.GREEN));
    }

    private void handleReload(CommandSourceStack src) {
        // GameMechanics reads gameMode only in its constructor, so a reload does not switch nether
        // mode for an existing listener.
        cfg.reload();
        src.getSender().sendMessage(Component.text("配置重新加载了", NamedTextColor.GREEN));
    }

    private void handleSetMode(CommandSourceStack src, String[] args) {
        if (args.length < 2) {
            src.getSender().sendMessage(Component.text("用法: /uhc setmode <adventure|survival|spectator> [玩家]", NamedTextColor.RED));
            return;
        }

        GameMode mode;
        // valueOf takes any GameMode name after upper-casing, so "creative" also works even though
        // tab completion omits it; an unknown name throws and is reported.
        try { mode = GameMode.valueOf(args[1].toUpperCase()); }
        catch (IllegalArgumentException ex) {
            src.getSender().sendMessage(Component.text("没这个模式: " + args[1], NamedTextColor.RED));
            return;
        }

        Player target;
        // A third argument must exactly match an online player's name. Without one, the sender is
        // the target, so the console must name someone.
        if (args.length >= 3) {
            target = Bukkit.getPlayerExact(args[2]);
            if (target == null) {
                src.getSender().sendMessage(Component.text("找不到 " + args[2], NamedTextColor.RED));
                return;
            }
        } else {
            if (!(src.getSender() instanceof Player p)) {
                src.getSender().sendMessage(Component.text("控制台用的话得指定玩家名", NamedTextColor.RED));
                return;
            }
            target = p;
        }

        target.setGameMode(mode);
        src.getSender().sendMessage(Component.text(target.getName() + " 切到 " + mode.name().toLowerCase() + " 了", NamedTextColor.GREEN));
    }

    private void handleGiveHead(CommandSourceStack src, String[] args) {
        int amount = 1;
        Player target;

        // The arguments work in either order. If args[1] parses as a number it is the amount and
        // args[2] the target, otherwise args[1] is the name and args[2] the amount. So "givehead 5
        // Steve" and "givehead Steve 5" both give Steve 5, while a bad amount stays 1.
        if (args.length >= 2) {
            try {
                amount = Integer.parseInt(args[1]);
                target = src.getSender() instanceof Player p ? p : null;
                if (args.length >= 3) target = Bukkit.getPlayerExact(args[2]);
            } catch (NumberFormatException ex) {
                target = Bukkit.getPlayerExact(args[1]);
                if (args.length >= 3) {
                    try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) {}
                }
            }
        } else {
            target = src.getSender() instanceof Player p ? p : null;
        }

        // Covers an unknown player name and a console sender that gave no name.
        if (target == null) {
            src.getSender().sendMessage(Component.text("用法: /uhc givehead [玩家] [数量]", NamedTextColor.RED));
            return;
        }
        // Clamps the amount to 1–64, so 0 or -3 becomes 1 and 100 becomes 64.
        amount = Math.max(1, Math.min(64, amount));
        // Each head is built separately from the current config values, with the consume time cast
        // to float for ItemsUtil.
        for (int i = 0; i < amount; i++) {
            target.getInventory().addItem(
                ItemsUtil.createGoldenHead(
                    (float) cfg.ghConsumeSeconds, cfg.ghCooldown,
                    cfg.ghSpeedLevel, cfg.ghSpeedTicks,
                    cfg.ghAbsorptionLevel, cfg.ghAbsorptionTicks,
                    cfg.ghRegenLevel, cfg.ghRegenTicks));
        }
        target.sendMessage(Component.text("你获得了 " + amount + " 个金头", NamedTextColor.GOLD));
        // This is a reference comparison, so giving heads to yourself sends only the first
        // message.
        if (target != src.getSender())
            src.getSender().sendMessage(Component.text("给了 " + target.getName() + " " + amount + " 个金头", NamedTextColor.GREEN));
    }

    private void showHelp(CommandSourceStack src) {
        src.getSender().sendMessage(Component.text(cfg.brandingDisplayName, NamedTextColor.GOLD));
        src.getSender().sendMessage(Component.text("/join",        NamedTextColor.GREEN) .append(Component.text("  加入游戏队列", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/leave",       NamedTextColor.RED)   .append(Component.text("  离开游戏队列", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc start",  NamedTextColor.YELLOW).append(Component.text("  强制开始", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc stop",   NamedTextColor.YELLOW).append(Component.text("  停止游戏", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc status", NamedTextColor.YELLOW).append(Component.text("  查看状态", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc reload", NamedTextColor.YELLOW).append(Component.text("  重载配置", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc setmode",NamedTextColor.YELLOW).append(Component.text("  切换游戏模式", NamedTextColor.GRAY)));
        src.getSender().sendMessage(Component.text("/uhc givehead",NamedTextColor.YELLOW).append(Component.text("  给金头", NamedTextColor.GRAY)));
    }

    /**
     * Every subcommand needs this permission, since it guards the whole command.
     */
    @Override
    public String permission() { return "zennemex.admin"; }

    @Override
    @NotNull
    public Collection<String> suggest(@NotNull CommandSourceStack src, @NotNull String[] args) {
        // Completions depend on position: subcommands first, then modes or names for setmode and
        // names for givehead's second word.
        if (args.length == 1) return List.of("start","stop","status","reset","reload","setmode","givehead");
        if (args.length == 2 && args[0].equalsIgnoreCase("setmode")) return List.of("adventure","survival","spectator");
        if (args.length == 2 && args[0].equalsIgnoreCase("givehead")) return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        if (args.length == 3 && args[0].equalsIgnoreCase("setmode")) return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        return List.of();
    }
}
