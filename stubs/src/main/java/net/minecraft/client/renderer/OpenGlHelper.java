// Stand-in for Minecraft's OpenGlHelper (the game's renderer).
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class OpenGlHelper {
    /** glBlendFunc with separate alpha factors. */
    public static void func_148821_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        // The alpha factors are ignored; the game's helper uses separate alpha blending where the
        // driver has it.
        GL11.glBlendFunc(srcRgb, dstRgb);
    }
}
