/*
 * Drives the emoji button and picker panel through text commands on one game per class. Before
 * each test, fresh() resets the live settings, eco mode, server content, the saved file and the
 * panel's static scroll. settle() lets animations finish before reading a frame, at() and has()
 * search the draw list, and gui() reads the settings file that closing the chat writes. Assertions
 * compare exact draw-list lines, so a change to the default layout moves many numbers at once.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.boot.Launcher;
import su.fm.finemoji.TestGame;

/**
 * The emoji button and the picker panel in the woven GuiChat: mouse and keys at GUI coordinates,
 * results in the draw list, the chat input, the clipboard and config/finemoji/finemoji-gui.json.
 * With the defaults the button rests at 406,207 and the panel opens at 278,28, 142x175.
 */
public class EmojiPanelTest {

    private static final String UI = "su.fm.finemoji.client.gui.ChatEmojiUi";
    /**
     * The panel background at full alpha, from 278,28 to 420,203, so 142x175.
     */
    private static final String PANEL = "rect 278 28 420 203 #80000000";

    private static TestGame g;

    @BeforeClass
    public static void start() {
        g = TestGame.start();
        TestGame.activate("emoji", "emoji_gui", "animated_emoji");
    }

    /** Every test starts from the default settings, no server content and a new chat. */
    @Before
    public void fresh() throws ReflectiveOperationException {
        // settings is reached through the game's loader, so the live object the game draws from is
        // reset in place rather than replaced.
        Object live = TestGame.call(UI, "settings");
        Object defaults = live.getClass().getConstructor().newInstance();
        for (Field f : live.getClass().getFields()) {
            // Each public instance field is copied from a new defaults object; the lists are
            // shared by reference with that object, which is then discarded.
            if (!Modifier.isStatic(f.getModifiers())) f.set(live, f.get(defaults));
        }
        TestGame.call("su.fm.finemoji.client.config.EcoModeConfig", "setEnabled", false);
        TestGame.call("su.fm.finemoji.client.server.ServerContent", "clear");
        // Opening the chat and parking the mouse at 0,0 keeps the pointer off the button and panel
        // at the start.
        g.run("chat", "move 0 0");
        // The file is deleted so a test can tell when the settings are written.
        new File(g.gameDir, "config/finemoji/finemoji-gui.json").delete();
        Field scroll = Launcher.loader().loadClass("su.fm.finemoji.client.gui.EmojiPanel").getDeclaredField("sessionScrollOffset");
        scroll.setAccessible(true);
        // The static scroll would otherwise carry one test's panel position into the next.
        scroll.set(null, 0);
    }

    private static void set(String field, Object value) throws ReflectiveOperationException {
        Object live = TestGame.call(UI, "settings");
        // Writes straight to the live settings; tests set fields this way and then open the chat
        // with settle.
        live.getClass().getField(field).set(live, value);
    }

    /** The frame after the fades and glides have settled. */
    private static List<String> settle(String... commands) {
        g.run(commands);
        // Four waits of 110 ms, 440 ms in all, cover the fades and glides before the returned
        // frame.
        for (int i = 0; i < 4; i++) g.run("frame", "wait 110");
        return g.frame();
    }

