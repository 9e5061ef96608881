package su.fm.finemoji.client.gui.layout;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import su.fm.finemoji.client.data.EmojiCategory;

/**
 * Layout structure holding pre-calculated positions of all GUI elements.
 *
 * Coordinates are in world-absolute form (panel.x, panel.y is top-left of panel).
 */
public class EmojiGuiLayout {

    // Main panel bounds (outer border)
    public Rectangle panel = new Rectangle();

    // Search field bounds (inside panel, at top)
    public Rectangle searchField = new Rectangle();

    // Sidebar bounds (left side, buttons for "jump to category")
    public Rectangle sidebar = new Rectangle();

    // Main content area (scrollable, between sidebar and scrollbar)
    public Rectangle content = new Rectangle();

    // Scrollbar track bounds
    public Rectangle scrollBar = new Rectangle();

    // Resize handle (drag corner for resizing)
    public Rectangle resizeHandle = new Rectangle();

    // Child sections (special sections: recent, favorites)
    public Rectangle recent = new Rectangle();
    public Rectangle favorites = new Rectangle();

    // List of category layouts (calculated during recalculate)
    public List<CategoryLayoutEntry> categories = new ArrayList<>();

    // Height of all content (for scrolling)
    public int contentHeight = 0;

    // Precalculated max scroll value
    public int maxScroll = 0;

    // Layout constants
    private static final int SEARCH_FIELD_INTERNAL_HEIGHT = 14;
    private static final int BORDER_WIDTH = 1;
    /**
     * 1 + 14 + 1 = 16 px.
     */
    private static final int SEARCH_FIELD_TOTAL_HEIGHT = BORDER_WIDTH + SEARCH_FIELD_INTERNAL_HEIGHT + BORDER_WIDTH;
    private static final int SIDEBAR_WIDTH = 15;
    private static final int SCROLLBAR_WIDTH = 3;
    private static final int EMOJI_SIZE = 8;
    private static final int EMOJI_ADVANCE = 9;
    private static final int PADDING = 2;

    // Section constants
    private static final int RECENT_HEIGHT = 14;
    private static final int FAVORITES_HEADER_HEIGHT = 10;
    private static final int CATEGORY_HEADER_HEIGHT = 10;

    /**
     * Recalculate layout matrices from scratch.
     * Called during window resize or when content changes.
     *
     * @param panelX Panel left X coordinate
     * @param panelY Panel top Y coordinate
     * @param panelWidth Total panel width
     * @param panelHeight Total panel height
     * @param categories The emoji categories
     * @param recentCount Number of recent emojis
     * @param favoritesCount Number of favorite emojis
     * @param collapsedCategories Category IDs that are collapsed
     */
    public void recalculate(int panelX, int panelY, int panelWidth, int panelHeight,
                           List<EmojiCategory> categories, int recentCount, int favoritesCount,
                           Set<String> collapsedCategories) {
        // Set panel bounds
        this.panel.setBounds(panelX, panelY, panelWidth, panelHeight);

        // Search field: at top of panel with border gaps
        int searchTop = panelY + BORDER_WIDTH;
        int searchX = panelX + BORDER_WIDTH;
        // Leaves one border pixel on each side plus the scrollbar width: a 200 wide panel gives a
        // 195 wide field starting 1 px in.
        int searchWidth = panelWidth - BORDER_WIDTH - SCROLLBAR_WIDTH - BORDER_WIDTH;
        this.searchField.setBounds(searchX, searchTop, searchWidth, SEARCH_FIELD_INTERNAL_HEIGHT);

        // Content area: below search field and its separator line
        int contentTop = searchTop + SEARCH_FIELD_INTERNAL_HEIGHT + BORDER_WIDTH;

        // Sidebar: left edge, full remaining height
        this.sidebar.setBounds(panelX, contentTop, SIDEBAR_WIDTH, panelHeight - (contentTop - panelY));

        // Scrollbar: right edge
        this.scrollBar.setBounds(panelX + panelWidth - SCROLLBAR_WIDTH - 3, contentTop,
                               SCROLLBAR_WIDTH, panelHeight - (contentTop - panelY) - 1);

        // Content: between sidebar and scrollbar
        int contentX = panelX + SIDEBAR_WIDTH + BORDER_WIDTH;
        // Content starts 16 px below the panel top: 1 border, 14 field, 1 separator.
        int contentY = contentTop;
        // Subtracts sidebar, scrollbar and two borders: a 200 by 120 panel gives content 180 wide
        // at panelX + 16, and 104 tall.
        int contentW = panelWidth - SIDEBAR_WIDTH - SCROLLBAR_WIDTH - BORDER_WIDTH - BORDER_WIDTH;
        int contentH = panelHeight - (contentTop - panelY);
        this.content.setBounds(contentX, contentY, contentW, contentH);

        // Resize handle: top-left corner
        int resizeHandleSize = 8;
        // The 8x8 handle overlaps the top-left corner of the search field.
        this.resizeHandle.setBounds(panelX, panelY, resizeHandleSize, resizeHandleSize);

        // Calculate content layout (sections)
        calculateContentLayout(contentX, contentY, contentW, contentH);
    }

