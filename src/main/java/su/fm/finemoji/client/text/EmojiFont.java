package su.fm.finemoji.client.text;

/**
 * Added to FontRenderer: {@link #finemoji$renderString} draws plain text,
 * and {@link #finemoji$lines} is where EmojiText's cache lives.
 */
public interface EmojiFont {

    /**
     * Returns the x after the text; draw continues from there.
     */
    int finemoji$renderString(String text, int x, int y, int colour, boolean shadow);

    EmojiText.Cache finemoji$lines();
}
