// Stand-in for Minecraft's SimpleReloadableResourceManager (the game): resources are the mods'
// assets/NS/PATH found by the game's class loader; a reload calls every listener in order, the
// language first.
package net.minecraft.client.resources;

import net.minecraft.util.ResourceLocation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleReloadableResourceManager implements IReloadableResourceManager {
    private final List<IResourceManagerReloadListener> listeners = new ArrayList<IResourceManagerReloadListener>();

    public SimpleReloadableResourceManager() { listeners.add(new I18n.Language()); }

    @Override
    public IResource func_110536_a(ResourceLocation location) throws IOException {
        final String path = "assets/" + location.func_110624_b() + "/" + location.func_110623_a();
        // Looks only on the class path, not in resource packs; as in the game, a missing resource
        // throws FileNotFoundException.
        if (getClass().getClassLoader().getResource(path) == null) throw new FileNotFoundException(location.toString());
        return new IResource() {
            @Override
            public InputStream func_110527_b() { return getClass().getClassLoader().getResourceAsStream(path); }
        };
    }

    @Override
    public void func_110542_a(IResourceManagerReloadListener listener) { listeners.add(listener); }

    /** Host side: the resource reload. */
    public void reload() {
        for (IResourceManagerReloadListener listener : new ArrayList<IResourceManagerReloadListener>(listeners)) {
            listener.func_110549_a(this);
        }
    }
}
