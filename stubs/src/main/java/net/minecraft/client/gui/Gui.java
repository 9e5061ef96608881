// Stand-in for Minecraft's Gui (the game): filled rectangles go into the draw list.
package net.minecraft.client.gui;

import host.Screen;

import org.lwjgl.opengl.GL11;

public class Gui {
    /** drawRect: fills x1,y1 to x2,y2 (either order) with an ARGB colour. */
    public static void func_73734_a(int x1, int y1, int x2, int y2, int argb) {
        float[] a = GL11.transform(Math.min(x1, x2), Math.min(y1, y2));
        float[] b = GL11.transform(Math.max(x1, x2), Math.max(y1, y2));
        Screen.add("rect " + Screen.num(a[0]) + " " + Screen.num(a[1]) + " " + Screen.num(b[0]) + " "
            + Screen.num(b[1]) + " " + Screen.colour(argb));
    }
}
