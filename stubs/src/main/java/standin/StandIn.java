// Stand-in for the Paper server: starts it with a plug-in jar and drives it from console lines (the verbs below).
package standin;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.consumable.ConsumeEffect;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.DisplaySlot;

public class StandIn {
    private static final String VERBS = "verbs: /<command> | <player> /<command> | wait <seconds> | stop | join|quit|op|look|die|use|eat|pickup|explode <player>"
            + " | complete [<player>] /<partial> | give <player> <MATERIAL> [amount] | hold <player> <MATERIAL> | attack|shoot <a> <b> [damage]"
            + " | break|place <player> <x> <y> <z> | mob <player> <ENTITY_TYPE> | portal <player> <NORMAL|NETHER|THE_END> | chat <player> <text>"
            + " | block <world> <x> <y> <z>";
    private static final double REACH = 3;

    private final Server server;

    public StandIn(File runFolder) { server = new Server(runFolder); }

    public Server server() { return server; }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: java -jar paper-standin.jar <plugin.jar> [run folder]");
            System.exit(2);
        }
        StandIn standIn = new StandIn(new File(args.length > 1 ? args[1] : "run"));
        standIn.start(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, StandIn.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!standIn.line(line)) return;
        }
        standIn.line("stop");
    }

    /** Loads the plug-in from the class loader's plugin.yml, then enables it and runs its COMMANDS handlers. */
    public void start(ClassLoader loader) throws Exception {
        server.loadPlugin(loader);
        server.enablePlugins();
        server.print("Done: the stand-in server is ready. " + VERBS);
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean line(String line) {
        String[] w = line.trim().split(" +");
        try {
            if (line.isBlank()) return true;
            if (w[0].startsWith("/")) server.dispatch(server.getConsoleSender(), line.trim().substring(1));
            else if (w.length > 1 && w[1].startsWith("/") && !w[0].equals("complete")) command(player(w[0]), line.trim().substring(w[0].length()).trim().substring(1));
            else switch (w[0]) {
                case "stop" -> { server.stop(); return false; }
                case "wait" -> waitSeconds(Double.parseDouble(w[1]));
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "op" -> server.getOrCreatePlayer(w[1]).setOp(true);
                case "complete" -> complete(w.length > 1 && !w[1].startsWith("/") ? player(w[1]) : server.getConsoleSender(),
                        line.substring(line.indexOf('/') + 1));
                case "give" -> player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "hold" -> hold(player(w[1]), Material.valueOf(w[2]));
                case "look" -> look(player(w[1]));
                case "attack" -> attack(player(w[1]), player(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 5);
                case "shoot" -> shoot(player(w[1]), player(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 5);
                case "die" -> die(player(w[1]), null);
                case "break" -> breakBlock(player(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                case "place" -> place(player(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                case "use" -> use(player(w[1]));
                case "eat" -> eat(player(w[1]));
                case "pickup" -> pickup(player(w[1]));
                case "explode" -> explode(player(w[1]));
                case "mob" -> mob(player(w[1]), EntityType.valueOf(w[2]));
                case "portal" -> portal(player(w[1]), World.Environment.valueOf(w[2]));
                case "chat" -> chat(player(w[1]), line.trim().substring(line.trim().indexOf(w[1]) + w[1].length()).trim());
                case "block" -> block(server.getWorld(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                default -> server.print("Unknown verb: " + w[0] + ". " + VERBS);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("Bad line: " + line + " (" + e.getMessage() + ")");
        }
        return true;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name);
        return p;
    }

    private static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

    // ---- the host's verbs ----

    public void command(Player p, String command) {
        server.print(p.getName() + " issued server command: /" + command);
        server.dispatch(p, command);
    }

    public void waitSeconds(double seconds) {
        // Time moves only here, with ticks run back to back and no real delay, 20 per second and
        // rounded, so wait 0.06 runs one tick and wait 0.02 none.
        for (long i = Math.round(seconds * 20); i > 0; i--) server.tick();
    }

    public void complete(CommandSender sender, String partial) {
        server.print("suggestions: " + String.join(", ", server.complete(sender, partial)));
    }

    public void hold(Player p, Material type) {
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = p.getInventory().getItem(slot);
            if (item != null && item.getType() == type) {
                p.getInventory().setHeldItemSlot(slot);
                return;
            }
        }
        server.print(p.getName() + " has no " + type);
    }

    public void look(Player p) {
        Location l = p.getLocation();
        server.print(String.format("%s: %s, health %.1f/%.0f, food %d, level %d, %s%s", p.getName(), p.getGameMode(),
                p.getHealth(), p.getMaxHealth(), p.getFoodLevel(), p.getLevel(), l, p.isDead() ? ", dead" : ""));
        server.print("  effects: " + p.getActivePotionEffects().stream().map(PotionEffect::toString).collect(Collectors.joining(", ")));
        ItemStack[] all = p.getInventory().getContents();
        List<String> inv = new ArrayList<>();
        for (int i = 0; i < 36; i++) if (all[i] != null) inv.add("[" + i + "] " + all[i]);
        server.print("  inventory (held " + p.getInventory().getHeldItemSlot() + "): " + String.join(", ", inv));
        server.print("  armour: " + Arrays.stream(all, 36, 40).filter(i -> i != null).map(ItemStack::toString).collect(Collectors.joining(", "))
                + "; off-hand: " + (all[40] == null ? "" : all[40]));
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (side != null) {
            server.print("  sidebar: " + plain(side.displayName()) + " | "
                    + p.getScoreboard().sidebarLines().stream().map(StandIn::plain).collect(Collectors.joining(" | ")));
        }
        server.print("  tab: " + plain(p.getPlayerListHeader()).replace('\n', ' ') + " / " + plain(p.getPlayerListFooter()));
        for (BossBar bar : p.getActiveBossBars()) {
            server.print(String.format("  bossbar: %s (%s, %.2f)", plain(bar.name()), bar.color(), bar.progress()));
        }
    }

    // ---- the players' actions: each fires its event, then does what the game would ----

    private PluginManager events() { return server.getPluginManager(); }

    private List<Item> itemsNear(Player p) {
        return p.getWorld().getEntitiesByClass(Item.class).stream()
                .filter(i -> i.getLocation().distance(p.getLocation()) <= REACH).toList();
    }

    private void printDrops(World world, List<Entity> before) {
        String drops = world.getEntitiesByClass(Item.class).stream().filter(i -> !before.contains(i))
                .map(i -> i.getItemStack().toString()).collect(Collectors.joining(", "));
        server.print("dropped: " + (drops.isEmpty() ? "nothing" : drops));
    }

    public void attack(Player attacker, Player victim, double damage) { hit(attacker, attacker, victim, damage); }

    public void shoot(Player attacker, Player victim, double damage) { hit(new Projectile(EntityType.ARROW, attacker), attacker, victim, damage); }

    /**
     * Health drops by the raw damage: unlike the game, armour and effects reduce nothing and no
     * listener can change the amount, and a hit that would leave zero or less goes to die with the
     * attacker as killer.
     */
    private void hit(Entity damager, Player attacker, Player victim, double damage) {
        if (events().callEvent(new EntityDamageByEntityEvent(damager, victim, damage)).isCancelled()) {
            server.print(attacker.getName() + "'s attack on " + victim.getName() + " was cancelled");
        } else if (victim.getHealth() - damage <= 0) {
            die(victim, attacker);
        } else {
            victim.setHealth(victim.getHealth() - damage);
            server.print(victim.getName() + " was hurt by " + attacker.getName() + ": health " + victim.getHealth());
        }
    }

    public void die(Player victim, Player killer) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : victim.getInventory().getContents()) if (i != null && !i.isEmpty()) drops.add(i);
        victim.setKiller(killer);
        victim.setHealth(0);
        victim.setDead(true);
        PlayerDeathEvent e = events().callEvent(new PlayerDeathEvent(victim, drops, Component.text(victim.getName() + " died")));
        if (e.deathMessage() != null) server.broadcast(e.deathMessage());
        // The inventory is always cleared and the event's final drop list falls at the player's
        // location; keep-inventory and experience, which the game handles, play no part.
        victim.getInventory().clear();
        e.getDrops().forEach(i -> victim.getWorld().dropItemNaturally(victim.getLocation(), i));
    }

    public void breakBlock(Player p, int x, int y, int z) {
        Block block = p.getWorld().getBlockAt(x, y, z);
        Material type = block.getType();
        List<Entity> before = p.getWorld().getEntities();
        BlockBreakEvent e = events().callEvent(new BlockBreakEvent(block, p));
        if (e.isCancelled()) {
            server.print(p.getName() + " could not break " + type);
            return;
        }
        // One item of the block's own type drops, and only for solid blocks, instead of following
        // the game's loot tables and tool rules.
        if (e.isDropItems() && type.isSolid()) p.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        block.setType(Material.AIR);
        server.print(p.getName() + " broke " + type);
        printDrops(p.getWorld(), before);
    }

    public void place(Player p, int x, int y, int z) {
        ItemStack held = p.getInventory().getItemInMainHand();
        Block block = p.getWorld().getBlockAt(x, y, z);
        if (held.isEmpty() || events().callEvent(new BlockPlaceEvent(p)).isCancelled()) {
            server.print(p.getName() + " could not place " + held.getType());
            return;
        }
        // Overwrites whatever block is at the coordinates, with none of the game's checks of reach
        // or free space.
        block.setType(held.getType());
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
        server.print(p.getName() + " placed " + held.getType());
    }

    public void use(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        events().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held.isEmpty() ? null : held));
        if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
    }

    public void eat(Player p) {
        ItemStack held = p.getInventory().getItemInMainHand();
        if (held.isEmpty() || events().callEvent(new PlayerItemConsumeEvent(p, held)).isCancelled()) {
            server.print(p.getName() + " did not eat " + held.getType());
            return;
        }
        FoodProperties food = held.getData(DataComponentTypes.FOOD);
        if (food != null) {
            p.setFoodLevel(Math.min(20, p.getFoodLevel() + food.nutrition()));
            p.setSaturation(Math.min(p.getFoodLevel(), p.getSaturation() + food.saturation()));
        }
        Consumable consumable = held.getData(DataComponentTypes.CONSUMABLE);
        if (consumable != null) {
            for (ConsumeEffect effect : consumable.consumeEffects()) effect.effects().forEach(p::addPotionEffect);
        }
        // Eating is instant and leaves nothing behind, where the game takes the consume time and
        // can hand back a container such as a bowl.
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
        server.print(p.getName() + " ate " + held.getType());
    }

    public void pickup(Player p) {
        // Takes every item within three blocks in one go, ignoring the pickup delay the game
        // applies.
        for (Item item : itemsNear(p)) {
            if (events().callEvent(new EntityPickupItemEvent(p, item)).isCancelled()) {
                server.print(p.getName() + " could not pick up " + item.getItemStack());
                continue;
            }
            item.remove();
            p.getInventory().addItem(item.getItemStack()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));
            server.print(p.getName() + " picked up " + item.getItemStack());
        }
    }

    public void explode(Player p) {
        for (Item item : itemsNear(p)) {
            // Each nearby item gets a plain 20-point damage event; no blocks break and no living
            // entity is hurt, unlike a real explosion.
            boolean kept = events().callEvent(new EntityDamageEvent(item, 20)).isCancelled();
            if (!kept) item.remove();
            server.print(item.getItemStack() + (kept ? " survived the explosion" : " was destroyed"));
        }
    }

    public void mob(Player p, EntityType type) {
        Location at = p.getLocation();
        LivingEntity mob = type == EntityType.PIGLIN ? new Piglin(p.getWorld(), at)
                : type == EntityType.PIGLIN_BRUTE ? new PiglinBrute(p.getWorld(), at) : new LivingEntity(type, p.getWorld(), at);
        mob.setKiller(p);
        List<Entity> before = p.getWorld().getEntities();
        // The mob dies at once without damage events, and the drop list starts empty, so only
        // items that listeners add fall instead of its loot.
        EntityDeathEvent e = events().callEvent(new EntityDeathEvent(mob, new ArrayList<>()));
        e.getDrops().forEach(i -> p.getWorld().dropItemNaturally(at, i));
        server.print(p.getName() + " killed a " + type);
        printDrops(p.getWorld(), before);
    }

    public void portal(Player p, World.Environment env) {
        World target = server.getWorlds().stream().filter(w -> w.getEnvironment() == env && w != p.getWorld()).findFirst().orElse(null);
        if (target == null) {
            server.print("no loaded " + env + " world");
            return;
        }
        // The target is the spawn of the first other loaded world of that environment, not a
        // portal found or built near scaled coordinates as in the game.
        PlayerPortalEvent e = events().callEvent(new PlayerPortalEvent(p, target.getSpawnLocation()));
        if (e.isCancelled() || e.getTo() == null) {
            server.print(p.getName() + " stayed in " + p.getWorld().getName());
        } else {
            p.teleport(e.getTo());
            server.print(p.getName() + " went to " + p.getWorld().getName());
        }
    }

    public void chat(Player p, String text) {
        // Fired on the calling thread, though Paper normally fires this event off the main thread;
        // the message is rendered once, with the console as viewer.
        AsyncChatEvent e = events().callEvent(new AsyncChatEvent(p, Component.text(text)));
        if (!e.isCancelled()) {
            server.print("chat: " + plain(e.renderer().render(p, Component.text(p.getName()), e.message(), server.getConsoleSender())));
        }
    }

    public void block(World world, int x, int y, int z) {
        if (world == null) throw new IllegalArgumentException("no such world");
        server.print(world.getName() + " " + x + " " + y + " " + z + ": " + world.getType(x, y, z) + " (" + world.getBiome(x, y, z).getKey().getKey() + ")");
    }
}
