// Stand-in for Minecraft's TextureUtil (the game): GL texture ids, allocation and upload (the size is
// what the renderer stand-in keeps), deletion, and the missing texture.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public class TextureUtil {
    public static final DynamicTexture field_111001_a = new DynamicTexture(16, 16, "missing");

    /** glGenTextures */
    public static int func_110996_a() { return GL11.glGenTextures(); }

    /** allocateTexture: binds the id and gives it the size. */
    public static void func_110991_a(int id, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.texImage(id, width, height, null);
    }

    /** uploadTexture */
    public static int func_110988_a(int id, int[] argb, int width, int height) {
        if (argb.length < width * height) throw new IllegalArgumentException("Too few pixels for " + width + "x" + height);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        // Stores only the size; no pixels are uploaded.
        GL11.texImage(id, width, height, null);
        return id;
    }

    /** deleteTexture */
    public static void func_147942_a(int id) { GL11.glDeleteTextures(id); }
}
