/*
 * Sends one ClientHello per connection, when the local client player first joins a world. Later
 * joins are skipped by a static flag until ClientConnectHandler clears it on disconnect.
 */
package su.fm.finemoji.client.network;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import su.fm.finemoji.network.ClientHelloPacket;
import su.fm.finemoji.network.FinemojiNetwork;

public class PlayerLoginHandler {
    private static boolean clientPlayerJoined = false;

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (!(event.entity instanceof EntityClientPlayerMP)) {
            return;
        }

        if (clientPlayerJoined) {
            return;
        }

        // Set before the ACCEPTED check, so a join that sends nothing still marks this connection
        // as handled.
        clientPlayerJoined = true;

        if (ClientConnectHandler.getHandshakeState() == HandshakeState.ACCEPTED) {
            return;
        }

        // The nonce and HANDSHAKE_SENT are recorded before the packet goes out, so a quick reply
        // always finds them set.
        long nonce = System.nanoTime();
        ClientConnectHandler.setLastSentNonce(nonce);
        ClientConnectHandler.setHandshakeState(HandshakeState.HANDSHAKE_SENT);
        FinemojiNetwork.NETWORK.sendToServer(
                new ClientHelloPacket(
                        2,
                        "1.10.0",
                        nonce
                )
        );
    }

    public static void resetPlayerJoinedFlag() {
        clientPlayerJoined = false;
    }
}
