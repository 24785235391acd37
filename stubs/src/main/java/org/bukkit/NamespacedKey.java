// Stand-in for the Paper API: a namespace:key pair.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) { this(plugin.getName().toLowerCase(), key); }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
