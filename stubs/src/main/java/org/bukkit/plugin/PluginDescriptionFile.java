// Stand-in for the Paper API: what plugin.yml says (name, version, main class, permission defaults).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginDescriptionFile(InputStream yml) {
        Map<?, ?> y = new Yaml().load(yml);
        name = String.valueOf(y.get("name"));
        version = String.valueOf(y.get("version"));
        main = String.valueOf(y.get("main"));
        // Throws IllegalArgumentException, where Bukkit's constructor throws
        // InvalidDescriptionException.
        if (y.get("name") == null || y.get("main") == null) throw new IllegalArgumentException("plugin.yml 缺少 name 或 main");
        if (y.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((perm, spec) -> permissionDefaults.put(String.valueOf(perm),
                    spec instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }

    /** The permission's default from plugin.yml: true, false, op or not op (null when it names none). */
    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }
}
