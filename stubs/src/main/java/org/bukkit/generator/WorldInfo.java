// Stand-in for the Paper API: what a populator is told of its world.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();

    long getSeed();
}
