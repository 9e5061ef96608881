/*
 * Boots the game once through the launcher and gives tests a handle over it. start builds the
 * argument list and keeps the returned command function, and run and frame send text commands
 * through it and split the printed output into lines. activate and call are static and reach
 * classes inside the game's own loader by reflection through Launcher.loader() rather than the
 * handle, so tests call them after start.
 */
package su.fm.finemoji;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import host.boot.Launcher;

/**
 * The stand-in game as a test drives it: started once per test class (each runs in its own JVM),
 * commands in, output out. A test begins behind the server's signature check by activating a
 * Capability in the game's class loader itself.
 */
public final class TestGame {

    /**
     * Takes one command and returns everything the game printed for it, lines joined by newlines;
     * an empty string means nothing was printed.
     */
    public final Function<String, String> game;
    public final File gameDir;

    private TestGame(Function<String, String> game, File gameDir) {
        this.game = game;
        this.gameDir = gameDir;
    }

    /** Starts the game on target/classes with a fresh game folder and the given options. */
    public static TestGame start(String... options) {
        try {
            File dir = Files.createTempDirectory("finemoji-game").toFile();
            // The classes folder comes first and can be overridden with the finemoji.classes
            // system property, then the fresh game folder; caller options are appended after
            // these.
            List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty("finemoji.classes", "target/classes"), "--gameDir", dir.getPath()));
            args.addAll(Arrays.asList(options));
            // Textures decode on the mod's worker threads; ImageIO's first use on a cold JVM is slow,
            // so it is warmed here and the tests' short waits hold on a busy machine too.
            javax.imageio.ImageIO.read(TestGame.class.getResource("/assets/finemoji/textures/emoji/missing.png"));
            return new TestGame(Launcher.start(args.toArray(new String[0])), dir);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the commands; returns their output lines. */
    public List<String> run(String... commands) {
        List<String> out = new ArrayList<String>();
        for (String command : commands) {
            String printed = game.apply(command);
            // Empty output is skipped because splitting an empty string yields one empty element,
            // which would add a blank line.
            if (!printed.isEmpty()) out.addAll(Arrays.asList(printed.split("\n")));
        }
        return out;
    }

    /** The last frame's draw list after the commands. */
    public List<String> frame(String... commands) {
        run(commands);
        // Only the frame command's own output is returned; lines printed by the preceding commands
        // are discarded.
        return run("frame");
    }

    /** Activates a capability with these features and the built-in pack, as an accepted ServerHello would. */
    public static void activate(String... features) {
        try {
            // Lookups go by name through the game's loader because the test's own copies of these
            // classes are distinct types there, with their own static state.
            ClassLoader loader = Launcher.loader();
            Class<?> builder = loader.loadClass("su.fm.finemoji.network.capability.Capability$Builder");
            Object b = builder.getConstructor().newInstance();
            builder.getMethod("addFeatures", Collection.class).invoke(b, Arrays.asList(features));
            builder.getMethod("addPacks", Collection.class).invoke(b, Arrays.asList("twemoji"));
            Object capability = builder.getMethod("build").invoke(b);
            // getMethod uses the built object's runtime class as the parameter type, so activate
            // must be declared with exactly that class.
            loader.loadClass("su.fm.finemoji.network.capability.CapabilityState")
                .getMethod("activate", capability.getClass()).invoke(null, capability);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of a class in the game's loader. */
    public static Object call(String type, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : Launcher.loader().loadClass(type).getMethods()) {
                // The first public method with this name and argument count wins, overloads of
                // equal arity are not told apart, and boxed arguments such as false are unboxed by
                // invoke for primitive parameters.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) return m.invoke(null, args);
            }
            // Thrown inside the try so a missing method is wrapped in IllegalStateException like
            // the reflective failures.
            throw new NoSuchMethodException(type + "." + method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
