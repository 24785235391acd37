// Stand-in for the Paper API: an RGB colour.
package org.bukkit;

public record Color(int rgb) {
    public static final Color WHITE = new Color(0xFFFFFF);

    public static Color fromRGB(int red, int green, int blue) { return new Color(red << 16 | green << 8 | blue); }
}
