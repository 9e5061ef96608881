// Stand-in for Minecraft's GuiButton (the game): a labelled box that takes clicks.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146127_k;
    public int field_146128_h;
    public int field_146129_i;
    public int field_146120_f = 200;
    public int field_146121_g = 20;
    public String field_146126_j;

    public GuiButton(int id, int x, int y, String label) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146126_j = label;
    }

    /** drawButton */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g, 0xFF606060);
        mc.field_71466_p.func_78261_a(field_146126_j, field_146128_h + 2, field_146129_i + (field_146121_g - 8) / 2, 0xE0E0E0);
    }

    /** mousePressed: whether the point is on the button. */
    public boolean func_146116_c(Minecraft mc, int x, int y) {
        // No enabled or visible check is made here; the game needs both for a press.
        return x >= field_146128_h && y >= field_146129_i && x < field_146128_h + field_146120_f && y < field_146129_i + field_146121_g;
    }
}
