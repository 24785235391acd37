/*
 * Adds UHC gameplay tweaks as a Bukkit listener: bonus apples from leaves, rare piglin heads,
 * extra drops from player kills, auto-smelting for marked tools, and nether-mode gold rewards with
 * portal limits. The only instance state is netherMode, fixed from config at construction, plus
 * the rng used for fortune rolls. Two namespaced keys hold the persistent data: SMELT_KEY marks an
 * item's PDC and NETHER_GOLD_KEY stores a running counter on each player's PDC. Other code calls
 * the static applySmeltEnchant to mark a tool, and onOreBreak later recognises that tool through
 * hasSmeltEnchant.
 */
package com.zennemex.uhc;

import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;

public class GameMechanics implements Listener {

    /**
     * Used only for the fortune bonus roll; every other chance in this class uses Math.random.
     */
    private final Random rng = new Random();
    /**
     * True only when the configured gameMode equals "nether", ignoring case; any other value,
     * including null, gives overworld mode.
     */
    private final boolean netherMode;
    /**
     * Only the presence of a BYTE under this key is checked, so the stored value 1 is never read
     * back.
     */
    private static final NamespacedKey SMELT_KEY = new NamespacedKey("zennemex", "smelt");
    /**
     * Per-player INTEGER counter on the player's own PDC, counting nether gold ores mined since
     * the last reward.
     */
    private static final NamespacedKey NETHER_GOLD_KEY = new NamespacedKey("zennemex", "nether_gold_mined");

    public GameMechanics(ConfigManager cfg) {
        this.netherMode = "nether".equalsIgnoreCase(cfg.gameMode);
    }

