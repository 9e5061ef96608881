// Stand-in for FineChatty's ChatBox (an optional chat mod): the chat window's bounds and background,
// and the strip it keeps free on its right for another mod.
package acs.tabbychat.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;

public class ChatBox {
    public static int rightReserve;

    /** x, top, width, height in scaled pixels; the width yields the reserved strip. */
    public static int[] screenBounds() {
        Minecraft mc = Minecraft.func_71410_x();
        int bottom = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78328_b() - 14;
        return new int[] {0, bottom - 180, 324 - rightReserve, 180};
    }

    public static Integer panelBackground() { return 0xC0101018; }
}
