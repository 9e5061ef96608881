// The host's part (launcher): starts the stand-in game on the built mod. It builds the transforming
// loader, boots Mixin with the mod's configs (the jar's MixinConfigs entry, or the mixins.*.json at
// the root of a classes folder), then starts host.Game inside the loader and reads its commands from
// standard input, one a line, printing what each shows.
//
//   java -cp target/classes:$(cat target/classpath.txt) host.boot.Launcher [MOD] [--gameDir DIR]
//        [--server DIR] [--with-finechatty]
package host.boot;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.jar.JarFile;

public final class Launcher {
    private static GameLoader loader;

    private Launcher() {}

    public static void main(String[] args) throws IOException {
        Function<String, String> game = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String out;
            try {
                out = game.apply(line.trim());
            } catch (RuntimeException e) {
                out = "error " + e;
            }
            if (!out.isEmpty()) System.out.println(out);
            System.out.flush();
        }
    }

    /** Starts the game once in this JVM; returns its command handler (command line in, output out). */
    @SuppressWarnings("unchecked")
    public static synchronized Function<String, String> start(String... args) {
        if (loader != null) throw new IllegalStateException("The game runs once in a JVM");
        List<String> options = new ArrayList<String>(Arrays.asList(args));
        File mod = new File("target/classes");
        if (!options.isEmpty() && !options.get(0).startsWith("--")) mod = new File(options.remove(0));
        try {
            loader = new GameLoader(mod.toURI().toURL(), Launcher.class.getClassLoader(), options.contains("--with-finechatty"));
            MixinService.loader = loader;
            MixinBootstrap.init();
            for (String config : mixinConfigs(mod)) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            MixinService.weave();
            Class<?> game = loader.loadClass("host.Game");
            return (Function<String, String>) game.getConstructor(File.class, String[].class)
                .newInstance(mod, options.toArray(new String[0]));
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("The game did not start", e);
        }
    }

    /** The game's class loader, where the mod's classes live. */
    public static ClassLoader loader() { return loader; }

    private static List<String> mixinConfigs(File mod) throws IOException {
        List<String> configs = new ArrayList<String>();
        if (mod.isDirectory()) {
            String[] names = mod.list((dir, name) -> name.startsWith("mixins.") && name.endsWith(".json") && !name.contains("refmap"));
            if (names != null) configs.addAll(Arrays.asList(names));
        } else {
            try (JarFile jar = new JarFile(mod)) {
                String entry = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("MixinConfigs");
                if (entry != null) {
                    for (String name : entry.split(",")) configs.add(name.trim());
                }
            }
        }
        return configs;
    }
}
