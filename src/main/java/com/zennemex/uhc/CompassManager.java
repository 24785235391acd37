/*
 * Creates, recognizes and periodically re-aims the compass that points each surviving player at
 * the closest opponent. A persistent-data flag, not the display name, marks the item, so
 * createTrackingCompass and isTrackingCompass must share the same key. giveToAllAlive hands a
 * compass to alive players lacking one, and startUpdating schedules a repeating task that calls
 * updateCompass (via findNearestEnemy) until stopUpdating cancels it by the stored task id.
 */
package com.zennemex.uhc;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.persistence.PersistentDataType;

public class CompassManager {

    private final ZenneMexPlugin plugin;
    private final ConfigManager config;
    private final GameManager gameManager;
    /**
     * Id of the repeating timer, or -1 when none is scheduled; stopUpdating checks this sentinel
     * and resets it, so a second call does nothing.
     */
    private int compassTaskId = -1;

    private static final NamespacedKey COMPASS_KEY = new NamespacedKey("zennemex", "tracking_compass");

    public CompassManager(ZenneMexPlugin plugin, ConfigManager config, GameManager gameManager) {
        this.plugin = plugin;
        this.config = config;
        this.gameManager = gameManager;
    }

    public static ItemStack createTrackingCompass() {
        ItemStack compass = ItemStack.of(Material.COMPASS);
        compass.editMeta(meta -> {
            meta.displayName(Component.text("追踪指南针", NamedTextColor.AQUA)
                    .decoration(TextDecoration.ITALIC, false));
            meta.getPersistentDataContainer().set(COMPASS_KEY, PersistentDataType.BOOLEAN, true);
        });
        return compass;
    }

    public static boolean isTrackingCompass(ItemStack item) {
        if (item == null || item.getType() != Material.COMPASS || !item.hasItemMeta()) return false;
        // Any compass without the flag, including one that merely carries the same display name,
        // reads as false through the getOrDefault fallback.
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(COMPASS_KEY, PersistentDataType.BOOLEAN, false);
    }

    public void giveToAllAlive() {
        for (UUID uuid : gameManager.getAlivePlayers()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline()) continue;

            // Check if player already has a tracking compass
            boolean hasCompass = false;
            // Empty slots come back as null; isTrackingCompass returns false for them, so no
            // separate null check is needed.
            for (ItemStack item : player.getInventory().getContents()) {
                if (isTrackingCompass(item)) { hasCompass = true; break; }
            }

            if (!hasCompass) {
                player.getInventory().addItem(createTrackingCompass());
            }
        }
    }

    public void updateCompass(Player holder) {
        ItemStack inHand = holder.getInventory().getItemInMainHand();
        // Only the compass held in the main hand is re-aimed; one in the off hand or elsewhere in
        // the inventory keeps its last target.
        if (!isTrackingCompass(inHand)) return;

        Player nearest = findNearestEnemy(holder);
        if (nearest == null) return;

        inHand.editMeta(meta -> {
            if (meta instanceof CompassMeta cm) {
                // The lodestone is a snapshot of the target's position at this moment, so the
                // needle follows a moving player only as often as the timer fires.
                cm.setLodestone(nearest.getLocation());
                // Untracked mode lets the needle point at the stored location without a real
                // lodestone block being there.
                cm.setLodestoneTracked(false);
                cm.displayName(Component.text("追踪: " + nearest.getName(), NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false));
            }
        });

        // The distance is truncated by the int cast, e.g. 37.9 blocks shows as 37m.
        holder.sendActionBar(Component.text("指南针已指向 ", NamedTextColor.GRAY)
                .append(Component.text(nearest.getName(), NamedTextColor.YELLOW))
                .append(Component.text(" 距离: " + (int) holder.getLocation().distance(nearest.getLocation()) + "m", NamedTextColor.WHITE)));
    }

    private Player findNearestEnemy(Player holder) {
        Player nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (UUID uuid : gameManager.getAlivePlayers()) {
            Player target = Bukkit.getPlayer(uuid);
            if (target == null || !target.isOnline() || target.equals(holder)) continue;
            // Only survival players in the holder's world count; skipping other worlds also keeps
            // distance() from throwing, since Bukkit rejects distances between different worlds.
            if (target.getGameMode() != GameMode.SURVIVAL || target.getWorld() != holder.getWorld()) continue;

            double dist = holder.getLocation().distance(target.getLocation());
            // Strict less-than means that on an exact tie the player met first in the alive
            // collection wins.
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = target;
            }
        }
        return nearest;
    }

    public void startUpdating() {
        if (!config.trackingCompassEnabled) return;
        if (config.trackingCompassInterval <= 0) return;

        compassTaskId = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (gameManager.getState() != GameState.RUNNING
                    && gameManager.getState() != GameState.FINAL_BATTLE) return;
            for (UUID uuid : gameManager.getAlivePlayers()) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null && player.isOnline() && player.getGameMode() == GameMode.SURVIVAL) {
                    updateCompass(player);
                }
            }
        }, 0L, config.trackingCompassInterval * 20L).getTaskId();
    }

    public void stopUpdating() {
        if (compassTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(compassTaskId);
            compassTaskId = -1;
        }
    }
}
