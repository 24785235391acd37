// Stand-in for the Paper API: a world's border, which moves to a new size over server ticks.
package org.bukkit;

public class WorldBorder {
    private double centerX, centerZ, from = 59_999_968, to = 59_999_968, damageBuffer = 5;
    private long startTick, ticks;
    private int warningDistance = 5;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }

    public void setSize(double size) { setSize(size, 0); }

    public void setSize(double size, long seconds) {
        from = getSize(); to = size; startTick = Bukkit.getServer().getCurrentTick(); ticks = seconds * 20;
    }

    public double getSize() {
        long done = Bukkit.getServer().getCurrentTick() - startTick;
        return done >= ticks ? to : from + (to - from) * done / ticks;
    }

    public void setDamageBuffer(double blocks) { damageBuffer = blocks; }
    public void setWarningDistance(int blocks) { warningDistance = blocks; }
}
