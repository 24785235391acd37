// Stand-in for the Paper API: how long an item takes to eat and the effects it then applies.
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.datacomponent.DataComponentBuilder;
import io.papermc.paper.datacomponent.item.consumable.ConsumeEffect;

import java.util.ArrayList;
import java.util.List;

public record Consumable(float consumeSeconds, List<ConsumeEffect> consumeEffects, boolean hasConsumeParticles) {
    public static Builder consumable() { return new Builder(); }

    /**
     * Sets only time, effects and particles; Paper's builder also sets animation and sound.
     */
    public static final class Builder implements DataComponentBuilder<Consumable> {
        private float consumeSeconds = 1.6f;
        private final List<ConsumeEffect> effects = new ArrayList<>();
        private boolean particles = true;

        public Builder consumeSeconds(float seconds) { this.consumeSeconds = seconds; return this; }
        public Builder addEffect(ConsumeEffect effect) { effects.add(effect); return this; }
        public Builder hasConsumeParticles(boolean particles) { this.particles = particles; return this; }

        @Override
        public Consumable build() { return new Consumable(consumeSeconds, List.copyOf(effects), particles); }
    }
}
