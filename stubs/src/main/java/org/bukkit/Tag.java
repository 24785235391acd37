// Stand-in for the Paper API: a named group of materials.
package org.bukkit;

import java.util.function.Predicate;

public final class Tag<T> {
    public static final Tag<Material> LEAVES = new Tag<>(m -> m.name().endsWith("_LEAVES"));

    private final Predicate<T> members;

    private Tag(Predicate<T> members) { this.members = members; }

    public boolean isTagged(T item) { return members.test(item); }
}
