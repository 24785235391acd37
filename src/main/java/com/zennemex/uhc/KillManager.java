/*
 * Keeps a per-player kill count in each player's persistent data container and turns each kill
 * into announcements, rewards and a heal for the killer. handleKill is the entry point: it
 * increments the count first, then reads it back so every message and streak check sees the total
 * including this kill. The count lives under one plugin-scoped key that getKills, addKill and
 * resetKills all share, so it stays with the player's saved data.
 */
package com.zennemex.uhc;

import com.zennemex.uhc.util.ItemsUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class KillManager {
    private final ZenneMexPlugin plugin;
    private final ConfigManager config;
    /**
     * Built once from the plugin and "kills", so reads, writes and removal all address the same
     * stored entry.
     */
    private final NamespacedKey killsKey;

    public KillManager(ZenneMexPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        this.killsKey = new NamespacedKey(plugin, "kills");
    }

    public int getKills(Player player) {
        // A player with nothing stored, such as a new player or one after resetKills, reads as 0.
        return player.getPersistentDataContainer()
                .getOrDefault(killsKey, PersistentDataType.INTEGER, 0);
    }

    public void addKill(Player player) {
        // Read-modify-write on the stored value: a first kill goes from the default 0 to 1.
        int kills = getKills(player) + 1;
        player.getPersistentDataContainer().set(killsKey, PersistentDataType.INTEGER, kills);
    }

    public void handleKill(Player killer, Player victim) {
        // addKill must run before getKills, so a killer's third kill reports 3 and reaches the
        // streak threshold on that same kill.
        addKill(killer);
        int totalKills = getKills(killer);

        Bukkit.broadcast(Component.text(killer.getName() + " 击杀 " + victim.getName() + " (" + totalKills + "杀)", NamedTextColor.YELLOW));

        announceKillStreak(killer, totalKills);
        killer.playSound(killer.getLocation(), config.soundPlayerKill, 1.0f, 1.2f);

        // Each reward is skipped when its configured amount is zero or negative, so setting it to
        // 0 turns it off.
        if (config.killRewardApples > 0) {
            killer.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE, config.killRewardApples));
        }
        if (config.killRewardXp > 0) {
            killer.giveExpLevels(config.killRewardXp);
        }
        if (config.killRewardHeads > 0) {
            // Each head is dropped as a separate item at the killer's position, built from the
            // golden-head settings in config; the consume time is cast to float for the item
            // factory.
            for (int i = 0; i < config.killRewardHeads; i++) {
                killer.getWorld().dropItemNaturally(killer.getLocation(),
                        ItemsUtil.createGoldenHead(
                                (float) config.ghConsumeSeconds, config.ghCooldown,
                                config.ghSpeedLevel, config.ghSpeedTicks,
                                config.ghAbsorptionLevel, config.ghAbsorptionTicks,
                                config.ghRegenLevel, config.ghRegenTicks));
            }
        }

        // Full heal first, then Absorption for 60 ticks (3 s) and Regeneration for 40 ticks (2 s),
        // both at amplifier 1, which is level II.
        killer.setHealth(killer.getMaxHealth());
        killer.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 20 * 3, 1, false, true));
        killer.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 20 * 2, 1, false, true));

        killer.sendActionBar(Component.text("击杀 " + victim.getName() + " | 总共 " + totalKills + " 杀", NamedTextColor.RED));
    }

    private void announceKillStreak(Player killer, int kills) {
        // Counts below 3 produce no streak broadcast or sound.
        if (kills < 3) return;
        String msg;
        Sound sound;
        // Thresholds are tested from highest down, so the first match wins: 12 kills takes the
        // 10–14 branch, and 3 or 4 kills fall through to the last branch.
        if (kills >= 15) {
            msg = killer.getName() + " 神挡杀神! x" + kills;
            sound = Sound.UI_TOAST_CHALLENGE_COMPLETE;
        } else if (kills >= 10) {
            msg = killer.getName() + " 主宰比赛! x" + kills;
            sound = Sound.ENTITY_WITHER_DEATH;
        } else if (kills >= 7) {
            msg = killer.getName() + " 大杀四方! x" + kills;
            sound = Sound.ENTITY_WITHER_SPAWN;
        } else if (kills >= 5) {
            msg = killer.getName() + " 势不可挡! x" + kills;
            sound = Sound.ENTITY_ENDER_DRAGON_GROWL;
        } else {
            msg = killer.getName() + " 手感火热! x" + kills;
            sound = Sound.ENTITY_PLAYER_LEVELUP;
        }
        Bukkit.broadcast(Component.text(msg, NamedTextColor.RED));
        // The sound plays at each listener's own location, so every online player hears it
        // regardless of distance from the killer.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
        }
    }

    public void resetKills(Player player) {
        // Removing the entry rather than writing 0 still makes getKills return 0 through its
        // default.
        player.getPersistentDataContainer().remove(killsKey);
    }
}
