// Stand-in for the Paper API: a head's owner and profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.List;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;
    /**
     * Setting a profile leaves getOwningPlayer unchanged; Paper derives the owning player from the
     * profile.
     */
    private PlayerProfile profile;

    public OfflinePlayer getOwningPlayer() { return owner; }
    public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }

    @Override
    protected List<Object> state() {
        List<Object> s = super.state();
        s.add(owner == null ? "" : owner.getUniqueId());
        s.add(profile == null ? "" : profile.getId());
        return s;
    }

    @Override
    public String toString() { return super.toString() + (owner == null ? "" : " of " + owner.getName()); }
}
