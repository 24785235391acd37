// Stand-in for the Paper API: the value types a persistent data container holds.
package org.bukkit.persistence;

/**
 * Has only three of Paper's data types, each with a single type parameter.
 */
public record PersistentDataType<T>(Class<T> type) {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);
}
