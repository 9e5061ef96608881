// Stand-in for Minecraft's IResourceManager (the game).
package net.minecraft.client.resources;

import net.minecraft.util.ResourceLocation;

import java.io.IOException;

public interface IResourceManager {
    /** getResource: FileNotFoundException when absent. */
    IResource func_110536_a(ResourceLocation location) throws IOException;
}
