package su.fm.finemoji.client.gui.input;

/**
 * Abstraction for emoji insertion targets.
 * Allows emoji picker to work with different text input fields
 * through a common interface.
 */
public interface EmojiInputTarget {

    /**
     * Get the current text in the input field.
     *
     * @return The current text content
     */
    String getText();

    /**
     * Set the text in the input field.
     *
     * @param text The new text content
     */
    void setText(String text);

    /**
     * Get the cursor position in the input field.
     * Position is the character index where new text will be inserted.
     *
     * @return The cursor position (0 to text.length())
     */
    int getCursorPosition();

    /**
     * Set the cursor position in the input field.
     *
     * @param position The new cursor position (0 to text.length())
     */
    void setCursorPosition(int position);

    /**
     * Insert text at the current cursor position.
     * <p>
     * This is the primary method for emoji insertion.
     * Implementation should:
     * - Insert text at cursor position
     * - Respect max length limits (if applicable)
     * - Update cursor position
     *
     * @param text Text to insert (typically a short emoji string)
     */
    void insertText(String text);

    /**
     * Check whether this target is currently active/available.
     * Used to validate that the target is still valid before insertion.
     *
     * @return true if target is active and can receive emoji, false otherwise
     */
    boolean isActive();
}
