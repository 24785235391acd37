// Stand-in for the Paper API: what plugin.yml says (name, version, main class, permission defaults).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginDescriptionFile(InputStream yml) {
        YamlConfiguration y = YamlConfiguration.loadConfiguration(yml);
        name = y.getString("name");
        version = y.getString("version");
        main = y.getString("main");
        if (name == null || main == null) throw new IllegalArgumentException("plugin.yml 缺少 name 或 main");
        ConfigurationSection perms = y.getConfigurationSection("permissions");
        if (perms != null) {
            perms.getKeys(false).forEach(p -> permissionDefaults.put(p, perms.getString(p + ".default", "op")));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }

    /** The permission's default from plugin.yml: true, false, op or not op (null when it names none). */
    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }
}
