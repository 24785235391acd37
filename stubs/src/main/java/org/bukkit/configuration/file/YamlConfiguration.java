// Stand-in for the Paper API: YAML read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) { super(values); }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new YamlConfiguration(toStringKeys(new Yaml().load(in)));
        } catch (IOException | RuntimeException e) {
            // Read and parse errors are printed to standard output and give an empty config;
            // Bukkit logs them through its logger instead.
            System.out.println("无法读取 " + file + ": " + e.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        return new YamlConfiguration(toStringKeys(new Yaml().load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8))));
    }

    private static Map<String, Object> toStringKeys(Object node) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (node instanceof Map<?, ?> map) {
            map.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> ? toStringKeys(v) : v));
        }
        return out;
    }
}