    /**
     * Calculate content layout (Recent + Categories).
     * Sections are not laid out yet: they get zero height and the content
     * height equals the visible content area.
     */
    private void calculateContentLayout(int contentX, int contentY, int contentW, int contentH) {
        // Sections get zero height and the category list is emptied, so getCategoryLayoutEntry
        // returns null until entries are added.
        this.recent.setBounds(contentX, contentY, contentW, 0);
        this.favorites.setBounds(contentX, contentY, contentW, 0);
        // recalculate never updates maxScroll; calling updateScrollConstraints with this same
        // visible height afterwards gives maxScroll 0.
        this.contentHeight = contentH;
        this.categories.clear();
    }

    /**
     * Calculate optimal columns for emoji grid.
     */
    public int getEmojiColumnsForWidth(int contentWidth) {
        // One column per 9 px, one more than EMOJI_SIZE: 180 px gives 20 columns; zero, negative
        // or any width under 9 gives 1.
        return Math.max(1, contentWidth / EMOJI_ADVANCE);
    }

    /**
     * Get the layout entry for the category with the given ID.
     * Used by interaction handlers to find which category header was clicked.
     */
    public CategoryLayoutEntry getCategoryLayoutEntry(String categoryId) {
        for (CategoryLayoutEntry entry : categories) {
            // First match wins; a null argument matches nothing, but an entry with a null id
            // throws.
            if (entry.categoryId.equals(categoryId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Inner class representing one category block in the layout.
     * Contains both the header and emoji grid for that category.
     */
    public static class CategoryLayoutEntry {
        public String categoryId;
        public String categoryName;
        /**
         * isMouseOverHeader compares mouseY directly with y, so callers pass it already in this
         * space; isMouseOverEmoji converts from screen space itself.
         */
        public int y; // Absolute Y in scrollable content space (from content.y)
        public int height; // Total height of this category block (header + emojis)
        public boolean collapsed;
        public int contentWidth; // Width available for emoji grid

        // Helper to get header Y
        public int getHeaderY() {
            return y; // Header is at the top of the category block
        }

        // Helper to get emoji grid Y (below header)
        public int getEmojiGridY() {
            // The grid starts 10 below y even when collapsed.
            return y + CATEGORY_HEADER_HEIGHT;
        }

        // Helper to get emoji grid height
        public int getEmojiGridHeight() {
            // height includes the 10 px header: height 46 gives a 36 px grid; a height under 10
            // gives a negative value.
            return collapsed ? 0 : height - CATEGORY_HEADER_HEIGHT;
        }

        // Helper to check if mouse is over header
        public boolean isMouseOverHeader(int mouseX, int mouseY, int contentX) {
            return mouseX >= contentX &&
                   mouseX < contentX + contentWidth &&
                   mouseY >= y &&
                   mouseY < y + CATEGORY_HEADER_HEIGHT;
        }

        // Helper to check if mouse is over emoji grid
        public boolean isMouseOverEmoji(int mouseX, int mouseY, int contentX, int contentY, int scrollOffset) {
            if (collapsed) return false;
            // Convert mouse Y to content space and account for scroll offset
            int mouseCY = mouseY - contentY + scrollOffset;
            // Example: mouseY 100, contentY 40 and scroll 30 give content Y 90, tested against y +
            // 10 up to y + height.
            return mouseX >= contentX &&
                   mouseX < contentX + contentWidth &&
                   mouseCY >= getEmojiGridY() &&
                   mouseCY < y + height;
        }
    }

    /**
     * Update max scroll based on new visible height.
     * Called during resize.
     */
    public void updateScrollConstraints(int visibleHeight) {
        // Example: content 300 tall in a 104 view gives 196; content shorter than the view gives
        // 0.
        this.maxScroll = Math.max(0, contentHeight - visibleHeight);
    }

    /**
     * Clamp a scroll value to valid range.
     */
    public int clampScroll(int scroll) {
        // Uses maxScroll from the last updateScrollConstraints call, so call that first after a
        // resize.
        return Math.max(0, Math.min(scroll, maxScroll));
    }

    @Override
    public String toString() {
        return "EmojiGuiLayout{" +
               "panel=" + panel +
               ", searchField=" + searchField +
               ", sidebar=" + sidebar +
               ", content=" + content +
               ", contentHeight=" + contentHeight +
               ", categories=" + categories.size() +
               '}';
    }

    /**
     * Get the search field inner height for this layout.
     */
    public static int getSearchFieldHeight() {
        return SEARCH_FIELD_INTERNAL_HEIGHT;
    }

    /**
     * Get the sidebar width for this layout.
     */
    public static int getSideBarWidth() {
        return SIDEBAR_WIDTH;
    }
}
