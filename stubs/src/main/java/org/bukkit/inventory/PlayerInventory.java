// Stand-in for the Paper API: 36 slots, armour, off-hand and the held slot.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] storage = new ItemStack[36];
    private final ItemStack[] armour = new ItemStack[4]; // boots, leggings, chestplate, helmet
    private ItemStack offHand;
    private int heldSlot;

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < 36 && amount > 0; s++) {
                ItemStack slot = storage[s];
                if (slot != null && slot.isSimilar(item) && slot.getAmount() < max) {
                    int move = Math.min(amount, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + move);
                    amount -= move;
                }
            }
            for (int s = 0; s < 36 && amount > 0; s++) {
                if (storage[s] == null || storage[s].isEmpty()) {
                    storage[s] = item.clone();
                    storage[s].setAmount(Math.min(amount, max));
                    amount -= storage[s].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int s = 0; s < 36 && amount > 0; s++) {
                ItemStack slot = storage[s];
                if (slot != null && slot.isSimilar(items[i])) {
                    int take = Math.min(amount, slot.getAmount());
                    slot.setAmount(slot.getAmount() - take);
                    amount -= take;
                    if (slot.getAmount() <= 0) storage[s] = null;
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    public void clear() {
        java.util.Arrays.fill(storage, null);
        java.util.Arrays.fill(armour, null);
        offHand = null;
    }

    /** The 36 slots, then boots, leggings, chestplate, helmet, then the off-hand. */
    public ItemStack[] getContents() {
        ItemStack[] all = new ItemStack[41];
        System.arraycopy(storage, 0, all, 0, 36);
        System.arraycopy(armour, 0, all, 36, 4);
        all[40] = offHand;
        return all;
    }

    /**
     * Only slots 0 to 35 work here, while Bukkit maps 36 to 40 to armour and the off-hand; here
     * those indexes throw.
     */
    public ItemStack getItem(int slot) { return storage[slot]; }
    public int getHeldItemSlot() { return heldSlot; }
    /**
     * Unchecked here, whereas Bukkit rejects slots outside the hotbar, 0 to 8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack held = storage[heldSlot];
        if (held == null || held.getAmount() <= 0) return new ItemStack(Material.AIR, 0);
        return held;
    }

    public void setItemInMainHand(ItemStack item) { storage[heldSlot] = item; }
    /**
     * Can be null here, whereas Bukkit gives an air stack for an empty off-hand.
     */
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    public ItemStack getHelmet() { return armour[3]; }
    public void setBoots(ItemStack item) { armour[0] = item; }
    public void setLeggings(ItemStack item) { armour[1] = item; }
    public void setChestplate(ItemStack item) { armour[2] = item; }
    public void setHelmet(ItemStack item) { armour[3] = item; }

}
