/*
 * Checks the client side of the handshake with no game running: the channel is set up once and
 * wired to a list that records every outgoing packet as bytes. join resets the shared static
 * state, fires a player join and decodes the one ClientHello it produced. answer wraps a chosen
 * nonce and signature in a ServerHello and feeds it back through encode and receive, so the
 * registered handler handles it. The refusal tests expect the state to fall back to DISCONNECTED
 * with no capability active. The last two tests check ServerHello's byte layout directly.
 */
package su.fm.finemoji.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.client.network.ClientConnectHandler;
import su.fm.finemoji.client.network.HandshakeState;
import su.fm.finemoji.client.network.PlayerLoginHandler;
import su.fm.finemoji.network.capability.CapabilityState;

/** The handshake through the channel: ClientHello out on join, ServerHello in through its handler. */
public class HandshakeTest {

    /**
     * Shared by every test; join clears it before it records the next hello.
     */
    private static final List<byte[]> sent = new ArrayList<byte[]>();

    @BeforeClass
    public static void channel() {
        FinemojiNetwork.init();
        FinemojiNetwork.NETWORK.connect(sent::add);
    }

    /** Joins a world and returns the nonce the ClientHello carried. */
    private static long join() {
        sent.clear();
        CapabilityState.clear();
        ClientConnectHandler.setHandshakeState(HandshakeState.DISCONNECTED);
        // Without this reset a later join in the same run sends no hello, so the size check below
        // would fail.
        PlayerLoginHandler.resetPlayerJoinedFlag();
        new PlayerLoginHandler().onEntityJoinWorld(new EntityJoinWorldEvent(new EntityClientPlayerMP("Player"), null));
        assertEquals(1, sent.size());
        assertEquals(HandshakeState.HANDSHAKE_SENT, ClientConnectHandler.getHandshakeState());
        ByteBuf buf = Unpooled.wrappedBuffer(sent.get(0));
        // The leading byte, 0 for the hello, is read off before the packet's own fields are
        // decoded.
        assertEquals(0, buf.readByte());
        ClientHelloPacket hello = new ClientHelloPacket();
        hello.fromBytes(buf);
        assertEquals(FinemojiNetwork.PROTOCOL, hello.protocolVersion);
        // The hello carries the nonce that ClientConnectHandler remembers, and the reply has to
        // echo it.
        assertEquals(ClientConnectHandler.getLastSentNonce(), hello.nonce);
        return hello.nonce;
    }

    private static void answer(long nonce, byte[] signature) {
        // Arguments are protocol version, accepted, nonce and signature, in the field order the
        // round-trip test reads back.
        ServerHelloPacket reply = new ServerHelloPacket(FinemojiNetwork.PROTOCOL, true, nonce, signature);
        reply.capabilityVersion = 1;
        reply.features.addAll(Arrays.asList("emoji", "emoji_gui"));
        // Encoding and then receiving sends the reply through the channel's own decoding and
        // handler, not straight into the handler.
        FinemojiNetwork.NETWORK.receive(FinemojiNetwork.NETWORK.encode(reply));
    }

    @Test
    public void unsignedServerHelloIsRefused() {
        // An empty signature is refused.
        answer(join(), new byte[0]);
        assertEquals(HandshakeState.DISCONNECTED, ClientConnectHandler.getHandshakeState());
        assertFalse(CapabilityState.isActive());
    }

    @Test
    public void signatureNotMadeByTheEmbeddedKeyIsRefused() {
        // A 256-byte signature with every byte 7 is also refused.
        byte[] forged = new byte[256];
        Arrays.fill(forged, (byte) 7);
        answer(join(), forged);
        assertEquals(HandshakeState.DISCONNECTED, ClientConnectHandler.getHandshakeState());
        assertFalse(CapabilityState.isActive());
    }

    @Test
    public void wrongNonceIsRefused() {
        answer(join() + 1, new byte[] {1, 2, 3});
        assertEquals(HandshakeState.DISCONNECTED, ClientConnectHandler.getHandshakeState());
        assertFalse(CapabilityState.isActive());
    }

    @Test
    public void serverHelloBytesDecodeToTheSameFields() {
        // Every field is set so the round trip covers all of them, including both string sets.
        ServerHelloPacket out = new ServerHelloPacket(2, true, 42L, new byte[] {9, 8, 7});
        out.capabilityVersion = 1;
        out.features = new HashSet<String>(Arrays.asList("emoji", "heads"));
        out.packs = new HashSet<String>(Arrays.asList("twemoji"));
        ByteBuf buf = Unpooled.buffer();
        out.toBytes(buf);
        ServerHelloPacket in = new ServerHelloPacket();
        in.fromBytes(buf);
        assertEquals(2, in.protocolVersion);
        assertTrue(in.accepted);
        assertEquals(42L, in.nonce);
        assertArrayEquals(new byte[] {9, 8, 7}, in.signature);
        assertEquals(1, in.capabilityVersion);
        assertEquals(out.features, in.features);
        assertEquals(out.packs, in.packs);
    }

    @Test
    public void lengthPrefixPastTheBufferIsRefused() {
        ByteBuf buf = Unpooled.buffer();
        // Protocol, accepted and nonce are valid; the next int, 100000, is read as a length, yet
        // only 40 bytes follow, and the error message has to name it.
        buf.writeInt(2).writeBoolean(true).writeLong(1L).writeInt(100000).writeBytes(new byte[40]);
        try {
            new ServerHelloPacket().fromBytes(buf);
            fail("a length past the buffer must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("100000"));
        }
    }
}
