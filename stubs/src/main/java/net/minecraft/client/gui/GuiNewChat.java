// Stand-in for Minecraft's GuiNewChat (the game): the chat overlay's lines, drawn newest at the
// bottom, ten at a time from the scroll position.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;

import java.util.ArrayList;
import java.util.List;

public class GuiNewChat extends Gui {
    private final Minecraft mc;
    private final List<String> lines = new ArrayList<String>();
    private int scroll;

    public GuiNewChat(Minecraft mc) { this.mc = mc; }

    /** printChatMessage */
    public void func_146227_a(IChatComponent line) { lines.add(0, line.func_150254_d()); }

    /** drawChat */
    public void func_146230_a(int updateCounter) {
        int bottom = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78328_b() - 36;
        // The update counter is ignored, so lines never fade; the game hides lines older than 200
        // ticks while the chat is closed.
        for (int i = scroll; i < lines.size() && i < scroll + 10; i++) {
            mc.field_71466_p.func_78261_a(lines.get(i), 2, bottom - (i - scroll) * 9, 0xFFFFFF);
        }
    }

    /** scroll */
    public void func_146229_b(int amount) { scroll = Math.max(0, Math.min(Math.max(0, lines.size() - 10), scroll + amount)); }

    /** resetScroll */
    public void func_146240_d() { scroll = 0; }

    /** getChatWidth */
    public int func_146228_f() { return 320; }

    /** getChatHeight: the open chat's height */
    public int func_146246_g() { return 180; }

    /** getChatScale */
    public float func_146244_h() { return 1.0F; }
}
