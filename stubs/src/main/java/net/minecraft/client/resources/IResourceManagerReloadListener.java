// Stand-in for Minecraft's IResourceManagerReloadListener (the game).
package net.minecraft.client.resources;

public interface IResourceManagerReloadListener {
    /** onResourceManagerReload */
    void func_110549_a(IResourceManager manager);
}
