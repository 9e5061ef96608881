// Stand-in for Minecraft's RenderHelper (the game's renderer): item lighting on and off.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class RenderHelper {
    /**
     * Only turns the lighting flag on; the game's also sets up its two item lights.
     */
    public static void func_74520_c() { GL11.glEnable(GL11.GL_LIGHTING); }

    public static void func_74518_a() { GL11.glDisable(GL11.GL_LIGHTING); }
}
