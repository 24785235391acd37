// Stand-in for the Paper API: a compass pointing at a lodestone position.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Location;

public class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean tracked = true;

    public Location getLodestone() { return lodestone == null ? null : lodestone.clone(); }
    public void setLodestone(Location location) { this.lodestone = location == null ? null : location.clone(); }
    public void setLodestoneTracked(boolean tracked) { this.tracked = tracked; }

    @Override
    protected List<Object> state() { List<Object> s = super.state(); s.add(String.valueOf(lodestone)); s.add(tracked); return s; }
}
