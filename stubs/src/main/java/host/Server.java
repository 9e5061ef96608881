// Stand-in for a game server with Finemoji (a game's server: a plain stand-in), reached through the
// channel's bytes. Filled in with the server issue; without --server the game's server has no Finemoji.
package host;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import net.minecraft.client.network.NetHandlerPlayClient;

import java.io.File;

final class Server {
    private final File dir;
    private final SimpleNetworkWrapper channel;

    Server(File dir, SimpleNetworkWrapper channel, NetHandlerPlayClient handler) {
        this.dir = dir;
        this.channel = channel;
    }

    void receive(byte[] bytes) {}
}
