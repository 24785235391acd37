/*
 * Runs one UHC-style round through its phases. enterWaiting moves WAITING to STARTING and shows a
 * boss bar. startGame copies the queued online players into the alive and game sets, sets the
 * border, moves and equips them, then starts the timers. graceTick counts down into
 * enterRunningPhase, runningTick counts down into startFinalBattle, and checkWinCondition ends the
 * round through declareWinner or endGameNoWinner. Repeating tasks are recorded by id so stopAll
 * can cancel them, and each tick re-checks state so a task left over from an earlier phase does
 * nothing; resetGame returns everyone to the lobby and later calls enterWaiting again.
 */
package com.zennemex.uhc;

import com.zennemex.uhc.util.ItemsUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class GameManager {

    private final ZenneMexPlugin plugin;
    private final ConfigManager config;
    private final KillManager killManager;

    /**
     * Current phase; every scheduled tick and the win check test it before doing anything.
     */
    private GameState state;
    /**
     * Players still in the round: filled by startGame, pruned by fastTick and checkWinCondition;
     * one member left means a winner, none means a draw.
     */
    private final Set<UUID> alivePlayers = new HashSet<>();
    /**
     * Everyone who started the round; it is only filled in startGame and cleared on reset or stop,
     * never pruned mid-round.
     */
    private final Set<UUID> gamePlayers = new HashSet<>();
    private int startCountdown;
    private int graceCountdown;
    /**
     * Seconds of the running phase left, derived from the configured duration in minutes.
     */
    private int gameTimeLeft;
    /**
     * Also set on a draw by endGameNoWinner, so it blocks any second ending of the same round.
     */
    private boolean hasWinner;
    private UUID winnerUuid;
    private BossBar bossBar;
    /**
     * Ids of scheduled tasks that stopAll cancels; the head reminder is tracked separately in
     * headReminderTaskId.
     */
    private final List<Integer> taskIds = new ArrayList<>();

    public GameManager(ZenneMexPlugin plugin, ConfigManager config, KillManager killManager) {
        this.plugin = plugin;
        this.config = config;
        this.killManager = killManager;
        this.state = GameState.WAITING;
    }

    // ---- Getters ----

    public GameState getState() { return state; }
    /**
     * Returns the live set, so changes made by a caller directly affect the win check.
     */
    public Set<UUID> getAlivePlayers() { return alivePlayers; }
    public Set<UUID> getGamePlayers() { return gamePlayers; }
    /**
     * Reads the queue manager's countdown, not the startCountdown field.
     */
    public int getStartCountdown() { return plugin.getQueueManager().getCountdown(); }
    public int getGraceCountdown() { return graceCountdown; }
    public int getGameTimeLeft() { return gameTimeLeft; }
    public boolean hasWinner() { return hasWinner; }
    public UUID getWinnerUuid() { return winnerUuid; }
    public KillManager getKillManager() { return killManager; }
    public BossBar getBossBar() { return bossBar; }

    // ---- 等待阶段: 玩家加入等待房间 ----

    public void enterWaiting() {
        // Only acts from WAITING; a repeat call during STARTING or later returns with no effect.
        if (state != GameState.WAITING) return;

        state = GameState.STARTING;
        startCountdown = config.startCountdown;

        // The bar lives until resetGame or stopGame nulls it; updateBossBar does nothing while it
        // is null.
        bossBar = BossBar.bossBar(
                Component.text(config.brandingDisplayName + " - 等人中...", NamedTextColor.YELLOW),
                1.0f,
                BossBar.Color.YELLOW,
                BossBar.Overlay.PROGRESS
        );

        // Players who join later receive the bar on the next updateBossBar, which shows it to
        // everyone again.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showBossBar(bossBar);
        }

        // getLobbyWorld already falls back to the server's first world.
        World lobby = getLobbyWorld();
        if (lobby == null) {
            lobby = Bukkit.getWorlds().get(0);
        }
        if (lobby == null) {
            plugin.getLogger().warning("找不到世界");
            // Returning here skips the queue preparation and auto-join below while leaving state
            // at STARTING.
            return;
        }

        lobby.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
        lobby.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        lobby.setTime(0);
        lobby.setStorm(false);

        QueueManager qm = plugin.getQueueManager();
        for (UUID uuid : qm.getQueuedPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                p.setGameMode(GameMode.ADVENTURE);
                p.getInventory().clear();
                for (var eff : p.getActivePotionEffects()) {
                    p.removePotionEffect(eff.getType());
                }
            }
        }

        // 等待阶段: 持续施加虚弱+抗性
        taskIds.add(plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // startGame cancels this timer through cancelTaskGroup; this check also makes it idle
            // in any other state.
            if (state != GameState.STARTING) return;
            for (UUID uuid : qm.getQueuedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                // Only queued players still in adventure mode are affected, so anyone switched to
                // another mode stops receiving the effects.
                if (p != null && p.isOnline() && p.getGameMode() == GameMode.ADVENTURE) {
                    // The 40-tick effects are reapplied every 20 ticks, so they never lapse while
                    // waiting; amplifier 3 is Resistance IV.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0, false, false));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 3, false, false));
                }
            }
        }, 0L, 20L).getTaskId());

        plugin.getLogger().info("等待阶段，凑够 " + config.minPlayers + " 人开打");

        // 自动加入所有在线玩家到队列
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Skipping players already queued keeps anyone from being added twice.
            if (!qm.isQueued(p)) {
                qm.join(p);
            }
        }
    }

    // ---- 开始游戏 ----

    public void startGame() {
        // Cancels the waiting-phase effect timer; the head reminder is only cancelled by stopAll.
        cancelTaskGroup();
        plugin.getQueueManager().cancelAll();

        alivePlayers.clear();
        gamePlayers.clear();

        // 只有队列中的玩家参与
        QueueManager qm = plugin.getQueueManager();
        // Only players who are queued and online at this moment take part; both sets start with
        // the same members.
        for (UUID uuid : qm.getQueuedPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                alivePlayers.add(uuid);
                gamePlayers.add(uuid);
            }
        }

        // 清干净所有药水效果、经验和背包
        for (Player p : Bukkit.getOnlinePlayers()) {
            for (var eff : p.getActivePotionEffects()) {
                p.removePotionEffect(eff.getType());
            }
            p.setLevel(0);
            p.setExp(0f);
            p.getInventory().clear();
        }

        // Grace period: if configured, strong resistance + instant health
        graceCountdown = config.gracePeriod;
        state = GameState.GRACE_PERIOD;
        // With a grace period of 0 the broadcast gets no suffix.
        String graceMsg = graceCountdown > 0 ? " 保护期 " + graceCountdown + " 秒" : "";
        Bukkit.broadcast(Component.text("游戏开始!" + graceMsg, NamedTextColor.RED));

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(Title.title(
                    Component.text("GO", NamedTextColor.RED).decoration(TextDecoration.BOLD, true),
                    Component.text("", NamedTextColor.GOLD),
                    Title.Times.times(Duration.ofMillis(100), Duration.ofSeconds(1), Duration.ofMillis(300))
            ));
            p.playSound(p.getLocation(), config.soundGameStart, 0.8f, 1.0f);

            if (graceCountdown > 0) {
                // The resistance lasts one second longer than the countdown, e.g. 30 s of grace
                // gives 30*20+20 = 620 ticks; amplifier 4 is Resistance V, and every online player
                // receives it.
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, graceCountdown * 20 + 20, 4, false, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_HEALTH, 1, 4, false, false));
            }

            // Only participants are switched to survival; checkWinCondition later drops anyone not
            // in survival.
            if (alivePlayers.contains(p.getUniqueId())) {
                p.setGameMode(GameMode.SURVIVAL);
                p.setFoodLevel(20);
                p.setSaturation(20f);

                // The nether mode adds a fixed starter set and two rule hints on top of the kit
                // given below.
                if ("nether".equalsIgnoreCase(config.gameMode)) {
                    p.getInventory().addItem(
                        ItemStack.of(Material.COOKED_BEEF, 64),
                        ItemStack.of(Material.GLASS_BOTTLE, 64),
                        ItemStack.of(Material.SUGAR, 64),
                        ItemStack.of(Material.REDSTONE, 64),
                        ItemsUtil.createGoldenHead()
                    );
                    p.sendMessage(Component.text("挖掘3个下界金矿可获得1个金苹果", NamedTextColor.GOLD));
                    p.sendMessage(Component.text("可以倒水，但无法炸床", NamedTextColor.GRAY));
                }
            }
        }

        // With no grace period the progress is 0, and enterRunningPhase below replaces the bar at
        // once.
        updateBossBar("保护期 " + graceCountdown + "s", BossBar.Color.GREEN,
                graceCountdown > 0 ? 1.0f : 0.0f);

        // The border is set before anyone is moved into the game world.
        setupWorldBorder();

        World gameWorld = getGameWorld();
        if (gameWorld != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (alivePlayers.contains(p.getUniqueId())) {
                    // This first move into the game world is followed at once by spreadPlayers,
                    // which gathers players at the centre.
                    p.teleport(gameWorld.getSpawnLocation());
                }
            }
        }

        // The spread finishes one second later in a delayed task, so the kits and compasses below
        // are handed out while players are still at the centre.
        spreadPlayers();

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (alivePlayers.contains(p.getUniqueId())) {
                plugin.getKitManager().giveRandomKit(p);
            }
        }

        plugin.getCompassManager().giveToAllAlive();

        if (graceCountdown > 0) {
            // The first grace tick comes after one second, and each tick removes one second.
            taskIds.add(plugin.getServer().getScheduler().runTaskTimer(plugin, this::graceTick, 20L, 20L).getTaskId());
        } else {
            // A grace period of zero or less goes straight to the running phase.
            enterRunningPhase();
        }

        // 自动启动记分板和罗盘
        plugin.getScoreboardManager().initScoreboard();
        plugin.getCompassManager().startUpdating();

        // 每秒刷新记分板和tab，并检查胜利条件
        taskIds.add(plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            plugin.getScoreboardManager().updateTimer();
            plugin.getScoreboardManager().updatePlayerCount();
            plugin.getTabManager().updateAll();
            checkWinCondition();
        }, 20L, 20L).getTaskId());

        // 每0.5秒让地上物品无敌并清理存活列表
        taskIds.add(plugin.getServer().getScheduler().runTaskTimer(plugin, this::fastTick, 0L, 10L).getTaskId());

        // 每30秒提醒背头
        startHeadReminder();

        plugin.getLogger().info("游戏已开始 保护期 " + graceCountdown + "s");
    }

    // ---- Grace period tick ----

    private void graceTick() {
        // The grace timer is never cancelled when the phase ends; this check makes it idle from
        // then on.
        if (state != GameState.GRACE_PERIOD) return;

        // The decrement comes before the check: with a 10-second grace period the first tick shows
        // 9, and the tenth tick reaches 0 and switches phase.
        graceCountdown--;

        if (graceCountdown <= 0) {
            enterRunningPhase();
            return;
        }

        // The float cast avoids integer division, e.g. 9 of 10 seconds gives 0.9.
        updateBossBar("保护期 " + graceCountdown + "s", BossBar.Color.GREEN,
                (float) graceCountdown / config.gracePeriod);

        // The last five seconds are counted down in the action bar with a ping.
        if (graceCountdown <= 5) {
            Component msg = Component.text(graceCountdown + " 秒后保护期结束!", NamedTextColor.RED);
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendActionBar(msg);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);
            }
        }
    }

    // ---- 进入对战阶段 ----

    private void enterRunningPhase() {
        state = GameState.RUNNING;
        // Minutes to seconds, e.g. a 20-minute game gives 1200.
        gameTimeLeft = config.gameDuration * 60;

        // With a delay of 0 the first runningTick comes on the next tick, so the first second is
        // taken almost at once.
        taskIds.add(plugin.getServer().getScheduler().runTaskTimer(plugin, this::runningTick, 0L, 20L).getTaskId());

        Bukkit.broadcast(Component.text("FIGHT", NamedTextColor.RED));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.2f);
        }

        updateBossBar("剩余 " + formatTime(gameTimeLeft), BossBar.Color.RED, 1.0f);
        // The sizes are truncated to whole numbers and the shrink time in seconds is divided into
        // whole minutes, e.g. 1500 s shows 25.
        Bukkit.broadcast(Component.text("边界 " + (int) config.borderInitialSize + " → "
                + (int) config.borderFinalSize + "，" + (config.borderShrinkDuration / 60) + " 分钟缩完", NamedTextColor.YELLOW));

        plugin.getLogger().info("战斗阶段 剩余 " + formatTime(gameTimeLeft));
    }

    // ---- 战斗中 tick ----

    private void runningTick() {
        if (state != GameState.RUNNING) return;

        gameTimeLeft--;

        // Fraction of the game left, e.g. 600 of 1200 seconds gives 0.5; it is clamped to 0..1
        // below.
        float progress = (float) gameTimeLeft / (config.gameDuration * 60);
        // Above 300 s the bar is red, from 121 to 300 s it is yellow, and at 120 s or less it is
        // purple.
        BossBar.Color color = gameTimeLeft > 300 ? BossBar.Color.RED :
                              gameTimeLeft > 120 ? BossBar.Color.YELLOW : BossBar.Color.PURPLE;
        updateBossBar("剩余 " + formatTime(gameTimeLeft), color, Math.max(0, Math.min(1, progress)));

        // Warnings fire only at exactly 5:00 and 1:00 left.
        if (gameTimeLeft == 300 || gameTimeLeft == 60) {
            Bukkit.broadcast(Component.text(formatTime(gameTimeLeft) + " 后缩到最小!", NamedTextColor.RED));
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.0f);
            }
        }

        // startFinalBattle changes the state, so later ticks of this timer return early.
        if (gameTimeLeft <= 0) {
            startFinalBattle();
        }
    }

    // ---- 高频tick(0.5秒): 物品无敌化，清理存活列表 ----

    private void fastTick() {
        // Active during grace, running and final battle, so item protection starts as soon as the
        // round does.
        if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE && state != GameState.GRACE_PERIOD) return;

        // 无敌化所有物品实体
        World gameWorld = getGameWorld();
        if (gameWorld != null) {
            // Every item entity in the game world is made invulnerable again every half second, so
            // new drops are covered within 10 ticks.
            for (var item : gameWorld.getEntitiesByClass(Item.class)) {
                item.setInvulnerable(true);
            }
        }

        // 清理已死亡/退出的玩家
        for (UUID uuid : new HashSet<>(alivePlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) {
                alivePlayers.remove(uuid);
            } else if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR) {
                alivePlayers.remove(uuid);
            }
        }
    }

    // ---- 背头提醒: 每30秒通知所有存活玩家 ----

    private int headReminderTaskId = -1;

    private void startHeadReminder() {
        // First fires after 600 ticks (30 s), then every 30 s, but only does anything in the
        // running and final battle phases.
        headReminderTaskId = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE) return;
            for (UUID uuid : alivePlayers) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.isOnline()) {
                    ItemsUtil.sendHeadReminder(p);
                }
            }
        }, 600L, 600L).getTaskId();
    }

    // ---- 决战 ----

    public void startFinalBattle() {
        // A repeat call is ignored; the final battle has no timer of its own, so the round ends
        // only through checkWinCondition.
        if (state == GameState.FINAL_BATTLE) return;
        state = GameState.FINAL_BATTLE;
        // The bar stays at a fixed 0.3 for the rest of the round.
        updateBossBar("决战", BossBar.Color.PURPLE, 0.3f);

        Bukkit.broadcast(Component.text("决战!", NamedTextColor.RED).decoration(TextDecoration.BOLD, true));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), config.soundFinalBattle, 1.0f, 1.0f);
            p.showTitle(Title.title(
                    Component.text("决战", NamedTextColor.RED),
                    Component.text("", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(2), Duration.ofMillis(500))
            ));
        }

        plugin.getLogger().info("进入决战阶段");
    }

    // ---- 宣告胜者 ----

    public void declareWinner(Player winner) {
        // Only the first call takes effect; a later call returns at once.
        if (hasWinner) return;
        hasWinner = true;
        winnerUuid = winner.getUniqueId();
        // ENDING makes the tick methods and checkWinCondition return early until reset.
        state = GameState.ENDING;

        int kills = killManager.getKills(winner);

        updateBossBar(winner.getName() + " 获胜", BossBar.Color.GREEN, 1.0f);

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(Title.title(
                    Component.text(winner.getName() + " 赢了", NamedTextColor.GOLD),
                    Component.text(kills + " 杀", NamedTextColor.WHITE),
                    Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofMillis(1000))
            ));
            // A duration of -1 makes the effect infinite; it lasts until resetGame strips all
            // effects.
            p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, -1, 4, false, false));
            p.playSound(p.getLocation(), config.soundVictory, 1.0f, 1.0f);
        }

        spawnFireworks(winner);

        Bukkit.broadcast(Component.text(winner.getName() + " 赢了! (" + kills + " 杀)", NamedTextColor.GOLD));
        plugin.getLogger().info("胜者: " + winner.getName() + " 击杀: " + kills);

        // Reset and the optional world rebuild happen after the configured end delay.
        scheduleEndAction();
    }

    // ---- 检查胜利条件 ----

    public void checkWinCondition() {
        // Deaths during the grace period cannot end the round here; fastTick still prunes them
        // from the set.
        if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE) return;
        if (hasWinner) return;

        // 清理无效存活记录（玩家不在线/不在生存模式/已死亡）
        alivePlayers.removeIf(uuid -> {
            Player p = Bukkit.getPlayer(uuid);
            return p == null || !p.isOnline() || p.getGameMode() != GameMode.SURVIVAL || p.isDead();
        });

        // Both conditions together mean exactly one player is left.
        if (alivePlayers.size() <= 1 && !alivePlayers.isEmpty()) {
            Player winner = Bukkit.getPlayer(alivePlayers.iterator().next());
            // declareWinner needs the online Player object for its name, kills and location.
            if (winner != null) {
                declareWinner(winner);
            }
        } else if (alivePlayers.isEmpty()) {
            Bukkit.broadcast(Component.text("全都无了，平局", NamedTextColor.GRAY));
            endGameNoWinner();
        }
    }

    // ---- 游戏世界 ----

    private World getGameWorld() {
        // In nether mode the world is looked up by the configured name, falling back to the first
        // world; otherwise the world reset manager supplies it, and callers check for null.
        if ("nether".equalsIgnoreCase(config.gameMode)) {
            World w = Bukkit.getWorld(config.worldOverworld);
            return w != null ? w : Bukkit.getWorlds().get(0);
        }
        return plugin.getWorldResetManager().getOverworld();
    }

    private World getLobbyWorld() {
        World w = Bukkit.getWorld(config.teleportWorld);
        return w != null ? w : Bukkit.getWorlds().get(0);
    }

    private void setupWorldBorder() {
        World world = getGameWorld();
        if (world == null) return;

        WorldBorder border = world.getWorldBorder();
        border.setCenter(0, 0);
        // The start size must be set first so the shrink below runs from it to the final size over
        // borderShrinkDuration seconds.
        border.setSize(config.borderInitialSize);
        border.setSize(config.borderFinalSize, config.borderShrinkDuration);
        border.setDamageBuffer(config.borderDamageBuffer);
        border.setWarningDistance(config.borderWarningDistance);
        // Natural regeneration follows the config for this world; resetGame turns it back on only
        // in the lobby.
        world.setGameRule(GameRule.NATURAL_REGENERATION, config.naturalRegen);

        world.setTime(0L);
        world.setStorm(false);
    }

    // ---- 散布玩家 ----

    private void spreadPlayers() {
        World world = getGameWorld();
        if (world == null) return;

        boolean nether = "nether".equalsIgnoreCase(config.gameMode);
        // The gathering point is at y=80 in nether mode and y=64 otherwise.
        int spawnY = nether ? 80 : 64;
        Location center = new Location(world, 0, spawnY, 0);

        // Phase 1: all alive players teleport to center
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (alivePlayers.contains(p.getUniqueId())) {
                p.teleport(center);
            }
        }

        // Phase 2: spread from center after arrival
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!alivePlayers.contains(p.getUniqueId())) continue;

                // A uniform random angle and a distance between spreadMin and spreadMax, e.g.
                // angle 0 and distance 300 give x=300, z=0.
                double angle = Math.random() * 2 * Math.PI;
                double dist = config.spreadMin + Math.random() * (config.spreadMax - config.spreadMin);
                // The int cast truncates toward zero; the 0.5 added below centres the player on
                // the block.
                int x = (int) (center.getX() + Math.cos(angle) * dist);
                int z = (int) (center.getZ() + Math.sin(angle) * dist);

                // Uses the player's current world, which after the gathering step is the game
                // world.
                World w = p.getWorld();
                int y;
                if (nether) {
                    y = findNetherGround(w, x, z);
                } else {
                    // One above the highest block puts the player on top of it.
                    y = w.getHighestBlockYAt(x, z) + 1;
                }

                Location loc = new Location(w, x + 0.5, y, z + 0.5);
                // The teleport is asynchronous, so the target chunk loads without blocking this
                // tick.
                p.teleportAsync(loc);
            }
        }, 20L); // 1 second after center gather
    }

    private int findNetherGround(World w, int x, int z) {
        // Scans downward from y=90 to y=30 for the first solid, non-lava block with two air or
        // cave-air blocks above it, and returns the y just above it so the feet land in the first
        // air block.
        for (int y = 90; y >= 30; y--) {
            var m = w.getBlockAt(x, y, z).getType();
            var above = w.getBlockAt(x, y + 1, z).getType();
            var above2 = w.getBlockAt(x, y + 2, z).getType();
            if (m.isSolid() && !m.name().contains("LAVA")
                    && (above == Material.AIR || above == Material.CAVE_AIR)
                    && (above2 == Material.AIR || above2 == Material.CAVE_AIR)) {
                return y + 1;
            }
        }
        // If no position in the range qualifies, y=50 is used.
        return 50;
    }

    // ---- 游戏结束 ----

    private void scheduleEndAction() {
        // Seconds to ticks, e.g. an end delay of 10 gives 200 ticks.
        int delayTicks = config.endDelay * 20;
        taskIds.add(plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (config.worldResetEnabled) {
                // While the server is stopping the worlds are not rebuilt, but the game state is
                // still reset.
                if (!plugin.getServer().isStopping()) {
                    Bukkit.broadcast(Component.text("地图重置中...", NamedTextColor.YELLOW));
                    // The old worlds are deleted before new ones are created.
                    plugin.getWorldResetManager().deleteWorlds();
                    plugin.getWorldResetManager().createWorlds();
                }
                resetGame();
            } else {
                resetGame();
            }
        }, delayTicks).getTaskId());
    }

    public void resetGame() {
        // RESETTING makes any still-running tick tasks return early until stopAll cancels them.
        state = GameState.RESETTING;

        plugin.getQueueManager().clear();
        stopAll();
        plugin.getScoreboardManager().cleanup();

        if (bossBar != null) {
            for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bossBar);
            bossBar = null;
        }
        plugin.getCompassManager().stopUpdating();

        alivePlayers.clear();
        gamePlayers.clear();
        hasWinner = false;
        winnerUuid = null;

        World lobby = getLobbyWorld();
        // Repeats the first-world fallback; a null lobby would skip all player resets below.
        if (lobby == null) lobby = Bukkit.getWorlds().get(0);
        if (lobby == null) return;

        Location spawn = lobby.getSpawnLocation();

        // 把在游戏世界/旧世界的玩家踢回出生点
        World gameWorld = getGameWorld();
        // Players still in the game world are moved out first; the loop below then sends every
        // online player to the lobby spawn anyway.
        if (gameWorld != null && !gameWorld.equals(lobby)) {
            for (Player p : gameWorld.getPlayers()) {
                p.teleport(spawn);
            }
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.teleport(spawn);
            p.setGameMode(GameMode.ADVENTURE);
            p.getInventory().clear();
            for (var eff : p.getActivePotionEffects()) {
                p.removePotionEffect(eff.getType());
            }
            p.setLevel(0);
            p.setExp(0f);
            p.setHealth(20.0);
            p.setFoodLevel(20);
            p.setSaturation(20f);
            killManager.resetKills(p);
        }

        // 恢复世界属性: 大边界、普通伤害、自然回复
        WorldBorder border = lobby.getWorldBorder();
        // Restores the vanilla maximum border size, with buffer and warning distance of 5 blocks
        // each.
        border.setSize(59_999_968);
        border.setDamageBuffer(5);
        border.setWarningDistance(5);
        lobby.setGameRule(GameRule.NATURAL_REGENERATION, true);
        lobby.setTime(0L);
        lobby.setStorm(false);

        // 延迟3秒后进入下一局等待
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            state = GameState.WAITING;
            Bukkit.broadcast(Component.text("重置好了", NamedTextColor.GREEN));
            enterWaiting();
        }, 60L);

        // This broadcast goes out before the delayed task above fires.
        Bukkit.broadcast(Component.text("马上重置...", NamedTextColor.YELLOW));
    }

    private void endGameNoWinner() {
        state = GameState.ENDING;
        // Marking a winner on a draw stops checkWinCondition and declareWinner from ending the
        // round again; winnerUuid stays null.
        hasWinner = true;
        Bukkit.broadcast(Component.text("没人活下来", NamedTextColor.GRAY));
        scheduleEndAction();
    }

    public void stopGame() {
        // Unlike resetGame, no teleport, inventory reset or new waiting phase is scheduled;
        // enterWaiting must be called again to start the next round.
        state = GameState.WAITING;
        plugin.getQueueManager().clear();
        stopAll();
        plugin.getScoreboardManager().cleanup();

        if (bossBar != null) {
            for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bossBar);
            bossBar = null;
        }
        plugin.getCompassManager().stopUpdating();

        alivePlayers.clear();
        gamePlayers.clear();
        hasWinner = false;
        Bukkit.broadcast(Component.text("游戏被终止了", NamedTextColor.RED));
    }

    // ---- 工具 ----

    private void updateBossBar(String title, BossBar.Color color, float progress) {
        // Does nothing before enterWaiting creates the bar and after a reset or stop clears it.
        if (bossBar == null) return;
        bossBar.name(Component.text(title));
        bossBar.color(color);
        bossBar.progress(Math.max(0, Math.min(1, progress)));
        // Showing the bar to everyone on each update also covers players who joined since the last
        // one.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showBossBar(bossBar);
        }
    }

    private void stopAll() {
        for (int id : taskIds) plugin.getServer().getScheduler().cancelTask(id);
        taskIds.clear();
        // The head reminder is kept apart from taskIds and is only cancelled here.
        if (headReminderTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(headReminderTaskId);
            headReminderTaskId = -1;
        }
    }

    /**
     * Cancels only the tasks in taskIds and leaves the head reminder running.
     */
    private void cancelTaskGroup() {
        for (int id : taskIds) plugin.getServer().getScheduler().cancelTask(id);
        taskIds.clear();
    }

    /**
     * Minutes and zero-padded seconds, e.g. 125 gives "2:05".
     */
    public static String formatTime(int totalSeconds) {
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    private void spawnFireworks(Player player) {
        World world = player.getWorld();
        Location loc = player.getLocation();
        // The one-element array lets the anonymous Runnable read its own task id, which is only
        // known once runTaskTimer returns.
        final int[] taskHolder = new int[1];

        taskHolder[0] = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            int count = 0;
            @Override
            public void run() {
                if (count >= 5) return;
                // Each firework appears up to 2 blocks off in x and z and up to 3 blocks above the
                // winner's position at the moment of the win.
                world.spawn(loc.clone().add(
                    (Math.random() - 0.5) * 4,
                    Math.random() * 3,
                    (Math.random() - 0.5) * 4
                ), Firework.class, fw -> {
                    FireworkEffect effect = FireworkEffect.builder()
                            .with(FireworkEffect.Type.BALL_LARGE)
                            .withColor(Color.fromRGB(
                                (int)(Math.random() * 255),
                                (int)(Math.random() * 255),
                                (int)(Math.random() * 255)
                            ))
                            .withFade(Color.WHITE)
                            .build();
                    FireworkMeta meta = fw.getFireworkMeta();
                    meta.addEffect(effect);
                    meta.setPower(1);
                    fw.setFireworkMeta(meta);
                });
                count++;
                // At one firework every 15 ticks, the fifth comes 60 ticks after the first, and
                // then the task cancels itself.
                if (count >= 5) {
                    plugin.getServer().getScheduler().cancelTask(taskHolder[0]);
                }
            }
        }, 0L, 15L).getTaskId();

        // Recording the id lets stopAll cut the show short if the game resets first.
        taskIds.add(taskHolder[0]);
    }

    /**
     * Cancels every task and hides the bar without changing state or clearing the bar field.
     */
    public void cleanup() {
        stopAll();
        if (bossBar != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.hideBossBar(bossBar);
            }
        }
    }
}
