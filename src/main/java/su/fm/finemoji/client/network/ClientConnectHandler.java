/*
 * Keeps the client's handshake state and the nonce of the last ClientHello in static fields that
 * PlayerLoginHandler reads and writes. Connecting does nothing here, because the hello is sent
 * later from the player-join handler. Disconnecting resets the state, nonce, capability data and
 * join flag at once, and queues the clearing of server content to run on the client thread.
 */
package su.fm.finemoji.client.network;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;

import su.fm.finemoji.client.server.ServerContent;
import su.fm.finemoji.network.capability.CapabilityState;

@SideOnly(Side.CLIENT)
public class ClientConnectHandler {
    /**
     * Volatile, so a write on one thread is seen by reads on another; 0 is the value after a
     * disconnect.
     */
    private static volatile long lastSentNonce = 0;
    public static volatile HandshakeState handshakeState = HandshakeState.DISCONNECTED;

    public static long getLastSentNonce() {
        return lastSentNonce;
    }

    public static void setLastSentNonce(long nonce) {
        lastSentNonce = nonce;
    }

    public static void setHandshakeState(HandshakeState state) {
        handshakeState = state;
    }

    public static HandshakeState getHandshakeState() {
        return handshakeState;
    }

    /**
     * Left empty because no player entity exists yet at this point.
     */
    @SubscribeEvent
    public void onClientConnected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
        // PlayerLoginHandler sends ClientHello once the player entity exists.
    }

    @SubscribeEvent
    public void onClientDisconnected(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        setHandshakeState(HandshakeState.DISCONNECTED);
        lastSentNonce = 0;
        CapabilityState.clear();
        // Without this reset, the next server's first join would hit the early return and never
        // send a ClientHello.
        PlayerLoginHandler.resetPlayerJoinedFlag();
        // Server-provided content is dropped on the client thread.
        Minecraft.func_71410_x().func_152344_a(
                ServerContent::clear);
    }
}
