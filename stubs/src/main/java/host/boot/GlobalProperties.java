// The host's part (launcher): Mixin's global properties, kept in a map.
package host.boot;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each property in a map under its key's name, so keys resolved separately for one name
 * share a value.
 */
public class GlobalProperties implements IGlobalPropertyService {
    private final Map<String, Object> values = new HashMap<String, Object>();

    private static final class Key implements IPropertyKey {
        final String name;

        Key(String name) { this.name = name; }
    }

    @Override
    public IPropertyKey resolveKey(String name) { return new Key(name); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name); }

    @Override
    public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name, value); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T fallback) {
        Object value = values.get(((Key) key).name);
        return value == null ? fallback : (T) value;
    }

    @Override
    public String getPropertyString(IPropertyKey key, String fallback) {
        Object value = values.get(((Key) key).name);
        return value == null ? fallback : value.toString();
    }
}
