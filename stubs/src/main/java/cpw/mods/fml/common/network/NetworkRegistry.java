// Stand-in for FML's NetworkRegistry (the Forge host): makes the named channels.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import java.util.HashMap;
import java.util.Map;

public enum NetworkRegistry {
    INSTANCE;

    private final Map<String, SimpleNetworkWrapper> channels = new HashMap<String, SimpleNetworkWrapper>();

    public SimpleNetworkWrapper newSimpleChannel(String name) {
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        // A repeated name replaces the earlier channel here, whereas FML throws instead.
        channels.put(name, channel);
        return channel;
    }

    /** Host side: the channel of that name, or null. */
    public SimpleNetworkWrapper channel(String name) { return channels.get(name); }
}
