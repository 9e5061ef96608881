/*
 * Checks the hint popup's ":@" player-head rows against a server directory built in a temp folder.
 * Class setup writes a tab list and a manifest with heads on, then starts one shared game on that
 * server. Every row check goes through EmojiHintsTest.rows. The single test depends on order:
 * before "join" no rows appear even for a matching prefix, and after it the tab list feeds the
 * popup. Taking a head with TAB and closing with ESCAPE must leave the saved GUI settings without
 * any '@'.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** The hint popup's player heads: ":@" and a prefix, from the stand-in server's tab list. */
public class HeadHintsTest {


    private static TestGame g;

    /** A server with heads on; its tab list: ten valid names starting with P, one invalid, Alex. */
    @BeforeClass
    public static void start() throws IOException {
        File server = Files.createTempDirectory("finemoji-server").toFile();
        // The list opens with "P-x", which the test expects to be left out as no valid player
        // name, so the eight P rows begin at P0.
        StringBuilder players = new StringBuilder("[{\"name\": \"P-x\"}");
        // Ten P names give more matches for ":@p" than the eight rows the popup shows, so P8 and
        // P9 must be cut.
        for (int i = 0; i < 10; i++) players.append(", {\"name\": \"P").append(i).append("\"}");
        write(new File(server, "players.json"), players + ", {\"name\": \"Alex\"}]");
        write(new File(server, "manifest.json"), "{\"heads\": true}");
        g = TestGame.start("--server", server.getPath());
        TestGame.activate("emoji", "emoji_gui", "heads");
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> rows(String... commands) {
        return EmojiHintsTest.rows(g, commands);
    }

    @Test
    public void atAndPrefixListOnlinePlayersWhenTheServerTurnedHeadsOn() throws IOException {
        // Before the join there is no tab list yet, so even a prefix that matches Alex gives no
        // rows.
        assertEquals(Arrays.asList(), rows("chat", "type :@al"));
        g.run("join", "frame");
        // Matching ignores case, since ":@AL" finds Alex; the first row carries the '>' mark.
        assertEquals(Arrays.asList(">:@Alex:"), rows("chat", "type :@AL"));
        g.run("key TAB");
        // TAB takes the hint, and the field then holds ":@Alex:" with 7 after it, the length of
        // that token.
        assertEquals("field \":@Alex:\" 7", g.run("field").get(0));
        // Up to eight, in tab-list order; a name that is no player name is left out.
        assertEquals(Arrays.asList(">:@P0:", ":@P1:", ":@P2:", ":@P3:", ":@P4:", ":@P5:", ":@P6:", ":@P7:"),
            rows("chat", "type :@p"));
        // A head does not go into Recent.
        g.run("key TAB", "key ESCAPE");
        // ESCAPE has closed the chat before this read, and the saved GUI settings must show no
        // head name in them.
        String gui = new String(Files.readAllBytes(new File(g.gameDir, "config/finemoji/finemoji-gui.json").toPath()), StandardCharsets.UTF_8);
        assertFalse(gui, gui.contains("@"));
    }
}
