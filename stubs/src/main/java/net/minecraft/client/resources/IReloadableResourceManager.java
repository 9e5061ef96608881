// Stand-in for Minecraft's IReloadableResourceManager (the game).
package net.minecraft.client.resources;

public interface IReloadableResourceManager extends IResourceManager {
    /** registerReloadListener */
    void func_110542_a(IResourceManagerReloadListener listener);
}
