package su.fm.finemoji.client.gui.layout;

import java.util.ArrayList;
import java.util.List;

import su.fm.finemoji.client.registry.EmojiDefinition;

/**
 * Layout entry for one section in the emoji picker (Recent/Favorites/Category).
 * Tracks section metadata,
 * contents, collapse state, and pre-calculated layout geometry.
 * <p>
 * Supports:
 * - Three section types: RECENT, FAVORITES, CATEGORY
 * - Dynamic height based on collapse state
 */
public class CategorySection {

    /**
     * RECENT is the only type without a header and the only one that is not collapsible.
     */
    public enum SectionType {
        RECENT,      // Recently used emojis (no header)
        FAVORITES,   // Favorite emojis (collapsible with header)
        CATEGORY     // Category section (collapsible with header)
    }

    // Section metadata
    private SectionType type;
    private String categoryId;
    private String displayName;
    private boolean isCollapsed;

    // Content
    private List<EmojiDefinition> emojis;
    private EmojiDefinition icon;    // Icon emoji for this section

    // Layout (pre-calculated)
    private int y;                   // Y-coordinate in scroll space
    private int headerHeight;        // 0 for RECENT, header height otherwise
    private int contentHeight;       // Height of emoji grid
    private int columns;             // Number of columns in grid
    private List<EmojiLayoutEntry> emojiLayout; // Pre-calculated emoji positions

    /**
     * Header heights are set per class; changing this does not move CollapsibleHeader's 16 px or
     * EmojiGuiLayout's 10 px headers.
     */
    private static final int HEADER_HEIGHT = 13;      // Height of section headers
    private static final int EMOJI_BUTTON_SIZE = 12;
    private static final int EMOJI_BUTTON_GAP = 1;
    private static final int CONTENT_PADDING = 3;

    public CategorySection(SectionType type, String categoryId, String displayName) {
        // type must be assigned before the header height is derived from it below; type has no
        // setter, so the header height stays fixed.
        this.type = type;
        this.categoryId = categoryId;
        this.displayName = displayName;
        this.emojis = new ArrayList<>();
        this.emojiLayout = new ArrayList<>();
        this.isCollapsed = false;

        // Set header height based on type
        this.headerHeight = hasHeader() ? HEADER_HEIGHT : 0;
    }

    /**
     * Get section type.
     */
    public SectionType getType() {
        return type;
    }

    /**
     * Get category ID.
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Get display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get category ID (alias of getCategoryId).
     */
    public String getId() {
        return categoryId;
    }

    /**
     * Check if section is collapsed.
     */
    public boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * Set collapsed state.
     */
    public void setCollapsed(boolean collapsed) {
        this.isCollapsed = collapsed;
    }

    /**
     * Toggle collapse state.
     */
    public void toggleCollapsed() {
        // Does not check isCollapsible, so RECENT can be collapsed too, which drops its total
        // height to 0.
        this.isCollapsed = !isCollapsed;
    }

    /**
     * Get emojis in this section.
     */
    public List<EmojiDefinition> getEmojis() {
        return emojis;
    }

    /**
     * Set emojis for this section.
     */
    public void setEmojis(List<EmojiDefinition> emojis) {
        // The caller's list is kept by reference, so later changes to it show here; null makes
        // toString throw.
        this.emojis = emojis;
    }

    /**
     * Get Y-coordinate in scroll space.
     */
    public int getY() {
        return y;
    }

    /**
     * Set Y-coordinate in scroll space.
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Get header height of this section.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Get content height (height of the emoji grid, without header).
     */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Set content height.
     */
    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    /**
     * Get number of columns for emoji grid.
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Set number of columns for emoji grid.
     */
    public void setColumns(int cols) {
        // Not validated; 0 or a negative count is stored as given.
        this.columns = cols;
    }

    /**
     * Get pre-calculated emoji layout entries.
     */
    public List<EmojiLayoutEntry> getEmojiLayout() {
        return emojiLayout;
    }

    /**
     * Set pre-calculated emoji layout entries.
     */
    public void setEmojiLayout(List<EmojiLayoutEntry> layout) {
        // Kept by reference, like the emoji list.
        this.emojiLayout = layout;
    }

    /**
     * Get icon emoji for this section.
     */
    public EmojiDefinition getIcon() {
        return icon;
    }

    /**
     * Set icon emoji for this section.
     */
    public void setIcon(EmojiDefinition icon) {
        this.icon = icon;
    }

    /**
     * Whether this section type has a visible header.
     */
    public boolean hasHeader() {
        return type != SectionType.RECENT;
    }

    /**
     * Whether this section is collapsible.
     */
    public boolean isCollapsible() {
        return type != SectionType.RECENT;
    }

    /**
     * Calculate total height of this section (header + content).
     * If collapsed, only returns header height.
     */
    public int getTotalHeight() {
        // Example: a CATEGORY with contentHeight 40 is 53 tall expanded and 13 collapsed; a
        // collapsed RECENT section is 0 tall.
        if (isCollapsed) return headerHeight;
        return headerHeight + contentHeight;
    }

    @Override
    public String toString() {
        return String.format("CategorySection{type=%s, id=%s, collapsed=%s, emojis=%d, totalHeight=%d}",
                type, categoryId, isCollapsed, emojis.size(), getTotalHeight());
    }
}
