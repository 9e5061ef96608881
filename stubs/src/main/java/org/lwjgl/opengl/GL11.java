// Stand-in for LWJGL's GL11 (a renderer): holds the GL state the mod sets and reads (capabilities,
// colour, bound texture and the textures' sizes, the matrix) and records textured quads in the
// draw list of host.Screen (with the texture rectangle, in texels, that glTexCoord2f gave them);
// untextured quads are recorded as rects.
package org.lwjgl.opengl;

import host.Screen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GL11 {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_LINES = 0x0001;
    public static final int GL_QUADS = 0x0007;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_ALPHA_TEST = 0x0BC0;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_MAX_TEXTURE_SIZE = 0x0D33;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_TEXTURE_WIDTH = 0x1000;
    public static final int GL_TEXTURE_HEIGHT = 0x1001;
    public static final int GL_NEAREST = 0x2600;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;

    private static final Set<Integer> enabled = new HashSet<Integer>();
    private static final Map<Integer, int[]> sizes = new HashMap<Integer, int[]>();
    private static final Map<Integer, String> names = new HashMap<Integer, String>();
    private static final Deque<float[]> matrices = new ArrayDeque<float[]>();
    /**
     * Only 2D scale and translation are kept; rotation and z are not applied.
     */
    private static float[] matrix = {1, 1, 0, 0}; // scale x, scale y, translate x, translate y
    private static final float[] colour = {1, 1, 1, 1};
    private static final List<float[]> vertices = new ArrayList<float[]>();
    private static int mode = -1;
    private static float[] texCoord; // the last glTexCoord2f since glBegin, or null
    private static int bound;
    private static int nextId = 1;

    static {
        // On from the start here; in GL, GL_TEXTURE_2D starts disabled.
        enabled.add(GL_TEXTURE_2D);
    }

    private GL11() {}

    public static void glEnable(int cap) { enabled.add(cap); }

    public static void glDisable(int cap) { enabled.remove(cap); }

    public static boolean glIsEnabled(int cap) { return enabled.contains(cap); }

    /**
     * Ignored: blending is neither applied nor recorded.
     */
    public static void glBlendFunc(int src, int dst) {}

    public static void glColor4f(float r, float g, float b, float a) {
        colour[0] = r;
        colour[1] = g;
        colour[2] = b;
        colour[3] = a;
    }

    public static void glBindTexture(int target, int id) { bound = id; }

    public static int glGenTextures() { return nextId++; }

    public static void glDeleteTextures(int id) {
        sizes.remove(id);
        names.remove(id);
        if (bound == id) bound = 0;
    }

    /** Host side: gives the bound texture a size and, optionally, a name for the draw list. */
    public static void texImage(int id, int width, int height, String name) {
        sizes.put(id, new int[] {width, height});
        if (name != null) names.put(id, name);
    }

    public static int glGetInteger(int pname) {
        if (pname == GL_TEXTURE_BINDING_2D) return bound;
        // A fixed value; GL reports the driver's limit. Any other name gives 0.
        if (pname == GL_MAX_TEXTURE_SIZE) return 8192;
        return 0;
    }

    public static int glGetTexLevelParameteri(int target, int level, int pname) {
        int[] size = sizes.get(bound);
        if (size == null) return 0;
        return pname == GL_TEXTURE_WIDTH ? size[0] : pname == GL_TEXTURE_HEIGHT ? size[1] : 0;
    }

    public static void glTexParameteri(int target, int pname, int param) {}

    public static void glLineWidth(float width) {}

    /**
     * Ignored, so the scissor test clips nothing.
     */
    public static void glScissor(int x, int y, int width, int height) {}

    public static void glPushMatrix() { matrices.push(matrix.clone()); }

    /**
     * On an empty stack this resets to the identity, where GL raises a stack underflow error and
     * leaves the matrix as it was.
     */
    public static void glPopMatrix() { matrix = matrices.isEmpty() ? new float[] {1, 1, 0, 0} : matrices.pop(); }

    public static void glTranslatef(float x, float y, float z) {
        matrix[2] += x * matrix[0];
        matrix[3] += y * matrix[1];
    }

    public static void glScalef(float x, float y, float z) {
        matrix[0] *= x;
        matrix[1] *= y;
    }

    public static void glBegin(int m) {
        mode = m;
        vertices.clear();
        // Cleared at glBegin, unlike GL, where the current texture coordinate carries over into
        // the next begin.
        texCoord = null;
    }

    public static void glTexCoord2f(float u, float v) { texCoord = new float[] {u, v}; }

    public static void glVertex2i(int x, int y) { glVertex3f(x, y, 0); }

    public static void glVertex2f(float x, float y) { glVertex3f(x, y, 0); }

    public static void glVertex3f(float x, float y, float z) {
        float[] at = {x * matrix[0] + matrix[2], y * matrix[1] + matrix[3]};
        vertices.add(texCoord == null ? at : new float[] {at[0], at[1], texCoord[0], texCoord[1]});
    }

    public static void glEnd() {
        // Only GL_QUADS is recorded; lines and other modes draw nothing.
        if (mode == GL_QUADS) {
            for (int i = 0; i + 3 < vertices.size(); i += 4) quad(vertices.subList(i, i + 4));
        }
        mode = -1;
        vertices.clear();
    }

    /** Records one quad: textured with the bound texture, or a rect in the current colour. */
    public static void quad(List<float[]> corners) {
        float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
        for (float[] v : corners) {
            x1 = Math.min(x1, v[0]);
            y1 = Math.min(y1, v[1]);
            x2 = Math.max(x2, v[0]);
            y2 = Math.max(y2, v[1]);
        }
        // Each quad becomes its bounding box, and a textured quad drops the colour, which GL would
        // tint the texture with.
        if (enabled.contains(GL_TEXTURE_2D)) {
            Screen.add("quad " + texture(bound) + " " + Screen.num(x1) + " " + Screen.num(y1) + " "
                + Screen.num(x2 - x1) + " " + Screen.num(y2 - y1) + texels(corners));
        } else {
            int argb = (Math.round(colour[3] * 255) << 24) | (Math.round(colour[0] * 255) << 16)
                | (Math.round(colour[1] * 255) << 8) | Math.round(colour[2] * 255);
            Screen.add("rect " + Screen.num(x1) + " " + Screen.num(y1) + " " + Screen.num(x2) + " "
                + Screen.num(y2) + " " + Screen.colour(argb));
        }
    }

    /** The texture rectangle of a quad in texels of the bound texture (` uv U1 V1 U2 V2`), or "". */
    private static String texels(List<float[]> corners) {
        int[] size = sizes.get(bound);
        if (size == null || corners.get(0).length < 4) return "";
        float u1 = Float.MAX_VALUE, v1 = Float.MAX_VALUE, u2 = -Float.MAX_VALUE, v2 = -Float.MAX_VALUE;
        for (float[] v : corners) {
            u1 = Math.min(u1, v[2] * size[0]);
            v1 = Math.min(v1, v[3] * size[1]);
            u2 = Math.max(u2, v[2] * size[0]);
            v2 = Math.max(v2, v[3] * size[1]);
        }
        return " uv " + texel(u1) + " " + texel(v1) + " " + texel(u2) + " " + texel(v2);
    }

    private static String texel(float t) { return Screen.num(Math.round(t * 100) / 100F); }

    /** The draw list's name of a texture: its ResourceLocation, or its id, then its size. */
    public static String texture(int id) {
        int[] size = sizes.get(id);
        String name = names.containsKey(id) ? names.get(id) : "#" + id;
        return size == null ? name : name + " " + size[0] + "x" + size[1];
    }

    /** Host side: applies the current matrix to a point. */
    public static float[] transform(float x, float y) {
        return new float[] {x * matrix[0] + matrix[2], y * matrix[1] + matrix[3]};
    }
}
