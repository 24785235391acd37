/*
 * Applies the UHC rules to player events, branching on the game state held by GameManager. Joins
 * are routed to the lobby, a reset notice or spectating. Quits and deaths remove players from
 * GameManager's alive set and schedule a delayed win check. Respawns turn anyone not in that set
 * into a spectator. Other handlers block PvP in the grace period, build actions in the lobby and
 * ending, spectator pickups and damage to dropped items. They also handle eating heads, refreshing
 * the tracking compass and prefixing chat with kill counts.
 */
package com.zennemex.uhc;

import com.zennemex.uhc.util.ItemsUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * 玩家事件监听 — 入场、死亡、重生、破坏、放置、追击指南针、击杀、金头
 */
public class PlayerListener implements Listener {

    private final ZenneMexPlugin plugin;
    private final GameManager gm;
    private final KitManager kit;
    private final ScoreboardManager sb;
    private final KillManager kill;
    private final CompassManager compass;
    private final QueueManager queue;
    private final TabManager tab;
    private final ConfigManager cfg;

    public PlayerListener(ZenneMexPlugin plugin, GameManager gm, KitManager kit, ScoreboardManager sb,
            KillManager kill, CompassManager compass, QueueManager queue, TabManager tab) {
        this.plugin = plugin;
        this.gm = gm;
        this.kit = kit;
        this.sb = sb;
        this.kill = kill;
        this.compass = compass;
        this.queue = queue;
        this.tab = tab;
        // The config is taken from the plugin rather than passed in.
        this.cfg = plugin.getConfigManager();
    }

    // ================================================================
    // 入场/退出
    // ================================================================

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Read before enterWaiting, and every branch below uses this value.
        GameState state = gm.getState();

        if (state == GameState.WAITING) {
            gm.enterWaiting();
        }

