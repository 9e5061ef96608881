/*
 * Starts the game with FineChatty and a finemoji-gui.json set to docked, then reads the draw list
 * to check where the docked panel and the chat box background lie. Both tests share one game, so
 * each ends with the chat closed for the next one. The second test needs the panel's fade-out
 * frames to pass before the box takes its full width back.
 */
package su.fm.finemoji.client.integration.tabbychat;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** The docked panel next to FineChatty's chat box: its place, background and the strip the box yields. */
public class DockedPanelTest {

    /** FineChatty's chat box at its full width, and yielding 179 (the docked panel's 178 and 1). */
    private static final String BOX = "rect 0 46 324 226 #C0101018";
    /**
     * 324 minus the 179 yielded gives 145, where the box ends while the docked panel is open.
     */
    private static final String YIELDING = "rect 0 46 145 226 #C0101018";

    private static TestGame g;

    @BeforeClass
    public static void start() throws IOException {
        g = TestGame.start("--with-finechatty");
        TestGame.activate("emoji", "emoji_gui");
        File config = new File(g.gameDir, "config/finemoji");
        config.mkdirs();
        Files.write(new File(config, "finemoji-gui.json").toPath(), "{\"docked\": true}".getBytes("UTF-8"));
    }

    @Test
    public void dockedPanelSitsRightOfTheChatBox() {
        // Two frames with waits between them let the panel open fully before the draw list is
        // taken.
        List<String> drawn = g.frame("chat", "key F1", "frame", "wait 150", "frame", "wait 150");
        assertTrue(drawn.toString(), drawn.contains(YIELDING));
        // The panel's own background starts at 146, one past the yielding box's right edge, and
        // ends at 323.
        assertTrue(drawn.toString(), drawn.contains("rect 146 46 323 226 #C0101018"));
        g.run("key F1", "key ESCAPE");
    }

    /** The frames after the panel has faded out give the strip back. */
    @Test
    public void closedPanelClearsTheReserve() {
        assertTrue(g.frame("chat", "key F1", "frame", "wait 150", "frame").contains(YIELDING));
        List<String> drawn = g.frame("key F1", "frame", "wait 150", "frame", "wait 150", "frame", "frame");
        assertTrue(drawn.toString(), drawn.contains(BOX));
        g.run("key ESCAPE");
    }
}
