// Stand-in for the Paper API: an item's name, lore, enchantments, flags and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public static ItemMeta forType(Material type) {
        if (type == Material.PLAYER_HEAD || type == Material.PIGLIN_HEAD) return new SkullMeta();
        if (type == Material.COMPASS) return new CompassMeta();
        if (type == Material.FIREWORK_ROCKET) return new FireworkMeta();
        if (type.getMaxStackSize() == 1 && !type.name().endsWith("BUCKET")) return new Damageable();
        return new ItemMeta();
    }

    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    /**
     * The level restriction flag is ignored and any level is stored, whereas Paper refuses a level
     * outside the enchantment's range unless that flag is true.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(ench, level), level);
    }

    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** The fields that make two metas alike; subclasses add theirs. */
    protected List<Object> state() {
        return new ArrayList<>(List.of(Objects.toString(displayName), Objects.toString(lore), enchants, flags, pdc));
    }

    @Override
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && state().equals(((ItemMeta) o).state()); }

    @Override
    public int hashCode() { return state().hashCode(); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            c.pdc = pdc.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        String name = displayName == null ? "" : " \"" + PlainTextComponentSerializer.plainText().serialize(displayName) + "\"";
        return name + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
