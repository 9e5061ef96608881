/*
 * Drives the chat hint popup through text commands on one game started per class. rows() runs
 * commands, waits 150 ms for the fade, and picks popup labels out of the draw list by colour,
 * marking the highlighted one. Most tests begin with chat before typing; field() reads the input
 * text and cursor, and the settings file shows what a pick saved to Recent.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.TestGame;

/** The hint popup in the woven GuiChat: its rows in the draw list, its picks in the chat input. */
public class EmojiHintsTest {

    /** A popup row's label (not its shadow): white when highlighted, grey otherwise. */
    private static final Pattern ROW = Pattern.compile("text \"(:.*)\" \\d+ \\d+ #FF(FFFFFF|B0B0B0)");

    /**
     * Shared by every test in the class.
     */
    private static TestGame g;

    @BeforeClass
    public static void start() {
        g = TestGame.start();
        // The features are activated once, right after start, for the whole class.
        TestGame.activate("emoji", "emoji_gui", "animated_emoji");
    }

    /** The popup's rows once it has faded in, the highlighted one marked with '>'. */
    private static List<String> rows(String... commands) {
        return rows(g, commands);
    }

    /** The same for any game (HeadHintsTest runs its own, with a server). */
    static List<String> rows(TestGame game, String... commands) {
        game.run(commands);
        List<String> rows = new ArrayList<String>();
        // This runs a frame, a 150 ms wait and another frame, and only that last frame's lines are
        // read, so the popup has finished fading in.
        for (String line : game.frame("frame", "wait 150")) {
            Matcher m = ROW.matcher(line);
            // Group 1 is the label and group 2 the colour; white marks the highlighted row.
            if (m.matches()) rows.add((m.group(2).equals("FFFFFF") ? ">" : "") + m.group(1));
        }
        return rows;
    }

    private static String field() {
        // The first output line reads field "text" cursor, or field none once the chat is closed.
        return g.run("field").get(0);
    }

    private static List<String> list(String... rows) {
        return Arrays.asList(rows);
    }

    @Test
    public void delimiterAndTwoLettersShowEmojiAboveTheInput() {
        // One delimiter and two letters are enough; a single letter is not, as limits shows.
        assertEquals(list(">:grin:"), rows("chat", "type :gr"));
        List<String> drawn = g.frame();
        // The popup box is the rectangle drawn in that colour, and its fifth token is the bottom
        // y.
        String box = drawn.stream().filter(l -> l.endsWith("#D0101010")).findFirst().get();
        // The box ends above the chat input's top (228).
        assertTrue(box, Integer.parseInt(box.split(" ")[4]) <= 228);
    }

    @Test
    public void standaloneWordSuggestsItsAlias() {
        // lol is an alias of joy, and the standalone word brings it up without a delimiter.
        assertEquals(list(">:joy:"), rows("chat", "type i lol"));
        g.run("key TAB");
        // TAB replaces the word with :joy: and leaves the cursor at 7, after it.
        assertEquals("field \"i :joy:\" 7", field());
        // From five letters, an alias that starts with the word.
        assertEquals(list(">:mag:"), rows("type  searc"));
    }

    @Test
    public void keysMoveTheHighlightAndTakeIt() throws IOException {
        // Three name matches for ar, with star first.
        assertEquals(list(">:star:", ":heart:", ":sparkles:"), rows("chat", "type :ar"));
        // UP from the first row wraps to the last.
        assertEquals(list(":star:", ":heart:", ">:sparkles:"), rows("key UP"));
        // Two DOWNs go from the last row back to the first, then to heart.
        assertEquals(list(":star:", ">:heart:", ":sparkles:"), rows("key DOWN", "key DOWN"));
        g.run("key RETURN");
        // RETURN takes the highlight, giving :heart: with the cursor at 7.
        assertEquals("field \":heart:\" 7", field());
        g.run("type  lol", "key TAB");
        // The alias word after the space becomes :joy:, with the cursor at 13.
        assertEquals("field \":heart: :joy:\" 13", field());
        g.run("key ESCAPE");
        // ESCAPE closes the chat, and the settings file then lists the picks newest first.
        assertEquals("field none", field());
        JsonArray recent = gui().getAsJsonArray("recent");
        assertEquals("joy", recent.get(0).getAsString());
        assertEquals("heart", recent.get(1).getAsString());
    }

