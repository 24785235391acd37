// Stand-in for the Paper API: keyed values kept on a player or an item.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * The value is stored as given, without going through the type, and a null value is kept,
     * whereas Paper rejects a null value.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.type().isInstance(values.get(key)); }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object v = values.get(key);
        return type.type().isInstance(v) ? type.type().cast(v) : null;
    }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T def) {
        T v = get(key, type);
        return v != null ? v : def;
    }

    public void remove(NamespacedKey key) { values.remove(key); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }

    @Override
    public int hashCode() { return Objects.hash(values); }
}
