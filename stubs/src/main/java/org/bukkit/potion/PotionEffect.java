// Stand-in for the Paper API: an effect with its duration in ticks (-1 lasts for ever) and amplifier.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }

    @Override
    public String toString() { return type + " " + (amplifier + 1) + (duration < 0 ? " ∞" : " " + duration / 20 + "s"); }
}
