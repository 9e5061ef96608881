/*
 * Starts one game whose game directory is a fresh temporary folder, with three one-byte files of
 * different ages placed in its emoji cache, and drives it with scripted commands such as chat,
 * key, frame and wait. Each test reads back the draw list as text and quad lines and checks
 * positions, colours and texture regions. Each test first activates the capability features it
 * needs. Tests that change shared state, such as a server manifest or eco mode, put it back in a
 * finally block. The registry, key list and network channel are reached by name through
 * reflection.
 */
package su.fm.finemoji.client.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import host.boot.Launcher;
import su.fm.finemoji.TestGame;

/** The mod in the stand-in game: loading, and emoji drawn in chat text. */
public class EmojiTextTest {

    /**
     * Reached only by name, through TestGame.call, because the test never imports the mod's client
     * classes.
     */
    private static final String REGISTRY = "su.fm.finemoji.client.registry.EmojiRegistry";

    private static TestGame game;
    /**
     * Kept so modLoads can list which of the prepared files survived the startup sweep.
     */
    private static File cache;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("finemoji-load").toFile();
        cache = new File(dir, "config/finemoji/cache");
        cache.mkdirs();
        // The L makes each age a long: 61 * day is 5,270,400,000 ms, past the int range.
        long day = 86_400_000L;
        for (String name : new String[] {"old.png", "recent.png", "half.tmp"}) {
            File f = new File(cache, name);
            Files.write(f.toPath(), new byte[1]);
            // old.png is backdated 61 days, while recent.png and half.tmp are backdated 59 days;
            // modLoads expects only recent.png to remain, so the .tmp file goes despite its age.
            f.setLastModified(System.currentTimeMillis() - (name.startsWith("old") ? 61 : 59) * day);
        }
        // The cache folder above sits under this game directory, so the game's startup sweep sees
        // the three files.
        game = TestGame.start("--gameDir", dir.getPath());
    }

    /** Sends a chat line; what the chat draws of it (the newest line, drawn first) once its pictures have loaded. */
    private static List<String> said(String text) {
        game.run("chat " + text, "key RETURN", "frame", "wait 300");
        List<String> frame = game.frame();
        int end = 0;
        // n counts only matching lines, since ++n runs only when startsWith is true; the scan
        // stops at the third "<Player> line and returns everything before it, or the whole frame
        // if there are fewer than three.
        for (int n = 0; end < frame.size() && !(frame.get(end).startsWith("text \"<Player> ") && ++n == 3); end++) { }
        return frame.subList(0, end);
    }

    /** The draw list's lines that start with the prefix. */
    private static List<String> lines(List<String> frame, String prefix) {
        List<String> out = new ArrayList<String>();
        for (String line : frame) if (line.startsWith(prefix)) out.add(line);
        return out;
    }

    /**
     * Picks the first public method with that name and argument count, without checking types;
     * boxed arguments are unboxed by Method.invoke.
     */
    private static Object invoke(Object target, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) return m.invoke(target, args);
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void modLoads() throws Exception {
        // Classes are loaded through the launcher's loader, so the static fields read are the
        // running game's.
        ClassLoader loader = Launcher.loader();
        Set<Integer> codes = new HashSet<Integer>();
        for (Object key : (List<?>) loader.loadClass("net.minecraft.client.settings.GameSettings").getField("KEYS").get(null)) {
            codes.add((Integer) invoke(key, "func_151463_i"));
        }
        // Compared as sets, so the order of the bindings and any repeated code don't matter.
        assertEquals(new HashSet<Integer>(Arrays.asList(59, 23)), codes);
        Object network = loader.loadClass("cpw.mods.fml.common.network.NetworkRegistry").getField("INSTANCE").get(null);
        assertNotNull(invoke(network, "channel", "Finemoji"));
        Object registry = TestGame.call(REGISTRY, "getInstance");
        assertNotNull(invoke(registry, "getPack", "twemoji"));
        assertEquals(13, invoke(registry, "getEmojiCount"));
        // Only the 59-day .png is left after startup.
        assertEquals(Arrays.asList("recent.png"), Arrays.asList(cache.list()));
    }

    @Test
    public void emojiInChatText() {
        TestGame.activate("emoji");
        List<String> frame = said("hi :grin: there");
        List<String> tail = frame.subList(frame.size() - 3, frame.size());
        assertEquals("text \"<Player> hi \" 2 204 #FFFFFFFF", tail.get(0));
        // A 34x34 texture drawn 8x8 at x 70, sampling 1..33, a 32-pixel area inset by one pixel.
        assertTrue(tail.get(1), tail.get(1).matches("quad #\\d+ 34x34 70 204 8 8 uv 1 1 33 33"));
        assertEquals("text \" there\" 79 204 #FFFFFFFF", tail.get(2));
        // With only emoji_gui active the token is not replaced, so the whole line is one text draw
        // with no quad.
        TestGame.activate("emoji_gui");
        frame = said("hi :grin: there");
        assertTrue(frame.contains("text \"<Player> hi :grin: there\" 2 204 #FFFFFFFF"));
        assertTrue(lines(frame, "quad").isEmpty());
    }

    @Test
    public void escapedAndUnknownTokensStayText() {
        TestGame.activate("emoji");
        // The Java literal puts one backslash before :grin:; it is dropped from the drawn text,
        // and the unknown :nope: also stays as text.
        List<String> frame = said("a \\:grin: b :nope: c");
        assertTrue(frame.contains("text \"<Player> a :grin: b :nope: c\" 2 204 #FFFFFFFF"));
        assertTrue(lines(frame, "quad").isEmpty());
    }

    @Test
    public void coloursKeepAfterToken() {
        TestGame.activate("emoji");
        // §a comes before hi, and §c sits inside the token; the token still becomes one quad, and
        // " there" takes the second colour.
        List<String> frame = said("\u00a7ahi :gr\u00a7cin: there");
        assertTrue(frame.contains("text \"hi \" 54 204 #FF55FF55"));
        assertEquals(1, lines(frame, "quad").size());
        assertTrue(frame.contains("text \" there\" 79 204 #FFFF5555"));
    }

    @Test
    public void inputBoxDrawsEmojiWithoutTokenSizes() throws Exception {
        TestGame.activate("emoji");
        ByteArrayOutputStream manifest = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the deflate, so toByteArray below
        // holds the complete data.
        try (DeflaterOutputStream out = new DeflaterOutputStream(manifest)) {
            out.write("{\"max_size\":32}".getBytes(StandardCharsets.UTF_8));
        }
        // Feeds the manifest as part 0 of 1 under serial 7, which sets max_size for the draws
        // below.
        TestGame.call("su.fm.finemoji.client.server.ServerContent", "manifestPart", 7, 0, 1, manifest.toByteArray());
        try {
            game.run("chat a :grin#16: b", "frame", "wait 300");
            String box = game.frame().toString();
            // The list's toString is one string, so the regex needs .* on both sides; the box
            // draws the 8x8 quad and never the 16x16 size the #16 suffix asks for.
            assertTrue(box, box.matches(".*quad #\\d+ 34x34 14 228 8 8 .*") && !box.contains(" 14 220 16 16 "));
            game.run("key RETURN", "frame", "wait 300");
            List<String> chat = lines(game.frame(), "quad");
            // Once sent, the chat draws the same token at 16x16 from a 66x66 texture.
            assertTrue(chat.toString(), chat.get(0).matches("quad #\\d+ 66x66 64 196 16 16 .*"));
        } finally {
            // Clears the manifest again so later tests don't draw with its max_size.
            TestGame.call("su.fm.finemoji.client.server.ServerContent", "clear");
        }
    }

    /** The input box's emoji at its start, over a few frames. */
    private static Set<String> shownInBox() {
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < 5; i++) {
            // Collects distinct quad lines at the box's first emoji position; the five frames are
            // each taken with a 70 wait.
            for (String line : lines(game.frame("wait 70"), "quad #")) if (line.contains(" 4 228 8 8 ")) shown.add(line);
        }
        return shown;
    }

    @Test
    public void animatedEmojiMovesUnlessEco() {
        TestGame.activate("emoji", "animated_emoji");
        game.run("chat :wave:", "frame", "wait 300");
        Set<String> shown = shownInBox();
        // More than one distinct line means the picture changed between frames.
        assertTrue(shown.toString(), shown.size() > 1);
        TestGame.call("su.fm.finemoji.client.config.EcoModeConfig", "setEnabled", true);
        try {
            shown = shownInBox();
            assertEquals(1, shown.size());
            // With eco mode on, the one line shown is the first region, 1 1 33 33.
            assertTrue(shown.toString(), shown.iterator().next().endsWith(" uv 1 1 33 33"));
        } finally {
            TestGame.call("su.fm.finemoji.client.config.EcoModeConfig", "setEnabled", false);
            // ESCAPE closes the chat box, which was opened without RETURN.
            game.run("key ESCAPE");
        }
    }

    @Test
    public void backspaceDeletesWholeToken() {
        TestGame.activate("emoji", "emoji_gui");
        // The first BACK removes the whole :grin: token and leaves "hi "; the second BACK removes
        // a single character.
        assertEquals(Arrays.asList("field \"hi \" 3"), game.run("chat hi :grin:", "key BACK", "field"));
        assertEquals(Arrays.asList("field \"hi\" 2"), game.run("key BACK", "field"));
        game.run("key ESCAPE");
    }

    @Test
    public void reloadClearsTexturesAndRebuilds() throws Exception {
        TestGame.activate("emoji");
        String before = lines(said(":star:"), "quad").get(0);
        Object registry = TestGame.call(REGISTRY, "getInstance");
        Object star = invoke(registry, "getEmoji", "star");
        game.run("reload");
        // Reload rebuilds the registry, so the star emoji is a new object.
        assertNotSame(star, invoke(registry, "getEmoji", "star"));
        game.run("frame", "wait 300");
        String after = lines(game.frame(), "quad").get(0);
        // The second field is the texture id, so "quad #12 ..." yields "#12"; a different id shows
        // the texture was made again.
        assertFalse(before + " / " + after, before.split(" ")[1].equals(after.split(" ")[1]));
        // "quad #" takes indexes 0-5, so searching from 6 finds the space after the id; in "quad
        // #12 34x34 ..." this is index 8, and the remaining size, position and region must match.
        assertEquals(before.substring(before.indexOf(' ', 6)), after.substring(after.indexOf(' ', 6)));
    }
}