    private static JsonObject gui() throws IOException {
        try (FileReader in = new FileReader(new File(g.gameDir, "config/finemoji/finemoji-gui.json"))) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static String field() {
        return g.run("field").get(0);
    }

    private static boolean has(List<String> drawn, String start, String... part) {
        // With no part given, a matching prefix is enough.
        for (String line : drawn) if (line.startsWith(start) && (part.length == 0 || line.contains(part[0]))) return true;
        return false;
    }

    /** Where a text is drawn (its last, unshadowed copy). */
    private static int[] at(List<String> drawn, String text) {
        int[] found = null;
        for (String line : drawn) {
            if (line.startsWith("text \"" + text + "\" ")) {
                String[] w = line.substring(text.length() + 8).split(" ");
                // The 8 extra characters are text, a space, the two quotes and the space after
                // them; a later match overwrites, so the last copy, drawn over its shadow, is
                // returned, with float coordinates rounded to whole pixels.
                found = new int[] {Math.round(Float.parseFloat(w[0])), Math.round(Float.parseFloat(w[1]))};
            }
        }
        return found;
    }

    @Test
    public void buttonAndPanelKeyToggleThePanelWhichFadesIn() {
        List<String> drawn = settle();
        // The button is 14 px square at 406,207, with its 8 px icon inset by 3.
        assertTrue(drawn.contains("rect 406 207 420 221 #80000000"));
        assertTrue(has(drawn, "quad ", " 409 210 8 8"));
        drawn = g.frame("click 410 212");
        // Right after the click the panel is drawn, but not yet at the full alpha of PANEL.
        assertTrue(has(drawn, "rect 278 ") && !drawn.contains(PANEL));
        assertTrue(settle().contains(PANEL));
        // F1 toggles the panel like the button.
        assertFalse(has(settle("key F1"), "rect 278 "));
        assertTrue(settle("key F1").contains(PANEL));
        assertFalse(has(settle("click 410 212"), "rect 278 "));
    }

    @Test
    public void ctrlDragMovesTheButtonSnapsBackNearItsSpotAndIsSaved() throws IOException {
        // The grab point is 4,5 inside the button, so dropping at 200,100 places it at 196,95.
        g.run("press LCONTROL", "click 410 212", "release LCONTROL", "move 200 100", "frame", "release-mouse 200 100");
        JsonObject button = gui().getAsJsonObject("button");
        assertEquals(196, button.get("x").getAsInt());
        assertEquals(95, button.get("y").getAsInt());
        assertFalse(button.get("right").getAsBoolean() || button.get("bottom").getAsBoolean());
        assertTrue(has(g.frame("chat"), "rect 196 95 210 109 "));
        g.run("press LCONTROL", "click 200 100", "release LCONTROL", "move 414 215", "frame", "release-mouse 414 215");
        // Dropped at 414,215 the button would sit at 410,210, near its 406,207 spot, so it snaps
        // back and no button entry is saved.
        assertFalse(gui().has("button"));
        assertTrue(has(g.frame(), "rect 406 207 420 221 "));
    }

    @Test
    public void firstOpenPlacesThePanelByTheButtonAndItReopensWithTheNextChat() throws IOException {
        assertTrue(settle("click 410 212").contains(PANEL));
        g.run("key ESCAPE");
        assertEquals("field none", field());
        JsonObject saved = gui();
        // ESCAPE closed the chat and saved isOpen together with the position where the first open
        // placed the panel.
        assertTrue(saved.get("isOpen").getAsBoolean());
        assertEquals(278, saved.get("windowX").getAsInt());
        assertEquals(28, saved.get("windowY").getAsInt());
        assertTrue(settle("chat").contains(PANEL));
    }

    @Test
    public void leftClickInsertsAtTheCursorIntoRecentAndMiddleClickTogglesFavorite() throws IOException {
        // LEFT puts the cursor between a and b before the panel opens.
        settle("type ab", "key LEFT", "click 410 212");
        g.run("click 305 70");
        // The six characters of :grin: go in at the cursor, moving it from 1 to 7.
        assertEquals("field \"a:grin:b\" 7", field());
        assertEquals("grin", gui().getAsJsonArray("recent").get(0).getAsString());
        List<String> drawn = settle();
        // Recent now shows grin at 299,52 and pushes the category header down to y 72.
        assertTrue(has(drawn, "quad ", " 299 52 12 12"));
        assertEquals(72, at(drawn, "Smileys & People")[1]);
        // A middle click on the emoji at 322,92 makes it a favorite, and the favorites header
        // appears.
        assertTrue(at(settle("click 322 92 2"), "Избранное") != null);
        g.run("click 305 92 2");
        // With that section drawn, 305,92 holds the new favorite, so a middle click removes it and
        // the section goes.
        assertTrue(at(settle(), "Избранное") == null);
        g.run("click 322 92 2", "key ESCAPE");
        // The first favorite saved is joy, the emoji at 322,92.
        assertEquals("joy", gui().getAsJsonArray("favorites").get(0).getAsString());
    }

    @Test
    public void contextMenuCopiesTogglesFavoriteAndClosesOnEscOrAClickOutside() throws IOException {
        settle("click 410 212");
        List<String> menu = settle("click 305 70 1");
        // No server limit is set yet, so the size item is absent.
        assertTrue(at(menu, ":grin:") != null && at(menu, "Копировать") != null && at(menu, "Размер") == null);
        g.run("click 315 92");
        // The first item copies the emoji's code.
        assertEquals("clipboard \":grin:\"", g.run("clipboard").get(0));
        assertTrue(at(settle(), "Копировать") == null);
        g.run("click 305 70 1", "frame", "click 315 107");
        // The item below it toggles the favorite.
        assertEquals("grin", gui().getAsJsonArray("favorites").get(0).getAsString());
        // On a favorite the menu shows the removal label instead.
        assertTrue(at(settle("click 305 100 1"), "Убрать из избранного (СКМ)") != null);
        assertTrue(at(settle("key ESCAPE"), "Копировать") == null);
        // ESCAPE closed only the menu, and the chat is still open with an empty input.
        assertEquals("field \"\" 0", field());
        g.run("click 305 100 1", "frame", "click 100 100");
        assertTrue(at(settle(), "Копировать") == null);
    }

    @Test
    public void sizeItemNeedsAServerLimitAndInsertsTheSizeThePickerSteps() throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write("{\"max_size\": 64}".getBytes(StandardCharsets.UTF_8));
        }
        // The server manifest arrives as one deflated part carrying max_size 64, then rights with
        // no permissions and 32; only after both does the size item appear.
        TestGame.call("su.fm.finemoji.client.server.ServerContent", "manifestPart", 1, 0, 1, deflated.toByteArray());
        TestGame.call("su.fm.finemoji.client.server.ServerContent", "rights", new HashSet<String>(), 32);
        settle("click 410 212");
        int[] size = at(settle("click 305 70 1"), "Размер");
        // Hovering just right of the size item opens its picker.
        List<String> picker = settle("move " + (size[0] + 5) + " " + size[1]);
        int[] insert = at(picker, "Вставить");
        g.run("click " + insert[0] + " " + insert[1]);
        // Insert with the default size gives :grin.#16:, with the cursor at 10.
        assertEquals("field \":grin.#16:\" 10", field());
        g.run("click 305 70 1", "frame", "move " + (size[0] + 5) + " " + size[1], "frame");
        int[] h = at(settle(), "H");
        // The wheel over the H field and the arrow keys change the size before the second insert.
        g.run("wheel " + (h[0] + 40) + " " + h[1] + " 1", "key DOWN", "key UP shift");
        g.run("click " + insert[0] + " " + insert[1]);
        // The new code follows the first, and the cursor ends at 24.
        assertEquals("field \":grin.#16::grin.#w16h24:\" 24", field());
    }

    @Test
    public void headerClickCollapsesAndExpandsItsSectionAndTheStateIsSaved() throws IOException {
        settle("click 410 212");
        List<String> drawn = settle("click 320 52");
        // Clicking the header at 320,52 collapses it, lifting Symbols to y 63.
        assertEquals(63, at(drawn, "Symbols")[1]);
        // grin's cell at 299,65 is no longer drawn.
        assertFalse(has(drawn, "quad ", " 299 65 12 12"));
        g.run("key ESCAPE");
        assertTrue(gui().getAsJsonObject("categoryCollapsedState").get("twemoji/people").getAsBoolean());
        assertEquals(63, at(settle("chat"), "Symbols")[1]);
        // Reopening keeps the collapsed state, and expanding it again puts Symbols at 85, 22
        // lower.
        assertEquals(85, at(settle("click 320 52"), "Symbols")[1]);
    }

    @Test
    public void wheelScrollBarAndSidebarMoveTheGrid() throws ReflectiveOperationException {
        set("isOpen", true);
        set("iconSize", 24);
        set("windowX", 250);
        set("windowY", 20);
        set("windowHeight", 100);
        // Content from y 36, 84 high, over 176 of sections: scrolls 0..92; the bar is 83 high.
        assertEquals(118, at(settle("chat"), "Symbols")[1]);
        // One wheel notch moves the grid 58 px up.
        assertEquals(60, at(settle("wheel 330 80 -1"), "Symbols")[1]);
        // Dragging the thumb 20 px down scrolls further, putting Symbols at 26.
        g.run("click 388 70", "move 388 90", "frame", "release-mouse 388 90");
        assertEquals(26, at(settle(), "Symbols")[1]);
        g.run("click 388 40", "release-mouse 388 40");
        // A click on the track above the thumb moves back up to 99.
        assertEquals(99, at(settle(), "Symbols")[1]);
        // Hovering the sidebar at 257,53 shows the Symbols label at x 270.
        assertEquals(270, at(settle("move 257 53"), "Symbols")[0]);
        g.run("click 257 53", "move 330 80", "frame", "wait 40");
        int gliding = at(g.frame(), "Symbols")[1];
        // 40 ms after the click the grid is between its start and its target.
        assertTrue(gliding < 99 && gliding > 42);
        // Once settled, the Symbols header is at 42.
        assertEquals(42, at(settle(), "Symbols")[1]);
    }

    @Test
    public void searchFiltersInsertsTheBestMatchDeletesAndClears() {
        settle("click 410 212");
        // Hovering 396,34 shows the search hint.
        assertTrue(at(settle("move 396 34"), "Поиск") != null);
        g.run("click 396 34", "type he", "move 285 50");
        // he matches 2 emojis, and h alone matches 7.
        assertTrue(at(settle(), "Найдено: 2") != null);
        g.run("key BACK");
        assertTrue(at(settle(), "Найдено: 7") != null);
        g.run("key RETURN");
        // RETURN inserts the best match, heart.
        assertEquals("field \":heart:\" 7", field());
        List<String> drawn = settle("key ESCAPE");
        // ESCAPE clears the search but not the chat: the categories return, the typed h is gone,
        // and the input keeps :heart:.
        assertTrue(at(drawn, "Smileys & People") != null && at(drawn, "h") == null);
        assertEquals("field \":heart:\" 7", field());
    }

    @Test
    public void headerDragMovesAndGripResizesFromTheTopLeftAndBothAreSaved() throws IOException {
        settle("click 410 212");
        g.run("click 320 35", "move 300 45", "frame", "release-mouse 300 45");
        // Dragging the header by -20,+10 moves the 142x175 panel to 258,38.
        assertTrue(settle().contains("rect 258 38 400 213 #80000000"));
        g.run("click 262 42", "move 272 62", "frame", "release-mouse 272 62");
        // The top-left grip moves by +10,+20 while the right and bottom edges stay at 400,213,
        // leaving 132x155.
        assertTrue(settle().contains("rect 268 58 400 213 #80000000"));
        g.run("key ESCAPE");
        JsonObject saved = gui();
        assertEquals(268, saved.get("windowX").getAsInt());
        assertEquals(58, saved.get("windowY").getAsInt());
        assertEquals(132, saved.get("windowWidth").getAsInt());
        assertEquals(155, saved.get("windowHeight").getAsInt());
    }

    /** Slip: past the minimum size the grip moved the panel, sliding its right and bottom edges. */
    @Test
    public void gripKeepsTheRightAndBottomEdgesAtTheMinimumSize() {
        settle("click 410 212");
        g.run("click 282 32", "move 402 152", "frame", "release-mouse 402 152");
        // Dragged 120 px each way, the grip stops at 120x100, with the right and bottom edges at
        // 420,203.
        assertTrue(settle().contains("rect 300 103 420 203 #80000000"));
        g.run("click 304 107", "move 0 0", "frame", "release-mouse 0 0");
        // Dragging the grip to 0,0 grows the panel back with those edges fixed.
        assertTrue(settle().contains("rect 0 0 420 203 #80000000"));
    }

    @Test
    public void ecoBoxStopsAnimationsAndDockBoxGluesThePanelToTheChat() throws IOException {
        settle("click 410 212");
        String wave = "quad #.* 367 65 12 12.*";
        // With eco mode off, the waving emoji at 367,65 draws differently 130 ms apart.
        assertNotEquals(g.frame().stream().filter(l -> l.matches(wave)).findFirst(),
            g.frame("wait 130").stream().filter(l -> l.matches(wave)).findFirst());
        g.run("click 414 33");
        assertTrue(gui().get("ecoMode").getAsBoolean());
        // With eco mode on, the same quad repeats.
        assertEquals(g.frame().stream().filter(l -> l.matches(wave)).findFirst(),
            g.frame("wait 130").stream().filter(l -> l.matches(wave)).findFirst());
        g.run("click 406 33");
        assertTrue(gui().get("docked").getAsBoolean());
        // The chat is 324 wide and 180 high above y 226; the docked panel is 178 wide, so it
        // is pulled left to 249 to stay on screen.
        assertTrue(settle().contains("rect 249 46 426 226 #80000000"));
    }

    @Test
    public void closingTheChatSavesTheSettings() throws IOException {
        settle("click 410 212", "click 320 52");
        // Nothing is written while the chat stays open.
        assertFalse(new File(g.gameDir, "config/finemoji/finemoji-gui.json").exists());
        g.run("key ESCAPE");
        JsonObject saved = gui();
        // ESCAPE writes both the open state and the collapsed section.
        assertTrue(saved.get("isOpen").getAsBoolean());
        assertTrue(saved.getAsJsonObject("categoryCollapsedState").get("twemoji/people").getAsBoolean());
    }

    /** Slip: left and middle clicks above the content reached cells scrolled out of view. */
    @Test
    public void clicksAboveTheContentMissCellsScrolledOutOfView() throws ReflectiveOperationException, IOException {
        set("isOpen", true);
        set("windowX", 250);
        set("windowY", 20);
        set("windowHeight", 100);
        // Scrolled by 27, the gap at y 34..35 under the drag strip lies over the grin cell.
        settle("chat", "wheel 330 80 -1");
        // Left and middle clicks at 280,35, in the 34..35 gap, hit no cell.
        g.run("click 280 35", "click 280 35 2");
        assertEquals("field \"\" 0", field());
        g.run("key ESCAPE");
        assertEquals(0, gui().getAsJsonArray("favorites").size());
        // Neither click inserted text, added a favorite or reached Recent.
        assertEquals(0, gui().getAsJsonArray("recent").size());
    }
}
