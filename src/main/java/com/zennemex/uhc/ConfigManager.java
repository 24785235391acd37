/*
 * Reads the plugin's YAML configuration into public fields that other classes read directly.
 * reload rereads the file and refills every field section by section; the constructor calls it, so
 * fields are populated as soon as an instance exists. Missing sections or keys fall back to
 * defaults through the null-tolerant helpers get, getInt and safeSound, while the border,
 * golden-head and kit groups switch to explicit default blocks when their whole section is absent.
 */
package com.zennemex.uhc;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ZenneMexPlugin plugin;
    /**
     * Kept between reload and loadKits, which reads the kits section from it; replaced on every
     * reload.
     */
    private FileConfiguration config;

    public String gameMode;
    public String language;
    public String brandingDisplayName;
    public String brandingScoreboardTitle;
    public String brandingWelcomeMessage;
    public String brandingWaitingMessage;

    public int minPlayers;
    public int maxPlayers;
    public int startCountdown;
    public int startFinalCountdown;
    public int gameDuration;
    public int gracePeriod;
    public int endDelay;

    public String worldOverworld;
    public String worldNether;
    public String worldEnd;
    public String teleportWorld;
    public long worldSeed;
    public int teleportX, teleportY, teleportZ;
    public boolean worldResetEnabled;
    public boolean worldResetRandomSeed;
    public boolean naturalRegen;
    public boolean weatherCycle;

    public double borderInitialSize;
    public double borderFinalSize;
    public double borderDamageBuffer;
    public int borderShrinkDuration;
    public int borderWarningDistance;

    public int spreadMin, spreadMax;

    // Golden head
    public boolean goldenHeadEnabled;
    public double ghConsumeSeconds;
    public int ghCooldown;
    public int ghSpeedLevel;
    public int ghSpeedTicks;
    public int ghRegenLevel;
    public int ghRegenTicks;
    public int ghAbsorptionLevel;
    public int ghAbsorptionTicks;

    // Kill rewards
    public int killRewardHeads;
    public int killRewardApples;
    public int killRewardXp;

    // Tracking compass
    public boolean trackingCompassEnabled;
    /**
     * Refresh period in seconds; CompassManager multiplies it by 20 for ticks and schedules
     * nothing at all when it is zero or negative.
     */
    public int trackingCompassInterval;
    public int trackingCompassCooldown;

    // Terrain
    public boolean terrainFillOceans;
    public boolean terrainFillBeaches;
    public int terrainSurfaceHeight;

    // Sounds
    public Sound soundGameStart;
    public Sound soundCountdownTick;
    public Sound soundFinalBattle;
    public Sound soundPlayerKill;
    public Sound soundVictory;
    public Sound soundGoldenHeadUse;

    // Starter kits
    public int kitT1Weight;
    public int kitT1ProtMin, kitT1ProtMax;
    public int kitT1SharpMin, kitT1SharpMax;
    public int kitT1DiaMin, kitT1DiaMax;
    public int kitT1GapMin, kitT1GapMax;

    public int kitT2Weight;
    public int kitT2Prot, kitT2Sharp;
    public int kitT2DiaMin, kitT2DiaMax;
    public int kitT2GapMin, kitT2GapMax;

    public int kitT3Weight;
    public int kitT3ProtMin, kitT3ProtMax;
    public int kitT3SharpMin, kitT3SharpMax;
    public int kitT3DiaMin, kitT3DiaMax;
    public int kitT3GapMin, kitT3GapMax;

    /**
     * Iron ranges come from the same t1/t2/t3 sections as the other kit values, only loaded after
     * them.
     */
    public int kitT1IronMin, kitT1IronMax;
    public int kitT2IronMin, kitT2IronMax;
    public int kitT3IronMin, kitT3IronMax;

    public ConfigManager(ZenneMexPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // reloadConfig must come first: getConfig returns the cached configuration, so without it
        // edits to the file on disk would not be seen.
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        this.language = config.getString("language", "zh_CN");
        this.gameMode = config.getString("game-mode", "overworld");

        // Branding
        var br = config.getConfigurationSection("branding");
        this.brandingDisplayName = get(br, "display-name", "ZENNEMEX");
        this.brandingScoreboardTitle = get(br, "scoreboard-title", "ZENNEMEX");
        this.brandingWelcomeMessage = get(br, "welcome-message", "欢迎来到 ZENNEMEX!");
        this.brandingWaitingMessage = get(br, "waiting-message", "游戏将在至少 %min% 名玩家加入后开始");

        // Game
        var gm = config.getConfigurationSection("game");
        // A missing game section makes every getInt call here return its listed default.
        this.minPlayers = getInt(gm, "min-players", 2);
        this.maxPlayers = getInt(gm, "max-players", 16);
        this.startCountdown = getInt(gm, "start-countdown", 60);
        this.startFinalCountdown = getInt(gm, "start-final-countdown", 10);
        this.gameDuration = getInt(gm, "game-duration", 20);
        this.gracePeriod = getInt(gm, "grace-period", 30);
        this.endDelay = getInt(gm, "end-delay", 15);

        // World
        this.worldOverworld = config.getString("world.overworld", "mhworld");
        this.worldNether = config.getString("world.netherworld", "mhworld_nether");
        this.worldEnd = config.getString("world.endworld", "mhworld_the_end");
        this.worldSeed = config.getLong("world.seed", 0);

        this.teleportWorld = config.getString("teleport.world", "world");
        this.teleportX = config.getInt("teleport.x", 0);
        this.teleportY = config.getInt("teleport.y", 64);
        this.teleportZ = config.getInt("teleport.z", 0);

        var wr = config.getConfigurationSection("world-reset");
        // Two default layers apply here: with the section present but the key missing the flag is
        // true, with the whole section missing it is false because of the short-circuit.
        this.worldResetEnabled = wr != null && wr.getBoolean("resetworld", true);
        this.worldResetRandomSeed = wr != null && wr.getBoolean("resetseed", true);

        var gs = config.getConfigurationSection("game-settings");
        this.naturalRegen = gs != null && gs.getBoolean("natural-regeneration", false);
        this.weatherCycle = gs != null && gs.getBoolean("weather-cycle", false);

        var bd = config.getConfigurationSection("border");
        // The else branch repeats the same numbers as the getDouble/getInt defaults, so both must
        // be changed together.
        if (bd != null) {
            this.borderInitialSize = bd.getDouble("initial-size", 600);
            this.borderFinalSize = bd.getDouble("final-size", 32);
            this.borderShrinkDuration = bd.getInt("shrink-duration", 1200);
            this.borderDamageBuffer = bd.getDouble("damage-buffer", 5);
            this.borderWarningDistance = bd.getInt("warning-distance", 15);
        } else {
            this.borderInitialSize = 600; this.borderFinalSize = 32; this.borderShrinkDuration = 1200;
            this.borderDamageBuffer = 5; this.borderWarningDistance = 15;
        }

        var sp = config.getConfigurationSection("spread");
        this.spreadMin = getInt(sp, "min", 50);
        this.spreadMax = getInt(sp, "max", 200);

        // Golden head
        var gh = config.getConfigurationSection("golden-head");
        // The opposite pattern from world-reset: a missing section leaves golden heads enabled,
        // and only an explicit enabled: false turns them off.
        this.goldenHeadEnabled = gh == null || gh.getBoolean("enabled", true);
        if (gh != null) {
            this.ghConsumeSeconds = gh.getDouble("consume-seconds", 0.0);
            this.ghCooldown = gh.getInt("cooldown", 10);
            this.ghSpeedLevel = gh.getInt("speed-level", -1);
            this.ghSpeedTicks = gh.getInt("speed-ticks", 0);
            this.ghRegenLevel = gh.getInt("regeneration-level", 2);
            this.ghRegenTicks = gh.getInt("regeneration-ticks", 100);
            this.ghAbsorptionLevel = gh.getInt("absorption-level", 0);
            this.ghAbsorptionTicks = gh.getInt("absorption-ticks", 2400);
        } else {
            // setGhDefaults holds the same values as the inline defaults above; keep the two in
            // step.
            setGhDefaults();
        }

        // Kill rewards
        var kr = config.getConfigurationSection("kill-rewards");
        this.killRewardHeads = getInt(kr, "golden-heads", 1);
        this.killRewardApples = getInt(kr, "golden-apples", 2);
        this.killRewardXp = getInt(kr, "xp-levels", 5);

        // Tracking compass
        var tc = config.getConfigurationSection("tracking-compass");
        // Same enabled-unless-disabled rule as the golden head.
        this.trackingCompassEnabled = tc == null || tc.getBoolean("enabled", true);
        this.trackingCompassInterval = getInt(tc, "update-interval", 5);
        this.trackingCompassCooldown = getInt(tc, "cooldown", 3);

        // Terrain
        var tr = config.getConfigurationSection("terrain");
        // Ocean filling defaults to on and beach filling to off whether the section or only the
        // key is missing; surface height falls back to 0 in both cases.
        this.terrainFillOceans = tr == null || tr.getBoolean("fill-oceans", true);
        this.terrainFillBeaches = tr != null && tr.getBoolean("fill-beaches", false);
        this.terrainSurfaceHeight = tr != null ? tr.getInt("surface-height", 0) : 0;

        // Sounds
        var snd = config.getConfigurationSection("sounds");
        // Each sound name is looked up case-insensitively through safeSound; a missing section, a
        // missing key or an unknown name all yield the listed default.
        this.soundGameStart = safeSound(snd, "game-start", Sound.ENTITY_ENDER_DRAGON_GROWL);
        this.soundCountdownTick = safeSound(snd, "countdown-tick", Sound.BLOCK_NOTE_BLOCK_HAT);
        this.soundFinalBattle = safeSound(snd, "final-battle", Sound.ENTITY_ENDER_DRAGON_GROWL);
        this.soundPlayerKill = safeSound(snd, "player-kill", Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
        this.soundVictory = safeSound(snd, "victory", Sound.ENTITY_ENDER_DRAGON_DEATH);
        this.soundGoldenHeadUse = safeSound(snd, "golden-head-use", Sound.ENTITY_PLAYER_BURP);

        // Kits
        loadKits();
    }

    private void loadKits() {
        var kits = config.getConfigurationSection("kits");
        // Only a missing kits section triggers setKitDefaults; if kits exists but a tier such as
        // t2 is missing, getInt returns the per-key defaults below, which match setKitDefaults.
        if (kits == null) { setKitDefaults(); return; }

        var t1 = kits.getConfigurationSection("t1");
        var t2 = kits.getConfigurationSection("t2");
        var t3 = kits.getConfigurationSection("t3");

        this.kitT1Weight = getInt(t1, "weight", 3);
        this.kitT1ProtMin = getInt(t1, "protection-min", 2);
        this.kitT1ProtMax = getInt(t1, "protection-max", 3);
        this.kitT1SharpMin = getInt(t1, "sharpness-min", 3);
        this.kitT1SharpMax = getInt(t1, "sharpness-max", 4);
        this.kitT1DiaMin = getInt(t1, "diamonds-min", 12);
        this.kitT1DiaMax = getInt(t1, "diamonds-max", 24);
        this.kitT1GapMin = getInt(t1, "gapples-min", 8);
        this.kitT1GapMax = getInt(t1, "gapples-max", 16);

        this.kitT2Weight = getInt(t2, "weight", 8);
        this.kitT2Prot = getInt(t2, "protection", 2);
        this.kitT2Sharp = getInt(t2, "sharpness", 3);
        this.kitT2DiaMin = getInt(t2, "diamonds-min", 8);
        this.kitT2DiaMax = getInt(t2, "diamonds-max", 15);
        this.kitT2GapMin = getInt(t2, "gapples-min", 5);
        this.kitT2GapMax = getInt(t2, "gapples-max", 10);

        this.kitT3Weight = getInt(t3, "weight", 4);
        this.kitT3ProtMin = getInt(t3, "protection-min", 1);
        this.kitT3ProtMax = getInt(t3, "protection-max", 2);
        this.kitT3SharpMin = getInt(t3, "sharpness-min", 2);
        this.kitT3SharpMax = getInt(t3, "sharpness-max", 3);
        this.kitT3DiaMin = getInt(t3, "diamonds-min", 8);
        this.kitT3DiaMax = getInt(t3, "diamonds-max", 16);
        this.kitT3GapMin = getInt(t3, "gapples-min", 4);
        this.kitT3GapMax = getInt(t3, "gapples-max", 8);

        this.kitT1IronMin = getInt(t1, "iron-min", 32);
        this.kitT1IronMax = getInt(t1, "iron-max", 64);
        this.kitT2IronMin = getInt(t2, "iron-min", 24);
        this.kitT2IronMax = getInt(t2, "iron-max", 48);
        this.kitT3IronMin = getInt(t3, "iron-min", 16);
        this.kitT3IronMax = getInt(t3, "iron-max", 32);
    }

    /**
     * Mirrors the inline golden-head defaults in reload and is used only when the golden-head
     * section is absent.
     */
    private void setGhDefaults() {
        this.ghConsumeSeconds = 0.0; this.ghCooldown = 10;
        this.ghSpeedLevel = -1; this.ghSpeedTicks = 0;
        this.ghRegenLevel = 2; this.ghRegenTicks = 100;
        this.ghAbsorptionLevel = 0; this.ghAbsorptionTicks = 2400;
    }

    /**
     * Same numbers as the per-key defaults in loadKits; used only when the kits section is missing
     * entirely.
     */
    private void setKitDefaults() {
        this.kitT1Weight = 3; this.kitT1ProtMin = 2; this.kitT1ProtMax = 3;
        this.kitT1SharpMin = 3; this.kitT1SharpMax = 4;
        this.kitT1DiaMin = 12; this.kitT1DiaMax = 24;
        this.kitT1GapMin = 8; this.kitT1GapMax = 16;
        this.kitT2Weight = 8; this.kitT2Prot = 2; this.kitT2Sharp = 3;
        this.kitT2DiaMin = 8; this.kitT2DiaMax = 15;
        this.kitT2GapMin = 5; this.kitT2GapMax = 10;
        this.kitT3Weight = 4; this.kitT3ProtMin = 1; this.kitT3ProtMax = 2;
        this.kitT3SharpMin = 2; this.kitT3SharpMax = 3;
        this.kitT3DiaMin = 8; this.kitT3DiaMax = 16;
        this.kitT3GapMin = 4; this.kitT3GapMax = 8;
        this.kitT1IronMin = 32; this.kitT1IronMax = 64;
        this.kitT2IronMin = 24; this.kitT2IronMax = 48;
        this.kitT3IronMin = 16; this.kitT3IronMax = 32;
    }

    /**
     * Returns def both when the section is null and, through getString's own default, when the key
     * is absent.
     */
    private String get(ConfigurationSection s, String key, String def) {
        return s != null ? s.getString(key, def) : def;
    }

    /**
     * Same null-section fallback for integers.
     */
    private int getInt(ConfigurationSection s, String key, int def) {
        return s != null ? s.getInt(key, def) : def;
    }

    /**
     * Uppercasing lets a value like entity_player_burp match ENTITY_PLAYER_BURP; Sound.valueOf
     * throws IllegalArgumentException for unknown names, which is caught so a typo falls back to
     * def instead of aborting reload.
     */
    private Sound safeSound(ConfigurationSection s, String key, Sound def) {
        if (s == null) return def;
        String name = s.getString(key);
        if (name == null) return def;
        try { return Sound.valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return def; }
    }
}
