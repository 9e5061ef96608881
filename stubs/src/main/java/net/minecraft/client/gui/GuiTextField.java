// Stand-in for Minecraft's GuiTextField (the game): holds its text, cursor, selection and length
// limit, edits them on keys as the game does, and draws the text (split at the cursor) and the cursor.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    public int field_146209_f;
    public int field_146210_g;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int selectionEnd;
    private boolean focused;
    private boolean canLoseFocus = true;
    private boolean background = true;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.width = width;
        this.height = height;
    }

    /** setText */
    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        func_146190_e(text.length());
    }

    /** getText */
    public String func_146179_b() { return text; }

    /** getSelectedText */
    public String func_146207_c() {
        return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    /** writeText: replaces the selection, within the max length, and moves the cursor after it. */
    public void func_146191_b(String value) {
        StringBuilder allowed = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) allowed.append(c);
        }
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        text = text.substring(0, start) + insert + text.substring(end);
        func_146190_e(start + insert.length());
    }

    /** deleteFromCursor: n characters, backwards when negative (the cursor moves with them). */
    public void func_146175_b(int n) {
        if (text.isEmpty()) return;
        if (selectionEnd != cursor) {
            func_146191_b("");
            return;
        }
        int from = Math.max(0, n < 0 ? cursor + n : cursor);
        int to = Math.min(text.length(), n < 0 ? cursor : cursor + n);
        text = text.substring(0, from) + text.substring(to);
        if (n < 0) func_146190_e(from);
    }

    /** getCursorPosition */
    public int func_146198_h() { return cursor; }

    /** setCursorPosition: clamped, and clears the selection. */
    public void func_146190_e(int position) {
        cursor = Math.max(0, Math.min(text.length(), position));
        selectionEnd = cursor;
    }

    /** getMaxStringLength */
    public int func_146208_g() { return maxLength; }

    /** setMaxStringLength */
    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
    }

    /** isFocused */
    public boolean func_146206_l() { return focused; }

    /** setFocused */
    public void func_146195_b(boolean value) { focused = value; }

    /** setCanLoseFocus */
    public void func_146205_d(boolean value) { canLoseFocus = value; }

    /** setEnableBackgroundDrawing */
    public void func_146185_a(boolean value) { background = value; }

    /** textboxKeyTyped */
    public boolean func_146201_a(char c, int key) {
        if (!focused) return false;
        // Only these keys act here; the game also handles ctrl with A, C, V and X, shift
        // selection, and ctrl word moves and deletes.
        switch (key) {
            case Keyboard.KEY_BACK: func_146175_b(-1); return true;
            case Keyboard.KEY_DELETE: func_146175_b(1); return true;
            case Keyboard.KEY_LEFT: func_146190_e(cursor - 1); return true;
            case Keyboard.KEY_RIGHT: func_146190_e(cursor + 1); return true;
            case Keyboard.KEY_HOME: func_146190_e(0); return true;
            case Keyboard.KEY_END: func_146190_e(text.length()); return true;
            default:
                if (c == '\u00a7' || c < ' ' || c == 127) return false;
                func_146191_b(Character.toString(c));
                return true;
        }
    }

    /** mouseClicked: focuses on a click inside, unfocuses on one outside (when it can lose focus). */
    public void func_146192_a(int x, int y, int button) {
        // A click inside only sets focus here; the game also moves the cursor to the clicked
        // character on a left click.
        if (canLoseFocus) focused = x >= field_146209_f && x < field_146209_f + width && y >= field_146210_g && y < field_146210_g + height;
    }

    /** drawTextBox: the text before the cursor, the text after it, then the cursor. */
    public void func_146194_f() {
        if (background) {
            func_73734_a(field_146209_f - 1, field_146210_g - 1, field_146209_f + width + 1, field_146210_g + height + 1, 0xFFA0A0A0);
            func_73734_a(field_146209_f, field_146210_g, field_146209_f + width, field_146210_g + height, 0xFF000000);
        }
        int colour = 0xE0E0E0;
        int x = background ? field_146209_f + 4 : field_146209_f;
        int y = background ? field_146210_g + (height - 8) / 2 : field_146210_g;
        // No scroll offset, trimming to the box width or selection highlight applies here, unlike
        // the game.
        int end = x;
        if (cursor > 0) end = font.func_78261_a(text.substring(0, cursor), x, y, colour);
        int caret = end;
        boolean inside = cursor < text.length();
        if (inside) {
            caret = end - 1;
            font.func_78261_a(text.substring(cursor), caret, y, colour);
        }
        // The cursor never blinks here; the game shows it only on alternate six-tick spans.
        if (focused) {
            if (inside) func_73734_a(caret, y - 1, caret + 1, y + 1 + 9, 0xFFD0D0D0);
            else font.func_78261_a("_", caret, y, colour);
        }
    }
}
