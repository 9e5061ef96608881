package su.fm.finemoji.client.gui.input;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.GuiTextField;

/**
 * Chat input field target implementation.
 * <p>
 * Wraps a {@link GuiTextField} and implements the standard input target
 * interface. Provides cursor tracking for accurate emoji insertion at the
 * current cursor position.
 *
 * @see EmojiInputTarget
 * @see GuiTextField
 */
@SideOnly(Side.CLIENT)
public class ChatInputTarget implements EmojiInputTarget {

    /**
     * May be null; every method checks it, so a target without a field reads as empty text at
     * cursor 0 and ignores writes.
     */
    private GuiTextField textField;

    /**
     * Construct a chat input target.
     *
     * @param textField The text field from the chat GUI
     */
    public ChatInputTarget(GuiTextField textField) {
        this.textField = textField;
    }

    /**
     * Get the current text from the chat text field.
     *
     * @return The text field content, or empty string if field is null
     */
    @Override
    public String getText() {
        return textField != null ? textField.func_146179_b() : "";
    }

    /**
     * Set the text in the chat text field.
     *
     * @param text The new text (GuiTextField enforces length limits)
     */
    @Override
    public void setText(String text) {
        if (textField != null) {
            textField.func_146180_a(text);
        }
    }

    /**
     * Get the current cursor position in the chat text field.
     * <p>
     * GuiTextField tracks cursor position internally and provides access
     * via getCursorPosition().
     *
     * @return The cursor position (0 to text.length()), or 0 if field is null
     */
    @Override
    public int getCursorPosition() {
        return textField != null ? textField.func_146198_h() : 0;
    }

    /**
     * Set the cursor position in the chat text field.
     *
     * @param position The new cursor position (0 to text.length())
     */
    @Override
    public void setCursorPosition(int position) {
        if (textField != null) {
            // The position is passed on unchecked; the interface asks callers to keep it within 0
            // to text length.
            textField.func_146190_e(position);
        }
    }

    /**
     * Insert text at the current cursor position in the chat text field.
     * <p>
     * Uses GuiTextField's writeText() method which handles:
     * - Inserting at cursor position
     * - Respecting max length limits
     * - Cursor position updates
     *
     * @param text Text to insert (typically a short emoji string)
     */
    @Override
    public void insertText(String text) {
        // Null or empty text is dropped here, so the field is never called for an insert that
        // would change nothing.
        if (textField != null && text != null && !text.isEmpty()) {
            textField.func_146191_b(text);
        }
    }

    /**
     * Check if this target is active (field is not null).
     *
     * @return true if target is valid, false if field is null
     */
    @Override
    public boolean isActive() {
        // Only checks that a field reference is set, not whether its screen is still shown.
        return textField != null;
    }

    /**
     * Get the underlying GuiTextField.
     *
     * @return The text field, or null if not set
     */
    public GuiTextField getTextField() {
        return textField;
    }

    /**
     * Set a new text field reference.
     *
     * @param textField The new text field
     */
    public void setTextField(GuiTextField textField) {
        // Null is accepted and makes the target inactive.
        this.textField = textField;
    }
}
