// Stand-in for the Paper API: an online player with real state; what it receives is printed as "[name] ...".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final PersistentDataContainer pdc = new PersistentDataContainer();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, online;
    private int food = 20, level;
    private float saturation = 5, exp;
    private Scoreboard scoreboard;
    private Component listHeader = Component.empty(), listFooter = Component.empty();

    public Player(Server server, String name, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.name = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    private void print(String what) { server.print("[" + name + "] " + what); }

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    @Override
    public boolean hasPermission(String permission) {
        String def = server.getPermissionDefault(permission);
        return op ? !"false".equals(def) && !"not op".equals(def) : "true".equals(def) || "not op".equals(def);
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /**
     * There is no floor here, while Minecraft clamps the level at zero when levels are taken away.
     */
    public void giveExpLevels(int levels) { level += levels; }
    /**
     * Unchecked here, whereas Bukkit rejects values outside 0 to 1.
     */
    public void setExp(float exp) { this.exp = exp; }
    public PlayerInventory getInventory() { return inventory; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public Component getPlayerListHeader() { return listHeader; }
    public Component getPlayerListFooter() { return listFooter; }
    public Set<BossBar> getActiveBossBars() { return Set.copyOf(bossBars); }
    /**
     * Does nothing here; in Paper the swing animation is shown to nearby players.
     */
    public void swingMainHand() {}

    /**
     * Always succeeds and fires no teleport event, whereas Bukkit fires a PlayerTeleportEvent that
     * listeners can cancel.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }

    public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    // ---- effects: durations run down with the server's ticks ----

    public boolean addPotionEffect(PotionEffect effect) {
        if (effect.getType() == PotionEffectType.INSTANT_HEALTH) {
            setHealth(Math.min(getMaxHealth(), getHealth() + (4 << effect.getAmplifier())));
        } else {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void tickEffects() {
        effects.replaceAll((t, e) -> e.duration() < 0 ? e
                : new PotionEffect(t, e.duration() - 1, e.amplifier(), e.ambient(), e.particles()));
        effects.values().removeIf(e -> e.duration() == 0);
    }

    // ---- death and respawn ----

    public void setDead(boolean dead) { this.dead = dead; }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void respawn() {
            if (!dead) return;
            dead = false;
            setHealth(getMaxHealth());
            setFoodLevel(20);
            PlayerRespawnEvent e = new PlayerRespawnEvent(Player.this, Bukkit.getWorlds().get(0).getSpawnLocation());
            teleport(server.getPluginManager().callEvent(e).getRespawnLocation());
            print("respawned");
        }
    }

    // ---- what the player receives ----

    @Override
    public void sendMessage(Component message) { print(plain(message)); }

    @Override
    public void sendActionBar(Component message) { print("actionbar: " + plain(message)); }

    @Override
    public void showTitle(Title title) {
        String sub = plain(title.subtitle());
        print("title: " + plain(title.title()) + (sub.isEmpty() ? "" : " / " + sub));
    }

    @Override
    public void showBossBar(BossBar bar) { bossBars.add(bar); }

    @Override
    public void hideBossBar(BossBar bar) { bossBars.remove(bar); }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) { listHeader = header; listFooter = footer; }

    /**
     * The location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound: " + sound); }
}