    // ========== 树叶掉苹果 ==========
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onLeafBreak(BlockBreakEvent e) {
        // Tag.LEAVES covers every leaf block type, so all tree species qualify.
        if (!Tag.LEAVES.isTagged(e.getBlock().getType())) return;
        // Math.random is in [0,1), so about 6% of breaks pass; MONITOR with ignoreCancelled means
        // only breaks that really happen count.
        if (Math.random() > 0.06) return;
        e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), new ItemStack(Material.APPLE));
    }

    // ========== 猪灵有 1% 率掉头 ==========
    @EventHandler
    public void onPiglinDeath(EntityDeathEvent e) {
        // Both regular piglins and brutes qualify, and there is no killer check, so environmental
        // deaths can also drop the head.
        if (!(e.getEntity() instanceof Piglin) && !(e.getEntity() instanceof PiglinBrute)) return;
        // Roughly a 1% chance per death.
        if (Math.random() > 0.01) return;
        e.getDrops().add(new ItemStack(Material.PIGLIN_HEAD));
    }

    // ========== 生物掉落食物和末影珍珠 ==========
    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        Player killer = entity.getKiller();
        // Bonus drops are given only for player kills; mobs dying to lava, fall damage and similar
        // causes get vanilla loot only.
        if (killer == null) return;

        EntityType type = entity.getType();
        List<ItemStack> drops = e.getDrops();

        // These drops are added on top of vanilla loot; a killed cow has a 50% chance of cooked
        // beef beside its raw beef, and unlisted types add nothing.
        switch (type) {
            case ENDERMAN -> {
                if (Math.random() < 0.40) {
                    drops.add(new ItemStack(Material.ENDER_PEARL, 1));
                }
            }
            case BLAZE -> {
                if (Math.random() < 0.40) {
                    drops.add(new ItemStack(Material.BLAZE_ROD, 1));
                }
            }
            case GHAST -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.GHAST_TEAR, 1));
                }
            }
            case COW -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.COOKED_BEEF, 1));
                }
            }
            case PIG -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.COOKED_PORKCHOP, 1));
                }
            }
            case SHEEP -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.COOKED_MUTTON, 1));
                }
            }
            case CHICKEN -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.COOKED_CHICKEN, 1));
                }
            }
            case RABBIT -> {
                if (Math.random() < 0.50) {
                    drops.add(new ItemStack(Material.COOKED_RABBIT, 1));
                }
            }
        }
    }

    // ========== 速熔附魔 ==========
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onOreBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!hasSmeltEnchant(tool)) return;

        Block block = e.getBlock();
        Material type = block.getType();
        // Returns 0 when the tool has no Fortune, so the count stays 1 below.
        int fortune = tool.getEnchantmentLevel(Enchantment.FORTUNE);

        Material result = null;
        // Only these blocks are smelted; any other block returns early and keeps its vanilla
        // drops.
        switch (type) {
            case IRON_ORE, DEEPSLATE_IRON_ORE -> result = Material.IRON_INGOT;
            case GOLD_ORE, DEEPSLATE_GOLD_ORE -> result = Material.GOLD_INGOT;
            case COPPER_ORE, DEEPSLATE_COPPER_ORE -> result = Material.COPPER_INGOT;
            case ANCIENT_DEBRIS -> result = Material.NETHERITE_SCRAP;
            case SAND -> result = Material.GLASS;
            default -> {}
        }
        if (result == null) return;

        // Suppresses the vanilla item drops so the raw ore or sand does not drop as well as the
        // smelted result.
        e.setDropItems(false);

        int count = 1;
        // Fortune gives 1 to fortune+1 items uniformly: Fortune III rolls nextInt(4) = 0..3, so
        // 1–4 ingots. Ancient debris always yields one scrap, while sand still gets the
        // multiplier.
        if (fortune > 0 && !type.toString().contains("DEBRIS")) {
            count = 1 + rng.nextInt(fortune + 1);
        }

        for (int i = 0; i < count; i++) {
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(result));
        }

        // Adds exactly one point of damage per smelted block, whatever other enchantments are on
        // the tool.
        if (tool.getItemMeta() instanceof Damageable dmg) {
            dmg.setDamage(dmg.getDamage() + 1);
            tool.setItemMeta(dmg);
        }
    }

    /**
     * Returns false for null or meta-less stacks, which covers an empty hand.
     */
    private boolean hasSmeltEnchant(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        var pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(SMELT_KEY, PersistentDataType.BYTE);
    }

    /**
     * editMeta writes the changed meta back onto the stack, so callers must pass a non-null item
     * they keep.
     */
    public static void applySmeltEnchant(ItemStack item) {
        item.editMeta(meta -> {
            var pdc = meta.getPersistentDataContainer();
            pdc.set(SMELT_KEY, PersistentDataType.BYTE, (byte) 1);
        });
    }

    // ========== 下界模式 ==========
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onNetherGoldMine(BlockBreakEvent e) {
        // The gold counter runs only in nether mode.
        if (!netherMode) return;
        if (e.getBlock().getType() != Material.NETHER_GOLD_ORE) return;

        Player p = e.getPlayer();
        // A missing key reads as 0, so the first ore mined makes mined equal 1.
        int mined = p.getPersistentDataContainer().getOrDefault(NETHER_GOLD_KEY, PersistentDataType.INTEGER, 0) + 1;

        // Every third ore resets the counter and grants an apple, so the stored values go 1, 2,
        // then back to 0. Leftovers returned by addItem drop at the player's feet when the
        // inventory is full.
        if (mined >= 3) {
            p.getPersistentDataContainer().set(NETHER_GOLD_KEY, PersistentDataType.INTEGER, 0);
            p.getInventory().addItem(ItemStack.of(Material.GOLDEN_APPLE)).values()
                    .forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));
            p.sendMessage(Component.text("挖掘3个下界金矿，获得1个金苹果！", NamedTextColor.GOLD));
        } else {
            p.getPersistentDataContainer().set(NETHER_GOLD_KEY, PersistentDataType.INTEGER, mined);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortalTravel(PlayerPortalEvent e) {
        // getTo may be null; toEnv is then null and neither branch below cancels.
        World.Environment toEnv = e.getTo() != null && e.getTo().getWorld() != null
                ? e.getTo().getWorld().getEnvironment() : null;

        // Nether mode blocks travel into the overworld and overworld mode blocks travel into the
        // nether; End travel is never blocked here.
        if (netherMode && toEnv == World.Environment.NORMAL) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(Component.text("下界模式禁止去主世界", NamedTextColor.RED));
        } else if (!netherMode && toEnv == World.Environment.NETHER) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(Component.text("主世界模式禁止去下界", NamedTextColor.RED));
        }
    }
}
