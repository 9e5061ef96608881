/*
 * Seeds finemoji-gui.json with an iconSize of 20, then checks the text of the Finemoji tab on
 * FineChatty's settings screen. It moves the slider with a click and saves, then looks for the new
 * size both in the file and in the next panel's icon quads. The steps are chained in one test: the
 * tab exists only after a first chat open, and the panel picks up the saved size on the next chat.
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

/** The Finemoji tab of FineChatty's settings: the icon-size slider, saved into finemoji-gui.json. */
public class FinemojiSettingsTabTest {

    private static TestGame g;
    private static File config;

    @BeforeClass
    public static void start() throws IOException {
        g = TestGame.start("--with-finechatty");
        TestGame.activate("emoji", "emoji_gui");
        config = new File(g.gameDir, "config/finemoji/finemoji-gui.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"iconSize\": 20}".getBytes("UTF-8"));
    }

    @Test
    public void tabShowsTheSavedSizeAndSavesTheSliderRounded() throws IOException {
        // The tab is made on the first chat open.
        List<String> drawn = g.run("chat", "key ESCAPE", "settings");
        for (String line : new String[] {"\"Finemoji\" 68 36 #FFFFFFFF", "\"Emoji panel icon size\" 118 58 #FFE0A040",
                "\"20 px\" 245 58", "\"Size of the emoji icons in the emoji panel.\" 118 82 #FF909090",
                "\"From 8 to 24 px, 12 by default.\" 118 92", "\"Emoji in chat text keep their own size.\" 118 102"}) {
            // Each entry is matched as a prefix of a text draw, so entries given without a colour
            // match any colour.
            assertTrue(line, drawn.stream().anyMatch(l -> l.startsWith("text " + line)));
        }
        // The slider runs 8..24 over x 247..339: a click at 273 gives 12.52, saved as 13.
        g.run("click 273 61", "save");
        assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("\"iconSize\": 13"));
        // The next chat's panel draws its icons at 13.
        drawn = g.frame("chat", "key F1", "frame", "wait 300", "frame", "wait 150");
        // The pattern pins a 13 by 13 quad at 302,68 and accepts anything after the size.
        assertTrue(drawn.toString(), drawn.stream().anyMatch(l -> l.matches("quad #\\d+ 34x34 302 68 13 13( .*)?")));
    }
}
