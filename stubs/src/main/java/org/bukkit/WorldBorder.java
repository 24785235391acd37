// Stand-in for the Paper API: a world's border, which moves to a new size over server ticks.
package org.bukkit;

public class WorldBorder {
    private double centerX, centerZ, from = 59_999_968, to = 59_999_968, damageBuffer = 5;
    private long startTick, ticks;
    private int warningDistance = 5;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public Location getCenter() { return new Location(null, centerX, 0, centerZ); }

    public void setSize(double size) { setSize(size, 0); }

    public void setSize(double size, long seconds) {
        from = getSize(); to = size; startTick = Bukkit.getServer().getCurrentTick(); ticks = seconds * 20;
    }

    public double getSize() {
        long done = Bukkit.getServer().getCurrentTick() - startTick;
        return done >= ticks ? to : from + (to - from) * done / ticks;
    }

    public void setDamageBuffer(double blocks) { damageBuffer = blocks; }
    public double getDamageBuffer() { return damageBuffer; }
    public void setWarningDistance(int blocks) { warningDistance = blocks; }
    public int getWarningDistance() { return warningDistance; }
}
