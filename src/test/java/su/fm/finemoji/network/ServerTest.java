/*
 * Starts one game joined to a server built from stubs/server and checks, end to end, how the
 * client takes up the server's content: the unsigned join that gets refused, the manifest's pack
 * and lists, rights, sizes, server pictures and heads. It then tests the rules underneath:
 * manifest parts, picture parts, the cache sweep and the size limit. Server messages are injected
 * by calling ServerContent and ServerPictures by name, and registry state is read back through
 * reflection on EmojiRegistry. Since the join ends DISCONNECTED, the tests switch features on with
 * TestGame.activate. connect leaves first, so a test does not inherit an earlier test's
 * connection.
 */
package su.fm.finemoji.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** The channel and the stand-in server with the sample content (stubs/server), as the game joins them. */
public class ServerTest {

    private static final String REGISTRY = "su.fm.finemoji.client.registry.EmojiRegistry";
    private static final String CONTENT = "su.fm.finemoji.client.server.ServerContent";
    private static final String PICTURES = "su.fm.finemoji.client.server.ServerPictures";
    private static final String CONNECT = "su.fm.finemoji.client.network.ClientConnectHandler";
    private static final String CAPABILITY = "su.fm.finemoji.network.capability.CapabilityState";
    /**
     * The SHA-1 hex name of the server's logo picture: the cache file is named by it, and the
     * file's hash is compared with it.
     */
    private static final String LOGO = "42364d028d726ceca4a5c5a55f0b12856c2a08b8";

    private static TestGame g;

    @BeforeClass
    public static void start() {
        g = TestGame.start("--server", "stubs/server");
    }

    /** Leaves, joins again and activates a capability; the next frame applies the manifest and rights. */
    private static void connect(String... features) {
        g.run("leave", "join");
        TestGame.activate(features);
        g.frame();
    }

