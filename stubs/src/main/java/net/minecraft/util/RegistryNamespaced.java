// Stand-in for Minecraft's RegistryNamespaced (the game): objects by "ns:name" (a bare name is in
// "minecraft"), and the name of an object.
package net.minecraft.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<String, Object> byName = new LinkedHashMap<String, Object>();

    /** Host side: registers an object under its name. */
    public void register(String name, Object value) { byName.put(qualify(name), value); }

    /** getObject */
    public Object func_82594_a(String name) { return byName.get(qualify(name)); }

    /** getNameForObject */
    public String func_148750_c(Object value) {
        for (Map.Entry<String, Object> entry : byName.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    private static String qualify(String name) { return name.indexOf(':') < 0 ? "minecraft:" + name : name; }
}
