package su.fm.finemoji.client.gui.layout;

import su.fm.finemoji.client.registry.EmojiDefinition;

/**
 * Position of one emoji in a section's pre-calculated grid.
 * Immutable - all values calculated during the layout phase.
 */
public class EmojiLayoutEntry {

    // Emoji at this position
    public final EmojiDefinition emoji;

    // Absolute position within scroll space
    public final int x;
    public final int y;

    /**
     * Fields are final, so a relayout needs new entries; emoji may be null, which toString prints
     * as "null".
     */
    public EmojiLayoutEntry(EmojiDefinition emoji, int x, int y) {
        this.emoji = emoji;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return String.format("EmojiLayoutEntry{emoji=%s, x=%d, y=%d}",
                emoji != null ? emoji.getCanonicalName() : "null", x, y);
    }
}
