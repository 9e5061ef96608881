// Stand-in for Minecraft's GuiScreen (the game): size, buttons, the input handling that turns the
// Mouse and Keyboard events into clicks and keys, and the clipboard.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import java.util.ArrayList;
import java.util.List;

public class GuiScreen extends Gui {
    /**
     * A static string stands in for the clipboard; the game reads and writes the system clipboard.
     */
    private static String clipboard = "";

    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List<Object> field_146292_n = new ArrayList<Object>();
    protected FontRenderer field_146289_q;
    private int eventButton = -1;

    /** setWorldAndResolution */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        this.func_73866_w_();
    }

    /** initGui */
    public void func_73866_w_() {}

    /** drawScreen */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object button : field_146292_n) ((GuiButton) button).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** keyTyped: ESC closes the screen. */
    protected void func_73869_a(char c, int key) {
        if (key == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** mouseClicked */
    protected void func_73864_a(int x, int y, int button) {
        if (button != 0) return;
        for (Object o : new ArrayList<Object>(field_146292_n)) {
            GuiButton b = (GuiButton) o;
            if (b.func_146116_c(field_146297_k, x, y)) func_146284_a(b);
        }
    }

    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {}

    /** mouseMovedOrUp */
    protected void func_146286_b(int x, int y, int button) {}

    /** mouseClickMove */
    protected void func_146273_a(int x, int y, int button, long held) {}

    /** handleInput: every queued mouse event, then every key event. */
    public void func_146269_k() {
        while (Mouse.next()) func_146274_d();
        while (Keyboard.next()) func_146282_l();
    }

    /** handleMouseInput */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            func_73864_a(x, y, button);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1) {
            // The held time is always 0 here; the game passes the time since the button went down.
            func_146273_a(x, y, eventButton, 0L);
        }
    }

    /** handleKeyboardInput */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    /** updateScreen */
    public void func_73876_c() {}

    /** onGuiClosed */
    public void func_146281_b() {}

    /** isCtrlKeyDown */
    public static boolean func_146271_m() {
        return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
    }

    /** isShiftKeyDown */
    public static boolean func_146272_n() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }

    /** setClipboardString */
    public static void func_146275_d(String text) { clipboard = text; }

    /** getClipboardString */
    public static String func_146277_j() { return clipboard; }
}
