// Stand-in for the Paper API: the meta of a tool, weapon or armour piece, with its damage.
package org.bukkit.inventory.meta;

import java.util.List;

public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }

    @Override
    protected List<Object> state() { List<Object> s = super.state(); s.add(damage); return s; }

    @Override
    public String toString() { return super.toString() + (damage > 0 ? " damage " + damage : ""); }
}
