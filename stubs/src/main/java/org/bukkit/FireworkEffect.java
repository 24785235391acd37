// Stand-in for the Paper API: a firework burst (type, colours, fades).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, List<Color> fades) {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();

        public Builder with(Type type) { this.type = type; return this; }
        public Builder withColor(Color color) { colors.add(color); return this; }
        public Builder withFade(Color color) { fades.add(color); return this; }
        /**
         * Builds even with no colours, whereas Bukkit refuses a firework effect without any
         * colour.
         */
        public FireworkEffect build() { return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fades)); }
    }
}
