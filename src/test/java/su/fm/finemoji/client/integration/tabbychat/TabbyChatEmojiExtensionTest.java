/*
 * Drives FineChatty's chat screen with the emoji extension active, after filling the chat with
 * eleven lines. In turn it checks the extension's button, its key handling, which side the mouse
 * wheel goes to, and the settings saved on close. All of this sits in one test because each step
 * relies on the screen state the previous one left.
 */
package su.fm.finemoji.client.integration.tabbychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** FineChatty's chat screen (GuiChatTC) with the extension the mod registers: the emoji UI in it. */
public class TabbyChatEmojiExtensionTest {

    /**
     * line10 is the last line sent, drawn on the bottom row at y 204; it shows only while the chat
     * is not scrolled back.
     */
    private static final String NEWEST = "text \"<Player> line10\" 2 204 #FFFFFFFF";

    private static TestGame g;

    @BeforeClass
    public static void start() {
        g = TestGame.start("--with-finechatty");
        TestGame.activate("emoji", "emoji_gui");
    }

    @Test
    public void chatCallsTheExtensionAndClosingSaves() throws IOException {
        // Eleven lines, line0 to line10, give the chat something to scroll, so a wheel turn can
        // move line10 out of the bottom row.
        for (int i = 0; i <= 10; i++) g.run("chat line" + i, "key RETURN");
        // The button sits where the extension puts it (18 and 30 in from the corner), drawn once.
        List<String> drawn = g.frame("chat");
        // Counting with frequency fails both when the button is missing and when it is drawn
        // twice.
        assertEquals(1, Collections.frequency(drawn, "rect 409 210 423 224 #80000000"));
        // Keys reach the extension before FineChatty's own: F1 opens the panel, RETURN takes the hint.
        g.run("key F1", "type :gr", "key RETURN");
        assertEquals("field \":grin:\" 6", g.run("field").get(0));
        // The wheel over the panel is the panel's; elsewhere it scrolls the chat.
        assertTrue(g.frame("frame", "wait 150", "wheel 350 150 120").contains(NEWEST));
        assertFalse(g.frame("wheel 100 100 120").contains(NEWEST));
        g.run("key ESCAPE");
        // ESCAPE closes the chat, which writes the settings: the panel is still recorded as open,
        // and grin, the emoji just taken, is saved.
        String saved = new String(Files.readAllBytes(new File(g.gameDir, "config/finemoji/finemoji-gui.json").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"isOpen\": true") && saved.contains("\"grin\""));
    }
}
