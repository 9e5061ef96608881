// Stand-in for LWJGL's GL12 (a renderer): the constants the mod uses, with their real values.
package org.lwjgl.opengl;

/**
 * Only two constants here; LWJGL's GL12 also declares OpenGL 1.2 functions such as glTexImage3D.
 */
public final class GL12 {
    public static final int GL_CLAMP_TO_EDGE = 0x812F;
    public static final int GL_RESCALE_NORMAL = 0x803A;

    private GL12() {}
}
