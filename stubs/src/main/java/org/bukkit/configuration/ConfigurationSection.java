// Stand-in for the Paper API: a section of YAML values read by dotted paths, falling back to defaults.
package org.bukkit.configuration;

import java.util.Map;

public class ConfigurationSection {
    protected Map<String, Object> values;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object node = values;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node != null || defaults == null ? node : defaults.get(path);
    }

    public boolean contains(String path) { return get(path) != null; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object node = get(path);
        if (!(node instanceof Map<?, ?>)) return null;
        return new ConfigurationSection((Map<String, Object>) node, defaults == null ? null : defaults.getConfigurationSection(path));
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        // A section value gives the default here; Bukkit's getString returns toString of any
        // non-null value.
        return v == null || v instanceof Map<?, ?> ? def : String.valueOf(v);
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
}
