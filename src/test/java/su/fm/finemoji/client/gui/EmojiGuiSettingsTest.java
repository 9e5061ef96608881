/*
 * Tests EmojiGuiSettings against a temporary folder. save writes finemoji-gui.json and load reads
 * it into a new object, falling back to defaults for an absent, empty or malformed file and
 * clamping iconSize. The last two tests drive the in-memory Recent and Favorites lists directly,
 * without saving.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;

/** The picker's settings file: each field saved and loaded, the caps on Recent and Favorites. */
public class EmojiGuiSettingsTest {

    private static File dir(String json) throws IOException {
        File dir = Files.createTempDirectory("finemoji-gui").toFile();
        // With null no file is written, so load sees an absent file.
        if (json != null) Files.write(new File(dir, "finemoji-gui.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void everyFieldSurvivesSaveAndLoad() throws IOException {
        EmojiGuiSettings s = new EmojiGuiSettings();
        s.windowX = 10;
        s.windowY = 20;
        s.windowWidth = 150;
        s.windowHeight = 110;
        s.isOpen = true;
        s.recent.addAll(Arrays.asList("joy", "grin"));
        s.favorites.addAll(Arrays.asList("star", "fire"));
        s.setCategoryCollapsed("twemoji/people", true);
        s.ecoMode = true;
        s.docked = true;
        s.iconSize = 20;
        s.buttonMoved = true;
        s.buttonRight = true;
        s.buttonOffsetX = 5;
        s.buttonOffsetY = 7;
        File dir = dir(null);
        s.save(dir);
        // load is static and returns a new object, so every compared value went through the file.
        EmojiGuiSettings l = EmojiGuiSettings.load(dir);
        assertEquals(Arrays.asList(10, 20, 150, 110, 20, 5, 7),
            Arrays.asList(l.windowX, l.windowY, l.windowWidth, l.windowHeight, l.iconSize, l.buttonOffsetX, l.buttonOffsetY));
        // buttonBottom was never set and comes back false.
        assertEquals(Arrays.asList(true, true, true, true, true, false),
            Arrays.asList(l.isOpen, l.ecoMode, l.docked, l.buttonMoved, l.buttonRight, l.buttonBottom));
        assertEquals(Arrays.asList("joy", "grin"), l.getRecent());
        assertEquals(Arrays.asList("star", "fire"), l.getFavorites());
        // Only the collapsed category is stored, as a map entry to true.
        assertEquals(Collections.singletonMap("twemoji/people", true), l.categoryCollapsedState);
        s.buttonMoved = false;
        s.save(dir);
        // Saving again overwrites the file, so the cleared flag is not kept from the earlier save.
        assertFalse(EmojiGuiSettings.load(dir).buttonMoved);
    }

    @Test
    public void absentEmptyPartialOrMalformedFilesGiveDefaults() throws IOException {
        EmojiGuiSettings d = EmojiGuiSettings.load(dir(null));
        // The defaults are a window at 0,0, 142x175, and icon size 12.
        assertEquals(Arrays.asList(0, 0, 142, 175, 12), Arrays.asList(d.windowX, d.windowY, d.windowWidth, d.windowHeight, d.iconSize));
        assertFalse(d.isOpen || d.docked || d.ecoMode || d.buttonMoved);
        assertEquals(142, EmojiGuiSettings.load(dir("")).windowWidth);
        EmojiGuiSettings p = EmojiGuiSettings.load(dir("{\"windowY\": 9, \"iconSize\": 30}"));
        // Missing fields keep their defaults, and iconSize 30 is clamped to 24.
        assertEquals(Arrays.asList(0, 9, 24), Arrays.asList(p.windowX, p.windowY, p.iconSize));
        // Below the range, 2 is raised to 8, so iconSize stays within 8 to 24; the next file has a
        // button object with right, bottom and x but no y.
        assertEquals(8, EmojiGuiSettings.load(dir("{\"iconSize\": 2}")).iconSize);
        // A malformed file gives the defaults, not what was read before the fault.
        assertFalse(EmojiGuiSettings.load(dir("{\"button\": {\"right\": true, \"bottom\": false, \"x\": 3}}")).buttonMoved);
    }

    @Test
    public void recentKeepsTheNewest27WithoutRepeats() {
        EmojiGuiSettings s = new EmojiGuiSettings();
        // Thirty adds against the limit of 27 drop the three oldest, e0 to e2, and the list keeps
        // the newest first.
        for (int i = 0; i < 30; i++) s.addToRecent("e" + i);
        assertEquals(EmojiGuiSettings.RECENT_LIMIT, s.recent.size());
        assertEquals("e29", s.recent.getFirst());
        assertEquals("e3", s.recent.getLast());
        // Adding e10 again moves it to the front without growing the list or leaving a second
        // copy.
        s.addToRecent("e10");
        assertEquals("e10", s.recent.getFirst());
        assertEquals(27, s.recent.size());
        assertEquals(s.recent.indexOf("e10"), s.recent.lastIndexOf("e10"));
    }

    @Test
    public void favoritesKeepTheNewest45AndToggleOff() {
        EmojiGuiSettings s = new EmojiGuiSettings();
        // At the limit of 45 the 46th toggle pushes out the oldest, e0, and the newest comes
        // first.
        for (int i = 0; i < 46; i++) s.toggleFavorite("e" + i);
        assertEquals(EmojiGuiSettings.FAVORITES_LIMIT, s.favorites.size());
        assertEquals("e45", s.getFavorites().get(0));
        assertFalse(s.isFavorite("e0"));
        assertTrue(s.isFavorite("e1"));
        // Toggling a present favorite removes it, leaving 44.
        s.toggleFavorite("e20");
        assertFalse(s.isFavorite("e20"));
        assertEquals(44, s.favorites.size());
    }
}
