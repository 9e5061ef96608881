// Stand-in for Minecraft's Tessellator (the game's renderer): gathers quad vertices and hands each
// quad to GL11, which records it in the draw list in the current GL colour.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

import java.util.ArrayList;
import java.util.List;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    private final List<float[]> vertices = new ArrayList<float[]>();

    /** startDrawingQuads */
    public void func_78382_b() { vertices.clear(); }

    /** addVertex */
    public void func_78377_a(double x, double y, double z) {
        vertices.add(GL11.transform((float) x, (float) y));
    }

    /** draw */
    public int func_78381_a() {
        for (int i = 0; i + 3 < vertices.size(); i += 4) GL11.quad(vertices.subList(i, i + 4));
        vertices.clear();
        // Always 0 here; the game's draw returns the size of the data it sent.
        return 0;
    }
}
