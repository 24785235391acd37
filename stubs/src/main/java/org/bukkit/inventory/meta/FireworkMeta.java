// Stand-in for the Paper API: a rocket's bursts and flight power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    /**
     * Any power is stored here; Paper rejects a negative power with an IllegalArgumentException.
     */
    public void setPower(int power) { this.power = power; }

    @Override
    protected List<Object> state() { List<Object> s = super.state(); s.add(effects); s.add(power); return s; }

    @Override
    public FireworkMeta clone() {
        FireworkMeta c = (FireworkMeta) super.clone();
        c.effects = new ArrayList<>(effects);
        return c;
    }
}