    /** Calls a method of the game's EmojiRegistry. */
    private static Object registry(String method, Object... args) {
        // Looks the registry up on every call, so a call made after reload reaches the rebuilt
        // instance; methods are matched by name and argument count only.
        try {
            Object registry = TestGame.call(REGISTRY, "getInstance");
            for (Method m : registry.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) return m.invoke(registry, args);
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            // Reflection errors are rethrown unchecked so the tests can call this inside
            // assertions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the name as it resolves in the registry, such as gift2 for the server's gift.
     */
    private static Object emoji(String resolvedName, String getter) {
        try {
            Object emoji = registry("getEmoji", resolvedName);
            return emoji.getClass().getMethod(getter).invoke(emoji);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a chat line and returns the draw list once its pictures have loaded. */
    private static List<String> said(String line) {
        // Two frames come before the wait, and the draw list is then taken once more.
        g.run("chat " + line, "key RETURN", "frame 2", "wait 300");
        return g.frame();
    }

    /** Whether a line of the draw list contains the part; the list is the message when not as expected. */
    private static void drawn(boolean expected, List<String> list, String part) {
        boolean found = false;
        // |= goes on through every line, so a single match anywhere counts.
        for (String line : list) found |= line.contains(part);
        assertEquals(String.join("\n", list), expected, found);
    }

    private static byte[] deflate(String json) {
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        // finish() marks the end of the input, so finished() becomes true and the loop ends; the
        // output is a zlib stream.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return out.toByteArray();
    }

    /**
     * A manifest with one pack p and one category c, holding the one named emoji with texture
     * x.png.
     */
    private static String pack(String emoji) {
        return "{\"packs\":[{\"id\":\"p\",\"name\":\"P\",\"categories\":{\"c\":{\"emojis\":{\"" + emoji
            + "\":{\"texture\":\"x.png\"}}}}}]}";
    }

    /** Sends the deflated manifest split into count parts, in the given order of part numbers. */
    private static void manifest(int serial, String json, int count, int... order) {
        byte[] data = deflate(json);
        // Ceiling division: for 50 bytes in 3 parts the size is 17, so the parts are 0-17, 17-34
        // and 34-50.
        int size = (data.length + count - 1) / count;
        for (int i : order) {
            // Math.min keeps the last part inside the data and gives an empty part for an index
            // past the end; order may repeat or skip indexes.
            TestGame.call(CONTENT, "manifestPart", serial, i, count,
                Arrays.copyOfRange(data, Math.min(data.length, i * size), Math.min(data.length, (i + 1) * size)));
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 40 characters in all, matching the cache's file
        // names.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ── The jobs ─────────────────────────────────────────────────────────────

    @Test
    public void joinIsRefusedUnsignedAndLeaveDropsTheServerState() {
        g.run("leave", "join");
        long nonce = (Long) TestGame.call(CONNECT, "getLastSentNonce");
        // Each join picks a nonzero nonce, yet the unsigned reply leaves the handshake
        // DISCONNECTED with no capability.
        assertNotEquals(0L, nonce);
        assertEquals("DISCONNECTED", TestGame.call(CONNECT, "getHandshakeState").toString());
        assertEquals(false, TestGame.call(CAPABILITY, "isActive"));
        // Activating emoji and drawing a frame applies the server's manifest, which brings the
        // logo.
        TestGame.activate("emoji");
        g.frame();
        assertEquals(true, registry("hasEmoji", "logo"));
        // Leaving drops it all: the capability, the nonce (back to 0), the server pack and heads.
        g.run("leave", "frame");
        assertEquals(false, TestGame.call(CAPABILITY, "isActive"));
        assertEquals(0L, TestGame.call(CONNECT, "getLastSentNonce"));
        assertEquals(false, registry("hasEmoji", "logo"));
        assertEquals(false, registry("headsEnabled"));
        g.run("join");
        // The next join picks a nonce that differs from the last one.
        assertNotEquals(nonce, TestGame.call(CONNECT, "getLastSentNonce"));
    }

    @Test
    public void manifestAddsTheServerPackAndAppliesTheBuiltinLists() {
        connect("emoji");
        // The server's gift clashes with the built-in one, so the server's copy is kept as gift2
        // and gift stays twemoji.
        assertEquals("sample", emoji("gift2", "getPackId"));
        assertEquals("twemoji", emoji("gift", "getPackId"));
        assertEquals("finemoji.vip", emoji("wink", "getPermission"));
        assertEquals("finemoji.objects", emoji("mag", "getPermission"));
        assertEquals(true, registry("headsEnabled"));
        assertEquals(true, registry("itemsEnabled"));
        assertEquals(32, registry("getMaxSize"));
        List<String> drawn = said(":joy: :heart: :grin: :lamp:");
        // The first two tokens stay text, and :lamp: draws cell 2 of its atlas at x 147.
        drawn(true, drawn, "text \"<Player> :joy: :heart: \" 2 204 #FFFFFFFF");
        drawn(true, drawn, " 147 204 8 8 uv 1 35 33 67");
    }

    @Test
    public void rightsLeaveDeniedEmojiOutAndBoundTheSizePicker() {
        connect("emoji", "emoji_gui");
        assertEquals(false, emoji("crown", "isUsable"));
        assertEquals(false, emoji("wink", "isUsable"));
        assertEquals(true, emoji("logo", "isUsable"));
        // Typing a prefix with the chat open shows the matching hints after ten frames.
        g.run("chat", "type :thu", "frame 10");
        drawn(true, g.frame(), "\":thumbsup:\"");
        // The server's gift clashes with the built-in one: the hints offer it by its numbered name.
        g.run("chat", "type :gif", "frame 10");
        drawn(true, g.frame(), "\":gift2:\"");
        g.run("chat", "type :cro", "frame 10");
        drawn(false, g.frame(), "\":crown:\"");
        g.run("chat", "type :win", "frame 10");
        drawn(false, g.frame(), "\":wink:\"");
        // The size picker of the context menu stops at the rights' limit, 24 (max_size is 32).
        g.run("chat", "key F1", "frame 20", "click 305 71 1", "release-mouse 305 71 1", "frame 5", "move 360 121", "frame 10");
        // Ten wheel steps on the picker; the value shown stays at 24.
        for (int i = 0; i < 10; i++) g.run("wheel 220 142 120");
        drawn(true, g.frame(), "text \"24\" 289 141 #FFEEEEEE");
        // Closes what the key and clicks opened, and then the chat.
        g.run("key ESCAPE", "key ESCAPE", "key ESCAPE");
    }

    @Test
    public void sizesDrawResizedAndClampedOnlyWithTheManifestsMaxSize() {
        // With no server, the size suffixes are not applied and the whole line stays as text.
        g.run("leave", "frame");
        TestGame.activate("emoji");
        List<String> drawn = said(":grin#16: :grin.#w16h8: :grin#64:");
        drawn(true, drawn, "text \"<Player> :grin#16: :grin.#w16h8: :grin#64:\" 2 204 #FFFFFFFF");
        // After rejoining, the same chat line is drawn again, now with the sizes applied and the
        // 64 capped at 32.
        g.run("join");
        TestGame.activate("emoji");
        g.run("frame 2", "wait 300");
        drawn = g.frame();
        drawn(true, drawn, " 16 16 uv");
        drawn(true, drawn, " 16 8 uv");
        drawn(true, drawn, " 32 32 uv");
    }

    @Test
    public void serverPictureIsRequestedOnlyWithServerPacksCheckedCachedAndDrawn() throws Exception {
        File cached = new File(g.gameDir, "config/finemoji/cache/" + LOGO + ".png");
        g.run("reload");
        // Reload comes first and the cached file is deleted, so the picture has to arrive from the
        // server again.
        cached.delete();
        connect("emoji");
        said(":logo:");
        g.run("frame 2");
        // Without server_packs the picture is never requested, so nothing is cached.
        assertFalse(cached.isFile());
        connect("emoji", "server_packs");
        List<String> drawn = said(":logo: :lamp:");
        assertTrue(cached.isFile());
        assertEquals(LOGO, sha1(Files.readAllBytes(cached.toPath())));
        // A 16-pixel picture in an 18x18 texture, sampled 1..17.
        drawn(true, drawn, " 18x18 54 204 8 8 uv 1 1 17 17");
        // The atlas category draws its cell 2 of the 2x2 atlas.
        drawn(true, drawn, " 67 204 8 8 uv 1 35 33 67");
    }

    @Test
    public void headAsksForTheProfileAndDrawsFaceAndHatFromTheSkin() {
        connect("emoji", "heads");
        g.run("chat :@Alex:", "key RETURN");
        List<String> first = g.frame();
        // The first frame draws the default skin's face while the profile is still being fetched.
        drawn(true, first, "quad minecraft:textures/entity/steve.png 64x32 54 204 8 8 uv 8 8 16 16");
        String skin = "quad minecraft:skins/3b60a1f6d562f52aaebbf1434f1de147933a3affe0e764fa49ea057536623cd3 64x64 54 204 8 8 uv ";
        List<String> next = g.frame();
        // The next frame draws the fetched skin: the face at 8..16 and the hat layer at 40..48.
        drawn(true, next, skin + "8 8 16 16");
        drawn(true, next, skin + "40 8 48 16");
    }

    // ── The rules they rest on ───────────────────────────────────────────────

    @Test
    public void manifestPartsJoinInAnyOrderAndRestartOnANewSerialOrCount() {
        connect("emoji");
        // Out of order, with a repeat and parts out of range ignored.
        TestGame.call(CONTENT, "manifestPart", 1, 3, 3, new byte[] {1});
        // Parts arrive as 2, 0, 0, 1, with 0 sent twice; the set is complete once all three are
        // in.
        manifest(1, pack("alpha"), 3, 2, 0, 0, 1);
        assertEquals(true, registry("hasEmoji", "alpha"));
        // The new manifest replaces the one that held the logo.
        assertEquals(false, registry("hasEmoji", "logo"));
        // A new serial drops the parts held so far: mixed with them the set would be complete and unreadable.
        manifest(2, pack("beta"), 3, 0, 1);
        manifest(3, pack("gamma"), 3, 2, 0, 1);
        assertEquals(true, registry("hasEmoji", "gamma"));
        // So does a new count under the same serial.
        manifest(4, pack("delta"), 3, 0, 1);
        manifest(4, pack("delta"), 2, 1, 0);
        assertEquals(true, registry("hasEmoji", "delta"));
    }

    @Test
    public void truncatedOrOversizedManifestIsRefused() {
        connect("emoji");
        byte[] data = deflate(pack("alpha"));
        // Cutting 8 bytes removes at least the 4-byte Adler-32 trailer of the zlib stream.
        TestGame.call(CONTENT, "manifestPart", 7, 0, 1, Arrays.copyOf(data, data.length - 8));
        // 16 MiB plus one space compresses small but inflates past 16,777,216 bytes.
        char[] spaces = new char[16 * 1024 * 1024 + 1];
        Arrays.fill(spaces, ' ');
        TestGame.call(CONTENT, "manifestPart", 8, 0, 1, deflate(pack("alpha") + new String(spaces)));
        // Neither manifest is applied: alpha is absent, and the logo from the earlier manifest
        // remains.
        assertEquals(false, registry("hasEmoji", "alpha"));
        assertEquals(true, registry("hasEmoji", "logo"));
    }

    @Test
    public void picturePartsAreCheckedAgainstTheirSha1BeforeTheCache() throws Exception {
        connect("emoji");
        byte[] png = new byte[300];
        Arrays.fill(png, (byte) 3);
        String sha1 = sha1(png);
        File cached = new File(g.gameDir, "config/finemoji/cache/" + sha1 + ".png");
        // Every byte of png is 3, so two copies of this 150-byte half joined together equal png
        // exactly.
        byte[] half = Arrays.copyOf(png, 150);
        // Not requested: dropped.
        TestGame.call(PICTURES, "part", sha1, 0, 1, png);
        assertFalse(cached.isFile());
        TestGame.call(PICTURES, "request", sha1);
        // A new count starts over; a repeated index replaces the part.
        TestGame.call(PICTURES, "part", sha1, 0, 3, half);
        TestGame.call(PICTURES, "part", sha1, 1, 2, new byte[] {9});
        TestGame.call(PICTURES, "part", sha1, 1, 2, half);
        // Part 0 of the count-2 set is still missing.
        assertFalse(cached.isFile());
        // Completing the set with half gives png, whose hash matches the name, so it is saved.
        TestGame.call(PICTURES, "part", sha1, 0, 2, half);
        assertTrue(Arrays.equals(png, Files.readAllBytes(cached.toPath())));
        // Bytes that do not hash to the name are not saved.
        String other = sha1(half);
        TestGame.call(PICTURES, "request", other);
        // The data hashes to sha1, not to other, so neither the .png nor a leftover .tmp is kept.
        TestGame.call(PICTURES, "part", other, 0, 1, png);
        assertFalse(new File(g.gameDir, "config/finemoji/cache/" + other + ".png").exists());
        assertFalse(new File(g.gameDir, "config/finemoji/cache/" + other + ".tmp").exists());
    }

    @Test
    public void cacheSweepDropsOldAndTemporaryFiles() throws Exception {
        File dir = new File(g.gameDir, "config/finemoji/cache");
        dir.mkdirs();
        File old = new File(dir, "old.png");
        File temp = new File(dir, "fresh.tmp");
        File kept = new File(dir, "kept.png");
        for (File f : new File[] {old, temp, kept}) Files.write(f.toPath(), new byte[1]);
        // old is backdated 61 days and kept 59; fresh.tmp is removed despite being new.
        old.setLastModified(System.currentTimeMillis() - 61L * 86_400_000L);
        kept.setLastModified(System.currentTimeMillis() - 59L * 86_400_000L);
        TestGame.call(PICTURES, "cleanUp");
        assertFalse(old.exists());
        assertFalse(temp.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void sizeLimitIsCappedByMaxSizeAndAbsentUnderASizeDenial() {
        connect("emoji");
        // A limit of 64 is capped at the manifest's max_size, 32.
        TestGame.call(CONTENT, "rights", new HashSet<String>(), 64);
        assertEquals(32, registry("getSizeLimit"));
        // A finemoji.size denial leaves no size limit, read as 0.
        TestGame.call(CONTENT, "rights", new HashSet<String>(Collections.singleton("finemoji.size")), -1);
        assertEquals(0, registry("getSizeLimit"));
        // With no denial and -1 (no limit), the limit falls back to max_size.
        TestGame.call(CONTENT, "rights", new HashSet<String>(), -1);
        assertEquals(32, registry("getSizeLimit"));
        g.run("leave", "frame");
        // Leaving drops the manifest, and the limit with it.
        assertEquals(0, registry("getSizeLimit"));
    }
}
