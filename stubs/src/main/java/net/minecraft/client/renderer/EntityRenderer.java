// Stand-in for Minecraft's EntityRenderer (the game): the 2D overlay setup, which the stand-in needs not.
package net.minecraft.client.renderer;

/**
 * An empty method here; the game's setupOverlayRendering sets up the projection for drawing the 2D
 * overlay.
 */
public class EntityRenderer {
    /** setupOverlayRendering */
    public void func_78478_c() {}
}
