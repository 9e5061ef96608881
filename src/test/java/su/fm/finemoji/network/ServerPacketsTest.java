/*
 * Feeds hand-built buffers to the client-bound packets' fromBytes methods and checks both what
 * they decode and which inputs they refuse with IllegalArgumentException. string writes the form
 * the packets read: an int byte count followed by the UTF-8 bytes. Chained writes build each
 * buffer field by field in the order fromBytes reads them. The last test goes through the real
 * channel and PlayerLoginHandler to check that a join sends the ClientHello only once until the
 * joined flag is reset.
 */
package su.fm.finemoji.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.junit.Test;

import su.fm.finemoji.client.network.ClientConnectHandler;
import su.fm.finemoji.client.network.HandshakeState;
import su.fm.finemoji.client.network.PlayerLoginHandler;

/** The limits of the client-bound packets as they decode, and the hello once per connection. */
public class ServerPacketsTest {

    private static ByteBuf string(ByteBuf buf, String s) {
        // The prefix counts UTF-8 bytes, not chars; for the ASCII strings of repeat the two are
        // equal.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return buf.writeInt(bytes.length).writeBytes(bytes);
    }

    private static String repeat(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'a');
        return new String(c);
    }

    private static void refused(IMessage message, ByteBuf buf) {
        // fail throws an AssertionError, which the catch below lets pass, so a packet that decodes
        // without complaint fails the test; any other exception also propagates.
        try {
            message.fromBytes(buf);
            fail("refused: " + message.getClass().getSimpleName());
        } catch (IllegalArgumentException expected) {
            // a bad length or count
        }
    }

    @Test
    public void rightsReadIdsUpToTheirCapsAndTheSizeLimitOnlyWhenPresent() {
        ServerPackets.Rights rights = new ServerPackets.Rights();
        // A count of 3, then three ids, the last 1024 bytes long, then the optional size limit 24.
        rights.fromBytes(string(string(string(Unpooled.buffer().writeInt(3), "b"), "a"), repeat(1024)).writeInt(24));
        // Copying to a list checks order too, so denied must keep the ids in the order they were
        // read.
        assertEquals(Arrays.asList("b", "a", repeat(1024)), new ArrayList<String>(rights.denied));
        assertEquals(24, rights.sizeLimit);
        rights = new ServerPackets.Rights();
        // The duplicate "x" is kept once, and with no trailing int the size limit reads as -1.
        rights.fromBytes(string(string(Unpooled.buffer().writeInt(2), "x"), "x"));
        assertEquals(Arrays.asList("x"), new ArrayList<String>(rights.denied));
        assertEquals(-1, rights.sizeLimit);
        refused(new ServerPackets.Rights(), Unpooled.buffer().writeInt(-1));
        // Refused: a negative count, a count of 65537, and an id of 1025 bytes, while one of 1024
        // bytes is read above.
        refused(new ServerPackets.Rights(), Unpooled.buffer().writeInt(65537));
        refused(new ServerPackets.Rights(), string(Unpooled.buffer().writeInt(1), repeat(1025)));
    }

    @Test
    public void picturesAndManifestPartsRefuseLengthsPastTheirCapsOrTheBuffer() {
        ServerPackets.Picture picture = new ServerPackets.Picture();
        // Name of 64 chars, index 1, count 2, then a data length of 2 and the two bytes.
        picture.fromBytes(string(Unpooled.buffer(), repeat(64)).writeInt(1).writeInt(2).writeInt(2).writeBytes(new byte[] {5, 6}));
        assertEquals(repeat(64), picture.sha1);
        assertEquals(1, picture.index);
        assertEquals(2, picture.count);
        assertArrayEquals(new byte[] {5, 6}, picture.data);
        refused(new ServerPackets.Picture(), string(Unpooled.buffer(), repeat(65)).writeInt(0).writeInt(1).writeInt(0));
        // Both are refused: a 65-char name, and a data length of 3 with only 2 bytes left.
        refused(new ServerPackets.Picture(), string(Unpooled.buffer(), "s").writeInt(0).writeInt(1).writeInt(3).writeBytes(new byte[2]));
        // Four ints ending in a negative length are refused.
        refused(new ServerPackets.Manifest(), Unpooled.buffer().writeInt(1).writeInt(0).writeInt(1).writeInt(-1));
        refused(new ServerPackets.PictureRequest(), string(Unpooled.buffer(), repeat(65)));
        refused(new ServerPackets.ProfileRequest(), string(Unpooled.buffer(), repeat(65)));
    }

    @Test
    public void profileCarriesItsFieldsOnlyWhenFound() {
        ServerPackets.Profile missing = new ServerPackets.Profile();
        // When not found nothing else is read, so the name stays empty and the id null.
        missing.fromBytes(string(Unpooled.buffer(), "Nobody").writeBoolean(false));
        assertEquals("Nobody", missing.requested);
        assertFalse(missing.found);
        assertEquals("", missing.name);
        assertNull(missing.id);
        UUID id = UUID.randomUUID();
        ServerPackets.Profile found = new ServerPackets.Profile();
        ByteBuf buf = string(string(Unpooled.buffer(), "alex").writeBoolean(true), "Alex");
        // After found come the name, the UUID as two longs (most significant first), the textures
        // and the signature.
        found.fromBytes(string(string(buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()), "tex"), "sig"));
        assertEquals("Alex", found.name);
        assertEquals(id, found.id);
        assertEquals("tex", found.textures);
        assertEquals("sig", found.signature);
        // A found profile whose name has 65 bytes is refused.
        refused(new ServerPackets.Profile(), string(Unpooled.buffer(), "a").writeBoolean(true).writeBytes(string(Unpooled.buffer(), repeat(65))));
    }

    @Test
    public void helloIsSentOncePerConnection() {
        List<byte[]> sent = new ArrayList<byte[]>();
        FinemojiNetwork.init();
        FinemojiNetwork.NETWORK.connect(sent::add);
        PlayerLoginHandler login = new PlayerLoginHandler();
        EntityJoinWorldEvent joined = new EntityJoinWorldEvent(new EntityClientPlayerMP("Player"), null);
        login.onEntityJoinWorld(joined);
        // The same join event twice sends a single hello.
        login.onEntityJoinWorld(joined);
        assertEquals(1, sent.size());
        assertEquals(HandshakeState.HANDSHAKE_SENT, ClientConnectHandler.getHandshakeState());
        // A disconnect resets the flag; the next connection says hello again.
        PlayerLoginHandler.resetPlayerJoinedFlag();
        // After the reset the same handler sends a second hello.
        login.onEntityJoinWorld(joined);
        assertEquals(2, sent.size());
    }
}
