// Stand-in for Minecraft's IResource (the game).
package net.minecraft.client.resources;

import java.io.InputStream;

public interface IResource {
    /** getInputStream */
    InputStream func_110527_b();
}
