// Stand-in for Minecraft's TextureManager (the game): binding a ResourceLocation loads its PNG's size
// once under a GL id (the missing texture when there is none); the skin manager registers skins.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class TextureManager {
    private final IResourceManager resources;
    private final Map<ResourceLocation, Integer> ids = new HashMap<ResourceLocation, Integer>();

    public TextureManager(IResourceManager resources) { this.resources = resources; }

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        Integer id = ids.get(location);
        if (id == null) {
            int[] size = null;
            try (InputStream in = resources.func_110536_a(location).func_110527_b()) {
                BufferedImage image = ImageIO.read(in);
                if (image != null) size = new int[] {image.getWidth(), image.getHeight()};
            } catch (IOException e) {
                // no such texture: the missing one stands in
            }
            // Only the image's size is kept, not its pixels; as in the game, a texture that fails
            // to load is bound as the missing texture from then on.
            id = size == null ? TextureUtil.field_111001_a.func_110552_b() : register(location, size[0], size[1]);
            ids.put(location, id);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    /** Host side: a texture of that size under the location. */
    public int register(ResourceLocation location, int width, int height) {
        int id = GL11.glGenTextures();
        GL11.texImage(id, width, height, location.toString());
        ids.put(location, id);
        return id;
    }
}
