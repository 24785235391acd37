// Stand-in for the Paper API: a stack of one material with its meta and data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentBuilder;
import io.papermc.paper.datacomponent.DataComponentType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;
    private Map<DataComponentType<?>, Object> data = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public static ItemStack of(Material type) { return new ItemStack(type); }

    public static ItemStack of(Material type, int amount) { return new ItemStack(type, amount); }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }

    public boolean hasItemMeta() { return meta != null; }

    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : ItemMeta.forType(type); }

    /**
     * Always returns true and keeps a copy of any meta, whereas Paper returns false when the meta
     * does not suit the material.
     */
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }

    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        ItemMeta m = getItemMeta();
        editor.accept(m);
        return setItemMeta(m);
    }

    public int getEnchantmentLevel(Enchantment ench) { return meta == null ? 0 : meta.getEnchantLevel(ench); }

    public <T> void setData(DataComponentType<T> type, T value) { data.put(type, value); }

    public <T> void setData(DataComponentType<T> type, DataComponentBuilder<T> builder) { data.put(type, builder.build()); }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType<T> type) { return (T) data.get(type); }

    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && Objects.equals(meta, o.meta) && data.equals(o.data);
    }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        c.data = new HashMap<>(data);
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && isSimilar(s) && amount == s.amount; }

    /**
     * Hashes only type and amount, unlike Paper, which also folds in the meta; stacks equal here
     * still hash alike.
     */
    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : meta.toString());
    }
}
