// Stand-in for Minecraft's ScaledResolution (the game): the GUI scale for a window size, chosen as the
// game's automatic setting does (largest factor that keeps at least 320x240).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width;
    private final int height;
    private final int scale;

    public ScaledResolution(Minecraft mc, int windowWidth, int windowHeight) {
        // The game's GUI-scale setting is not read; this always picks the automatic scale.
        int factor = 1;
        while (windowWidth / (factor + 1) >= 320 && windowHeight / (factor + 1) >= 240) factor++;
        this.scale = factor;
        this.width = (int) Math.ceil((double) windowWidth / factor);
        this.height = (int) Math.ceil((double) windowHeight / factor);
    }

    public int func_78326_a() { return width; }

    public int func_78328_b() { return height; }

    public int func_78325_e() { return scale; }
}
