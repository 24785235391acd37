// Stand-in for the Paper API: the cooldown after using an item, shared by its group.
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.datacomponent.DataComponentBuilder;

import org.bukkit.NamespacedKey;

public record UseCooldown(float seconds, NamespacedKey cooldownGroup) {
    public static Builder useCooldown(float seconds) { return new Builder(seconds); }

    public static final class Builder implements DataComponentBuilder<UseCooldown> {
        private final float seconds;
        private NamespacedKey group;

        private Builder(float seconds) { this.seconds = seconds; }

        public Builder cooldownGroup(NamespacedKey group) { this.group = group; return this; }

        @Override
        public UseCooldown build() { return new UseCooldown(seconds, group); }
    }
}
