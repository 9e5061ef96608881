package su.fm.finemoji.client.integration.tabbychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import host.boot.Launcher;
import su.fm.finemoji.TestGame;

/** With FineChatty on the sample server (items and heads on): item links and the shared faces. */
public class ItemLinkAndFacesTest {

    private static TestGame g;

    @BeforeClass
    public static void start() {
        g = TestGame.start("--with-finechatty", "--server", "stubs/server");
        TestGame.activate("emoji", "emoji_gui", "heads");
        g.run("join", "frame");
    }

    @Test
    public void ctrlIOverAnItemInsertsThroughFineChatty() {
        g.run("inventory", "hover 0", "press LCONTROL", "press I", "frame", "release I", "release LCONTROL", "frame");
        // FineChatty's insertLink opens its chat with the token alone (the game's chat would add a space).
        assertEquals("field \"[$minecraft:stone]\" 18", g.run("field").get(0));
    }

    @Test
    public void headDrawsTheFaceFaceCacheGivesRegisteredOnce() throws ReflectiveOperationException {
        // The first frame asks the server for the profile and draws the fallback skin meanwhile.
        List<String> drawn = g.frame("chat :@Alex: hi", "key RETURN", "frame", "frame");
        // The fallback face is drawn as an 8 by 8 quad at 54,204, with the skin path as its
        // texture.
        assertTrue(drawn.toString(), drawn.stream().anyMatch(l -> l.startsWith("quad face:minecraft:skins/"
            + "3b60a1f6d562f52aaebbf1434f1de147933a3affe0e764fa49ea057536623cd3 8x8 54 204 8 8")));
        // The static field is read by reflection through Launcher.loader(); a size of 1 after two
        // frames means the face was registered only once.
        List<?> registered = (List<?>) Launcher.loader().loadClass("acs.tabbychat.util.FaceCache").getField("registered").get(null);
        assertEquals(1, registered.size());
    }
}
