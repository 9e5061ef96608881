// Stand-in for Minecraft's DynamicTexture (the game): a texture of a given size with a GL id.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public class DynamicTexture {
    private final int width;
    private final int height;
    private final String name;
    private int id = -1;

    public DynamicTexture(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /** getGlTextureId */
    public int func_110552_b() {
        // Made on first request; the game's constructor allocates the texture at once.
        if (id == -1) {
            id = GL11.glGenTextures();
            GL11.texImage(id, width, height, name);
        }
        return id;
    }
}
