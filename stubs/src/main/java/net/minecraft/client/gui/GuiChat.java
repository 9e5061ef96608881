// Stand-in for Minecraft's GuiChat (the game): the chat screen with its input field; RETURN sends the
// line (the stand-in server echoes it into the chat), ESC closes, the wheel scrolls the chat.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiChat extends GuiScreen {
    protected GuiTextField field_146415_a;
    private String field_146409_v = "";

    public GuiChat() {}

    public GuiChat(String text) { this.field_146409_v = text; }

    @Override
    public void func_73866_w_() { makeInput(field_146409_v); }

    /** Host side: the chat's input field, focused, with the text (also FineChatty's chat's). */
    protected void makeInput(String text) {
        field_146415_a = new GuiTextField(field_146289_q, 4, field_146295_m - 12, field_146294_l - 4, 12);
        field_146415_a.func_146203_f(100);
        field_146415_a.func_146185_a(false);
        field_146415_a.func_146195_b(true);
        field_146415_a.func_146180_a(text);
        field_146415_a.func_146205_d(false);
    }

    @Override
    protected void func_73869_a(char c, int key) { chatKey(c, key); }

    /** Host side: the chat's own key handling (also FineChatty's chat's). */
    protected void chatKey(char c, int key) {
        // Only ESC, RETURN and typing are handled here; the game's chat also takes TAB completion,
        // up and down for sent history, and page up and down.
        if (key == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        } else if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
            String line = field_146415_a.func_146179_b().trim();
            if (line.length() > 0) func_146403_a(line);
            field_146297_k.func_147108_a(null);
        } else {
            field_146415_a.func_146201_a(c, key);
        }
    }

    /** sendChatMessage */
    public void func_146403_a(String line) { field_146297_k.sendChat(line); }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        int wheel = Mouse.getEventDWheel();
        // This always scrolls one line per wheel event; the game scrolls seven unless shift is
        // held.
        if (wheel != 0) field_146297_k.field_71456_v.func_146158_b().func_146229_b(wheel > 0 ? 1 : -1);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        field_146415_a.func_146192_a(x, y, button);
        super.func_73864_a(x, y, button);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73734_a(2, field_146295_m - 14, field_146294_l - 2, field_146295_m - 2, Integer.MIN_VALUE);
        field_146415_a.func_146194_f();
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public void func_146281_b() {
        field_146297_k.field_71456_v.func_146158_b().func_146240_d();
    }
}