    private static JsonObject gui() throws IOException {
        try (FileReader in = new FileReader(new File(g.gameDir, "config/finemoji/finemoji-gui.json"))) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    @Test
    public void escapeHidesUntilTheTextChangesAndTheMousePicks() {
        g.run("chat", "type :ar", "key ESCAPE");
        // Moving the cursor alone keeps the popup hidden, and the text stays :ar with the cursor
        // at 2.
        assertEquals(list(), rows("key LEFT"));
        assertEquals("field \":ar\" 2", field());
        // Changing the text with END, BACK and r brings the hints back.
        assertEquals(list(">:star:", ":heart:", ":sparkles:"), rows("key END", "key BACK", "type r"));
        // Rows are 11 high from y 192; 208 is on the second.
        assertEquals(list(":star:", ">:heart:", ":sparkles:"), rows("move 20 208"));
        // Only the left button takes a row.
        g.run("click 20 208 1", "release-mouse 20 208 1");
        // Button 1 left the text alone, with the cursor at 3, the end of :ar.
        assertEquals("field \":ar\" 3", field());
        g.run("click 20 208", "move 300 0");
        // The left click takes heart in place of :ar.
        assertEquals("field \":heart:\" 7", field());
    }

    @Test
    public void backslashBeforeTheDelimiterGivesNoHints() {
        // An escaped delimiter starts no hint.
        assertEquals(list(), rows("chat", "type \\:gr"));
        // Only right before it.
        assertEquals(list(">:grin:"), rows("chat", "type \\ :gr"));
    }

    @Test
    public void ranking() {
        // Alias prefix (red_heart) before name substring (fire), though fire is shorter.
        assertEquals(list(">:heart:", ":fire:"), rows("chat", "type :re"));
        // Among name substrings, shorter first; equal lengths keep the pack's order.
        assertEquals(list(">:star:", ":heart:", ":sparkles:"), rows("chat", "type :ar"));
        // Matching ignores case; grin and wink have the same length and keep the pack's order.
        assertEquals(list(">:grin:", ":wink:"), rows("chat", "type :IN"));
        // Alias substrings (present) are not matched after a delimiter.
        assertEquals(list(), rows("chat", "type :ese"));
    }

    @Test
    public void wordRule() {
        // hi and sear show nothing, while searc above shows that alias prefixes start at five
        // letters.
        assertEquals(list(), rows("chat", "type hi"));
        assertEquals(list(), rows("chat", "type sear"));
        // A word must stand alone, so a digit or letter right before lol blocks it.
        assertEquals(list(), rows("chat", "type 2lol"));
        assertEquals(list(), rows("chat", "type xlol"));
        // A letter right after the cursor blocks it too; LEFT puts the cursor before x.
        assertEquals(list(), rows("chat", "type lolx", "key LEFT"));
        // The ! after the cursor does not block it.
        assertEquals(list(">:joy:"), rows("chat", "type lol!", "key LEFT"));
        // A word's hints take neither the arrows nor RETURN: the line is sent.
        g.run("key UP", "key RETURN");
        // field none shows the chat closed after the line was sent.
        assertEquals("field none", field());
    }

    @Test
    public void limits() {
        // One letter after the delimiter is not enough.
        assertEquals(list(), rows("chat", "type :g"));
        // 95 x characters, a space and :gr make 99 characters.
        String text = new String(new char[95]).replace('\0', 'x') + " :gr";
        assertEquals(list(">:grin:"), rows("chat", "type " + text));
        // ":grin:" would make 102 characters of the chat's 100: nothing changes.
        g.run("key TAB");
        // The text and the cursor at 99 are unchanged, and the popup stays open.
        assertEquals("field \"" + text + "\" 99", field());
        assertEquals(list(">:grin:"), rows());
    }
}
