// The host's part (launcher): the transforming class loader. Every class but the JDK's, the served
// libraries' and this package's is read as bytes, woven by Mixin and defined here; the mod's own
// classes and resources are read from the mod jar (or classes folder) first. FineChatty's classes
// (acs.tabbychat.*) are visible only when it is installed.
package host.boot;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

public final class GameLoader extends ClassLoader {
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.", "com.google.",
        "org.apache.logging.", "io.netty.", "org.junit.", "junit.", "org.hamcrest.", "host.boot."
    };

    private final URLClassLoader mod;
    private final boolean fineChatty;
    volatile IMixinTransformer transformer;

    GameLoader(URL modPath, ClassLoader parent, boolean fineChatty) {
        super(parent);
        this.mod = new URLClassLoader(new URL[] {modPath}, null);
        this.fineChatty = fineChatty;
    }

    private boolean hidden(String path) {
        return !fineChatty && path.startsWith("acs/tabbychat/");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = classBytes(name);
                if (bytes == null) throw new ClassNotFoundException(name);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** The untransformed bytes of a class, or null. */
    byte[] classBytes(String name) {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String path) {
        if (hidden(path)) return null;
        URL url = mod.getResource(path);
        return url != null ? url : getParent().getResource(path);
    }

    @Override
    public Enumeration<URL> getResources(String path) throws IOException {
        return hidden(path) ? mod.findResources("none/") : getParent().getResources(path);
    }

    @Override
    public InputStream getResourceAsStream(String path) {
        URL url = getResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
