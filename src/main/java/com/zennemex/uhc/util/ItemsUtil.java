/*
 * Builds and recognizes the custom golden head item, and tracks per-player millisecond cooldowns
 * for normal heads and compasses. createGoldenHead attaches food, consumable and use-cooldown
 * components plus a persistent marker flag. isGoldenHead reads that flag back, and
 * sendHeadReminder uses it to tell golden heads from other player heads. Cooldown setters store an
 * absolute end time in static maps keyed by player UUID, the getters report the time left, and
 * cleanupPlayer drops both entries for a player.
 */
package com.zennemex.uhc.util;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.UseCooldown;
import io.papermc.paper.datacomponent.item.consumable.ConsumeEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ItemsUtil {

    private ItemsUtil() {
    }

    /**
     * Marker written into each golden head's persistent data; isGoldenHead checks only this flag,
     * so display name, lore or texture play no part in recognition.
     */
    private static final NamespacedKey GOLDEN_HEAD_KEY = new NamespacedKey("zennemex", "golden_head");
    /**
     * Every head built here uses this one group, so eating any golden head starts the cooldown for
     * all golden head stacks, whatever cooldownSeconds each was built with.
     */
    private static final NamespacedKey GOLDEN_HEAD_COOLDOWN_GROUP = new NamespacedKey("zennemex", "golden_head_cooldown");


    /**
     * Values are end times in epoch milliseconds; an expired entry stays in the map until it is
     * overwritten or cleanupPlayer removes it.
     */
    private static final Map<UUID, Long> normalHeadCooldowns = new HashMap<>();
    private static final Map<UUID, Long> compassCooldowns = new HashMap<>();


    private static final String GOLDEN_HEAD_BASE64 =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGVkMTZlMTEzOWYwZjgxZiJ9fX0=";
    /**
     * A consume time of zero seconds gives the head no eating duration.
     */
    public static final float DEFAULT_CONSUME_SECONDS = 0F;
    public static final int DEFAULT_COOLDOWN_SECONDS = 10;
    /**
     * Durations are in ticks: 100 ticks is 5 seconds at 20 ticks per second, and 2400 is two
     * minutes; amplifier 2 means level III.
     */
    public static final int DEFAULT_REGEN_AMPLIFIER = 2;
    public static final int DEFAULT_REGEN_TICKS = 100;
    public static final int DEFAULT_ABSORPTION_AMPLIFIER = 0;
    public static final int DEFAULT_ABSORPTION_TICKS = 2400;
    /**
     * A negative amplifier or zero ticks makes createGoldenHead skip speed, so default heads give
     * no speed effect.
     */
    public static final int DEFAULT_SPEED_AMPLIFIER = -1;
    public static final int DEFAULT_SPEED_TICKS = 0;



    public static ItemStack createGoldenHead() {
        return createGoldenHead(DEFAULT_CONSUME_SECONDS, DEFAULT_COOLDOWN_SECONDS,
                DEFAULT_SPEED_AMPLIFIER, DEFAULT_SPEED_TICKS,
                DEFAULT_ABSORPTION_AMPLIFIER, DEFAULT_ABSORPTION_TICKS,
                DEFAULT_REGEN_AMPLIFIER, DEFAULT_REGEN_TICKS);
    }

    public static ItemStack createGoldenHead(float consumeSeconds, int cooldownSeconds,
                                             int speedAmplifier, int speedTicks,
                                             int absorptionAmplifier, int absorptionTicks,
                                             int regenAmplifier, int regenTicks) {
        ItemStack head = ItemStack.of(Material.PLAYER_HEAD);

        List<PotionEffect> effects = new ArrayList<>();
        // With defaults, speedAmplifier -1 fails the first test, so the list holds only
        // regeneration and absorption.
        if (speedAmplifier >= 0 && speedTicks > 0) {
            effects.add(new PotionEffect(PotionEffectType.SPEED, speedTicks, speedAmplifier, true, true));
        }
        // Regeneration and absorption are always added, even when their tick counts are zero.
        effects.add(new PotionEffect(PotionEffectType.REGENERATION, regenTicks, regenAmplifier, true, true));
        effects.add(new PotionEffect(PotionEffectType.ABSORPTION, absorptionTicks, absorptionAmplifier, true, true));

        // canAlwaysEat allows eating at full hunger; nutrition and saturation are fixed and ignore
        // the parameters.
        head.setData(DataComponentTypes.FOOD, FoodProperties.food()
                .nutrition(20).saturation(20f).canAlwaysEat(true).build());
        head.setData(DataComponentTypes.CONSUMABLE, Consumable.consumable()
                .consumeSeconds(consumeSeconds)
                .addEffect(ConsumeEffect.applyStatusEffects(effects, 1f))
                .hasConsumeParticles(true));
        head.setData(DataComponentTypes.USE_COOLDOWN, UseCooldown.useCooldown(cooldownSeconds)
                .cooldownGroup(GOLDEN_HEAD_COOLDOWN_GROUP).build());

        head.editMeta(meta -> {
            if (meta instanceof SkullMeta skullMeta) {
                // A random UUID with no name makes a fresh profile whose only job is to carry the
                // texture property.
                PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID(), null);
                profile.setProperty(new ProfileProperty("textures", GOLDEN_HEAD_BASE64));
                skullMeta.setPlayerProfile(profile);
            }
            meta.displayName(Component.text("金头", NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
            // Only the last lore line uses a parameter, cooldownSeconds; the effect lines are
            // fixed text that matches the default values.
            meta.lore(List.of(
                    Component.text(" ", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("右键食用", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("生命恢复 III  5秒", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false),
                    Component.text("伤害吸收 I  2分钟", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false),
                    Component.text(" ", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("冷却 " + cooldownSeconds + "秒", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false)
            ));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.getPersistentDataContainer().set(GOLDEN_HEAD_KEY, PersistentDataType.BOOLEAN, true);
        });

        return head;
    }

    /**
     * Returns false for null, non-head or meta-less items, and for heads that lack the marker,
     * such as plain player heads.
     */
    public static boolean isGoldenHead(ItemStack item) {
        if (item == null || item.getType() != Material.PLAYER_HEAD || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer()
                .getOrDefault(GOLDEN_HEAD_KEY, PersistentDataType.BOOLEAN, false);
    }

    /**
     * Returns null for non-heads, for heads without meta and for heads with no owning player; the
     * owner's name itself can also be null.
     */
    public static String getHeadOwnerName(ItemStack item) {
        if (item == null || item.getType() != Material.PLAYER_HEAD || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof SkullMeta skullMeta && skullMeta.getOwningPlayer() != null) {
            return skullMeta.getOwningPlayer().getName();
        }
        return null;
    }




    /**
     * Example: after setNormalHeadCooldown with 3000 ms, a call one second later returns 2000.
     * Once the end time passes, the max clamp returns 0 rather than a negative value.
     */
    public static long getNormalHeadCooldown(Player player) {
        Long end = normalHeadCooldowns.get(player.getUniqueId());
        if (end == null) return 0;
        long remaining = end - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    /**
     * Replaces any running cooldown with a new end time instead of extending it.
     */
    public static void setNormalHeadCooldown(Player player, long durationMs) {
        normalHeadCooldowns.put(player.getUniqueId(), System.currentTimeMillis() + durationMs);
    }

    public static long getCompassCooldownMs(Player player) {
        Long end = compassCooldowns.get(player.getUniqueId());
        if (end == null) return 0;
        long remaining = end - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    public static void setCompassCooldown(Player player, long durationMs) {
        compassCooldowns.put(player.getUniqueId(), System.currentTimeMillis() + durationMs);
    }


    /**
     * Gives the player an apple and plays a burp; it neither removes the head nor applies effects,
     * which come from the item's consumable component.
     */
    public static void onGoldenHeadConsumed(Player player) {
        player.getInventory().addItem(ItemStack.of(Material.APPLE));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1.0f, 1.0f);
    }




    /**
     * Adds 1.0 health, half a heart, capped at max health: 19.5 of 20 becomes 20, not 20.5.
     */
    public static void applyNormalHeadEffects(Player player) {
        double newHealth = Math.min(player.getHealth() + 1.0, player.getMaxHealth());
        player.setHealth(newHealth);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.8f, 0.8f);
    }


    /**
     * Stacks larger than one are decremented in place. A single item is removed through the
     * inventory instead, which removes a matching item rather than this exact slot.
     */
    public static void consumeItem(Player player, ItemStack item) {
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().removeItem(item);
        }
    }


    /**
     * After this, both cooldown getters return 0 for the player until a setter runs again.
     */
    public static void cleanupPlayer(Player player) {
        normalHeadCooldowns.remove(player.getUniqueId());
        compassCooldowns.remove(player.getUniqueId());
    }
    public static void sendHeadReminder(Player player) {
        boolean hasGolden = false;
        boolean hasNormal = false;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            // The else-if keeps golden heads from also counting as normal heads.
            if (isGoldenHead(item)) hasGolden = true;
            else if (item.getType() == Material.PLAYER_HEAD) hasNormal = true;
        }
        // A golden head takes priority, so at most one action bar message is sent, and none when
        // the inventory holds no heads.
        if (hasGolden) {
            player.sendActionBar(Component.text("你背包里有金头，右键就能吃", NamedTextColor.GOLD));
        } else if (hasNormal) {
            player.sendActionBar(Component.text("你背包里有玩家头颅，右键吃掉回1血", NamedTextColor.YELLOW));
        }
    }
}
