/*
 * Builds one ContentArea per test over the built-in pack and checks its layout numbers, hit tests
 * and scrolling. area() fixes the emoji size, settings, click listener and viewport, then
 * recalculateLayout computes the sections, which ids() reads back as id@y+height. Clicks change
 * the settings (favorites, collapsed sections), and the later assertions in a test depend on the
 * layout those changes produce.
 */
package su.fm.finemoji.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.SimpleReloadableResourceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.client.gui.layout.CategorySection;
import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;

/**
 * The grid's sections over the built-in pack, in content coordinates (offset 0,0): 122 wide gives
 * 6 columns of 17 px from x 3; a section is its 13 px header and rows of 17 less 1 plus 6 padding.
 */
public class ContentAreaTest {

    private EmojiGuiSettings settings;
    private ContentArea area;
    private final List<EmojiDefinition> clicked = new ArrayList<EmojiDefinition>();

    @BeforeClass
    public static void pack() {
        // The registry singleton is filled once for the class from an empty resource manager, and
        // the built-in pack still loads.
        EmojiRegistry.getInstance().reload(new SimpleReloadableResourceManager());
    }

    /** Recent [grin] (an unknown name dropped), Favorites [heart], Symbols collapsed. */
    @Before
    public void area() {
        // The emoji size is static, so it is set before every test.
        ContentArea.setEmojiSize(12);
        settings = new EmojiGuiSettings();
        // nope is no known emoji, so Recent shows only grin.
        settings.recent.addAll(Arrays.asList("grin", "nope"));
        settings.favorites.add("heart");
        settings.setCategoryCollapsed("twemoji/symbols", true);
        area = new ContentArea(122, 84);
        area.setSettings(settings);
        area.setEmojiClickListener(clicked::add);
        area.setViewportHeight(84);
        area.recalculateLayout();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<String>();
        // Each entry reads id@y+height.
        for (CategorySection s : area.getCategorySections()) ids.add(s.getId() + "@" + s.getY() + "+" + s.getTotalHeight());
        return ids;
    }

    @Test
    public void sectionsStackRecentFavoritesThenCategoriesWithCollapsedOnesAsHeaders() {
        // Recent has no header, so its one row is 17 less 1 plus 6 padding, 22; Favorites and
        // People add the 13 px header, 35; collapsed Symbols is its header alone, 13. Starting at
        // 3 they stack: 3+22=25, 25+35=60, 60+35=95, 95+13=108.
        assertEquals(Arrays.asList("recent@3+22", "favorites@25+35", "twemoji/people@60+35", "twemoji/symbols@95+13",
            "twemoji/objects@108+35"), ids());
        assertEquals(6, area.getGridColumns());
        // The total of 146 is the last section's end, 108+35=143, plus 3; the maximum scroll is
        // 146 less the 84 px viewport, 62.
        assertEquals(146, area.getTotalHeight());
        assertEquals(62, area.getMaxScroll());
        area.setSearch(Arrays.asList(EmojiRegistry.getInstance().getEmoji("fire"), EmojiRegistry.getInstance().getEmoji("star")));
        area.recalculateLayout();
        // A search replaces every section with one headerless section of 22, the same as Recent.
        assertEquals(Collections.singletonList("search@3+22"), ids());
        // The header text carries the match count, 2 here.
        assertEquals("Найдено: 2", area.getCategorySections().get(0).getDisplayName());
        area.setSearch(Collections.<EmojiDefinition>emptyList());
        area.recalculateLayout();
        assertEquals("Ничего не найдено", area.getCategorySections().get(0).getDisplayName());
    }

    @Test
    public void clicksHitHeadersAndCellsThroughTheScrollAndMissGapsAndCollapsedSections() {
        // The click at 5,45 with button 0 lands in Favorites' first row, which starts at 25+13=38,
        // in column 0 from x 3, so heart reaches the listener.
        assertTrue(area.handleMouseClick(0, 0, 5, 45, 0));
        assertEquals("heart", clicked.get(0).getCanonicalName());
        // x 19 falls in the 1 px gap after the first 16 px cell, so nothing is hit.
        assertFalse(area.handleMouseClick(0, 0, 19, 45, 0));
        // y 112 is inside the Objects header, 108 to 121, which holds no cell.
        assertNull(area.emojiAt(0, 0, 5, 112));
        // Button 2 on Recent's grin toggles it into Favorites, in front of heart.
        assertTrue(area.handleMouseClick(0, 0, 5, 10, 2));
        assertEquals(Arrays.asList("grin", "heart"), settings.getFavorites());
        area.setScrollOffset(40);
        // With scroll 40, screen y 40 is content y 80, the first row of People under its header at
        // 60 to 73, which holds grin.
        assertEquals("grin", area.emojiAt(0, 0, 5, 80 - 40).getCanonicalName());
        // Content y 65 is the People header, so the click collapses it; neither the header click
        // nor the middle click reached the listener.
        assertTrue(area.handleMouseClick(0, 0, 100, 65 - 40, 0));
        assertTrue(settings.isCategoryCollapsed("twemoji/people"));
        assertEquals(1, clicked.size());
    }

    @Test
    public void scrollStaysWithinTheContent() {
        // The wheel moves the animation's target, as the panel's own wheel does.
        area.handleMouseWheel(1);
        // The wheel moves only the target section; the offset itself stays 0.
        assertEquals(1, area.getTargetSectionIndex());
        assertEquals(0, area.getScrollOffset());
        area.setScrollOffset(1000);
        // The offset is clamped to 0..62.
        assertEquals(62, area.getScrollOffset());
        area.setScrollOffset(-7);
        assertEquals(0, area.getScrollOffset());
        area.scroll(1000);
        // Targets stop at index 2, People at y 60, the last section top within the 62 px maximum.
        assertEquals(2, area.getTargetSectionIndex());
        area.scroll(-1000);
        assertEquals(0, area.getTargetSectionIndex());
        area.scrollToSection(4);
        assertEquals(2, area.getTargetSectionIndex());
        area.setScrollOffset(62);
        area.handleMouseClick(0, 0, 100, 60 - 62 + 5, 0);
        // Collapsing People at scroll 62 shrinks the content by 22 to 124, so the maximum drops to
        // 124-84=40 and the offset follows it.
        assertEquals(40, area.getScrollOffset());
        area.setViewportHeight(0);
        // With no viewport the maximum is the 124 px content less 10.
        assertEquals(124 - 10, area.getMaxScroll());
    }
}