        // The lobby states send the joiner to the configured world's spawn in adventure mode and
        // add them to the queue automatically. If that world is missing they stay where they
        // joined.
        if (state == GameState.WAITING || state == GameState.STARTING) {
            // 传送到出生点，显示提示
            World world = Bukkit.getWorld(cfg.teleportWorld);
            if (world != null)
                p.teleport(world.getSpawnLocation());

            p.setGameMode(GameMode.ADVENTURE);

            Title title = Title.title(
                    Component.text("ZENNEMEX", NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true),
                    Component.text("/join 加入    /leave 离开", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(2), Duration.ofMillis(300)));
            p.showTitle(title);
            p.sendMessage(Component.text("/join 加入游戏队列", NamedTextColor.GREEN));

            // 自动加入队列
            queue.join(p);
        } else if (state == GameState.RESETTING) {
            // 重置中不允许进入，传送到出生点并提示等待
            World world = Bukkit.getWorld(cfg.teleportWorld);
            if (world != null)
                p.teleport(world.getSpawnLocation());
            p.setGameMode(GameMode.ADVENTURE);
            p.sendMessage(Component.text("地图重置中，稍等一下", NamedTextColor.YELLOW));
        } else {
            // 游戏进行中 → SPECTATOR
            p.setGameMode(GameMode.SPECTATOR);
            // Every other state, including grace period, running, final battle and ending, makes
            // the joiner a spectator.
            p.sendMessage(Component.text("游戏进行中，已进入旁观模式", NamedTextColor.GRAY));
            sb.setForPlayer(p);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // A quitter is removed from the queue and from both player sets, and their item cooldowns
        // are cleared.
        queue.leave(e.getPlayer());
        gm.getAlivePlayers().remove(e.getPlayer().getUniqueId());
        gm.getGamePlayers().remove(e.getPlayer().getUniqueId());
        ItemsUtil.cleanupPlayer(e.getPlayer());
        // 退出后延迟检查胜利条件
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs 10 ticks after the quit, half a second at 20 ticks per second, after the
            // removals above.
            gm.checkWinCondition();
        }, 10L);
    }

    // ================================================================
    // 死亡
    // ================================================================

    @EventHandler(priority = EventPriority.HIGH)
    public void onDeath(PlayerDeathEvent e) {
        // A death in the grace period or any non-combat state returns here: no head drops and the
        // player stays in the alive set, so onRespawn leaves their game mode alone.
        Player victim = e.getEntity();
        GameState state = gm.getState();

        if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE)
            return;

        // 击杀统计
        Player killer = victim.getKiller();
        if (killer != null) {
            Component deathMsg = Component.text()
                    .append(Component.text(victim.getName(), NamedTextColor.RED))
                    .append(Component.text(" 被 ", NamedTextColor.GRAY))
                    .append(Component.text(killer.getName(), NamedTextColor.GOLD))
                    .append(Component.text(" 鲨了", NamedTextColor.GRAY)).build();
            e.deathMessage(deathMsg);

            // The killer is credited first, then their scoreboard kill count is refreshed.
            kill.handleKill(killer, victim);
            sb.updatePlayerKills(killer);
        } else {
            Component deathMsg = Component.text()
                    .append(Component.text(victim.getName(), NamedTextColor.RED))
                    .append(Component.text(" 无了", NamedTextColor.GRAY)).build();
            e.deathMessage(deathMsg);
        }

        // 掉落玩家头颅
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The owner is set only when the meta is a SkullMeta.
        head.editMeta(meta -> {
            if (meta instanceof SkullMeta skull) {
                skull.setOwningPlayer(victim);
            }
        });
        victim.getWorld().dropItemNaturally(victim.getLocation(), head);

        // 标记死亡
        gm.getAlivePlayers().remove(victim.getUniqueId());

        // 延迟重生 → SPECTATOR
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Two ticks after death the victim is respawned and made a spectator. They are already
            // out of the alive set, so onRespawn agrees.
            victim.spigot().respawn();
            victim.setGameMode(GameMode.SPECTATOR);
        }, 2L);

        // 延迟检查胜利
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // At tick 5, after the forced respawn at tick 2.
            gm.checkWinCondition();
        }, 5L);

        sb.updatePlayerCount();
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        GameState state = gm.getState();
        if (state == GameState.RUNNING || state == GameState.FINAL_BATTLE || state == GameState.GRACE_PERIOD) {
            // Anyone not in the alive set who respawns during grace, running or final battle
            // becomes a spectator.
            if (!gm.getAlivePlayers().contains(e.getPlayer().getUniqueId())) {
                e.getPlayer().setGameMode(GameMode.SPECTATOR);
            }
        }
    }

    // ================================================================
    // 宽限期禁止玩家互相伤害
    // ================================================================

    @EventHandler(priority = EventPriority.LOW)
    public void onGraceAttack(EntityDamageByEntityEvent e) {
        if (gm.getState() != GameState.GRACE_PERIOD)
            return;
        // Projectile damage is charged to its shooter. Damage from a mob or a mob's projectile is
        // never cancelled here.
        Object source = e.getDamager() instanceof Projectile projectile ? projectile.getShooter() : e.getDamager();
        if (source instanceof Player damager && e.getEntity() instanceof Player) {
            e.setCancelled(true);
            damager.sendActionBar(Component.text("还在保护期，急啥", NamedTextColor.RED));
        }
    }

    // ================================================================
    // 掉落物免疫伤害
    // ================================================================

    @EventHandler(ignoreCancelled = true)
    public void onItemDamage(EntityDamageEvent e) {
        // Dropped items take no damage from any cause.
        if (e.getEntity() instanceof Item) {
            e.setCancelled(true);
        }
    }

    // ================================================================
    // 禁止破坏/放置（大厅、结束期间）
    // ================================================================

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        GameState state = gm.getState();
        // Only non-op players are blocked, and only in the lobby states and while ending.
        if (state == GameState.WAITING || state == GameState.STARTING || state == GameState.ENDING) {
            if (!e.getPlayer().isOp())
                e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        GameState state = gm.getState();
        // Same rule as onBreak.
        if (state == GameState.WAITING || state == GameState.STARTING || state == GameState.ENDING) {
            if (!e.getPlayer().isOp())
                e.setCancelled(true);
        }
    }

    // ================================================================
    // 旁观者禁拾取
    // ================================================================

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        // Only spectators are blocked.
        if (e.getEntity() instanceof Player p && p.getGameMode() == GameMode.SPECTATOR) {
            e.setCancelled(true);
        }
    }

    // ================================================================
    // 普通头颅右键食用（金头由消耗事件处理）
    // ================================================================

    @EventHandler
    public void onHeadEat(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (item == null || item.getType() != Material.PLAYER_HEAD)
            return;
        // Only right clicks with a player head, in grace, running or final battle; golden heads go
        // to onGoldenHeadConsume.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;
        Player p = e.getPlayer();

        GameState state = gm.getState();
        if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE
                && state != GameState.GRACE_PERIOD)
            return;

        // 金头不在此处理
        if (ItemsUtil.isGoldenHead(item))
            return;

        // 普通头颅
        e.setCancelled(true);
        // The event is cancelled before the cooldown check, so the head is not placed even when
        // eating is refused. The remaining ms are rounded up: 4200 shows 5 seconds and 3000 shows
        // 4.
        long cd = ItemsUtil.getNormalHeadCooldown(p);
        if (cd > 0) {
            p.sendActionBar(Component.text("还得等 " + (cd / 1000 + 1) + " 秒才能吃", NamedTextColor.RED));
            return;
        }

        // Takes the head, applies the effects, then starts a 5000 ms cooldown.
        ItemsUtil.consumeItem(p, item);
        p.swingMainHand();
        ItemsUtil.applyNormalHeadEffects(p);
        ItemsUtil.setNormalHeadCooldown(p, 5000L);
        p.sendMessage(Component.text("你吃掉了一个头颅，恢复了1点血", NamedTextColor.YELLOW));
    }

    // ================================================================
    // 金头食用
    // ================================================================

    @EventHandler
    public void onGoldenHeadConsume(PlayerItemConsumeEvent e) {
        // Cancelled events are skipped here because the annotation has no ignoreCancelled.
        if (e.isCancelled())
            return;
        ItemStack item = e.getItem();
        if (!ItemsUtil.isGoldenHead(item))
            return;

        Player p = e.getPlayer();
        ItemsUtil.onGoldenHeadConsumed(p);
        p.sendMessage(Component.text("你吃了一个金头", NamedTextColor.GOLD));
        // 不取消 → 保留原版食用效果
    }

    // ================================================================
    // 追击指南针右键刷新
    // ================================================================

    @EventHandler
    public void onCompassClick(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (item == null || !CompassManager.isTrackingCompass(item))
            return;
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        Player p = e.getPlayer();
        GameState state = gm.getState();
        // Compass refreshes work only while running or in the final battle.
        if (state != GameState.RUNNING && state != GameState.FINAL_BATTLE)
            return;

        // The cooldown is in ms; the config value is in seconds, so 10 becomes 10000.
        long cd = ItemsUtil.getCompassCooldownMs(p);
        if (cd > 0) {
            p.sendActionBar(Component.text("追踪冷却中，等 " + (cd / 1000 + 1) + " 秒", NamedTextColor.RED));
            return;
        }

        // 立即更新追踪
        compass.updateCompass(p);
        // 设置冷却
        ItemsUtil.setCompassCooldown(p, cfg.trackingCompassCooldown * 1000L);
    }

    // ================================================================
    // 击杀数聊天显示
    // ================================================================

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChat(AsyncChatEvent e) {
        if (e.isCancelled())
            return;
        Player p = e.getPlayer();
        // Only survival players get the prefix; others keep the default chat format.
        if (p.getGameMode() != GameMode.SURVIVAL)
            return;
        // The count is read once and captured, so viewers see it as "[3]name: message".
        int kills = kill.getKills(p);
        e.renderer((source, name, message, audience) -> Component.text()
                .append(Component.text("[" + kills + "]", NamedTextColor.RED))
                .append(name)
                .append(Component.text(": ", NamedTextColor.WHITE))
                .append(message)
                .build());
    }

}
