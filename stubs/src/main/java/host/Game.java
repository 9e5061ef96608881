// The host's part (launcher): the stand-in game inside the transforming loader. FML's part (the @Mod
// class, its @SidedProxy, its event handlers), Minecraft's part (the 854x480 window, the first
// resource reload) and the command loop of shared/HOST.md; each command returns what it shows.
package host;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.ReflectionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Game implements Function<String, String> {
    private final Minecraft mc;
    private final boolean fineChatty;
    private final File serverDir;

    public Game(File mod, String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        File gameDir = new File(option(options, "--gameDir", "target/run"));
        String server = option(options, "--server", null);
        this.serverDir = server == null ? null : new File(server);
        this.fineChatty = options.contains("--with-finechatty");
        gameDir.mkdirs();
        this.mc = new Minecraft(gameDir);
        mc.func_110434_K().register(AbstractClientPlayer.field_110314_b, 64, 32);
        // The game's items: stone, wool with its colours as subtypes, a sword that takes damage.
        Item.field_150901_e.register("stone", new Item(false, 0));
        Item.field_150901_e.register("wool", new Item(true, 0));
        Item.field_150901_e.register("iron_sword", new Item(false, 250));
        if (fineChatty) Loader.loaded("finechatty");
        for (String name : modClasses(mod)) loadMod(Class.forName(name, true, getClass().getClassLoader()));
        ((SimpleReloadableResourceManager) mc.func_110442_L()).reload();
    }

    private static String option(List<String> options, String name, String fallback) {
        int at = options.lastIndexOf(name); // a later option overrides an earlier one
        return at >= 0 && at + 1 < options.size() ? options.get(at + 1) : fallback;
    }

    /** FML's part: the classes of the mod that carry @Mod. */
    private static List<String> modClasses(File mod) throws IOException {
        List<String> found = new ArrayList<String>();
        byte[] marker = "Lcpw/mods/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        if (mod.isDirectory()) {
            Path root = mod.toPath();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (file.toString().endsWith(".class") && contains(Files.readAllBytes(file), marker)) {
                        found.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } else {
            try (ZipFile jar = new ZipFile(mod)) {
                for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (contains(readAll(in), marker)) found.add(className(entry.getName()));
                    }
                }
            }
        }
        return found;
    }

    private static String className(String path) { return path.substring(0, path.length() - 6).replace('/', '.'); }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean contains(byte[] bytes, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= bytes.length; i++) {
            for (int j = 0; j < marker.length; j++) if (bytes[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    /** FML's part: the mod's id, its client-side proxy, and its init handlers. */
    private void loadMod(Class<?> type) throws Exception {
        Mod mod = type.getAnnotation(Mod.class);
        if (mod == null) return;
        Loader.loaded(mod.modid());
        for (Field field : type.getDeclaredFields()) {
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                field.setAccessible(true);
                field.set(null, Class.forName(proxy.clientSide(), true, type.getClassLoader()).getDeclaredConstructor().newInstance());
            }
        }
        Object instance = type.getDeclaredConstructor().newInstance();
        // Only @Mod.EventHandler methods that take an FMLInitializationEvent are called here. FML
        // also calls the pre-init and post-init handlers and fills @Mod.Instance fields; none of
        // that happens in this stub.
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == FMLInitializationEvent.class) {
                method.setAccessible(true);
                method.invoke(instance, new FMLInitializationEvent());
            }
        }
    }

    @Override
    public String apply(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().length() > words[0].length() ? line.trim().substring(words[0].length() + 1) : "";
        switch (words[0]) {
            case "chat": return chat(rest);
            case "type":
                for (char c : rest.toCharArray()) {
                    Keyboard.post(Keyboard.KEY_NONE, c, true);
                    Keyboard.post(Keyboard.KEY_NONE, c, false);
                }
                return input();
            case "key": return key(words);
            case "press":
            case "release":
                Keyboard.post(Keyboard.getKeyIndex(words[1]), character(words[1], false), words[0].equals("press"));
                return input();
            case "click":
            case "release-mouse":
                Mouse.post(px(words[1]), py(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0, words[0].equals("click"), 0);
                return input();
            case "move":
                Mouse.post(px(words[1]), py(words[2]), -1, false, 0);
                return input();
            case "wheel":
                Mouse.post(px(words[1]), py(words[2]), -1, false, Integer.parseInt(words[3]));
                return input();
            case "frame": return frames(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "join": return join();
            case "leave": return leave();
            case "inventory": return inventory();
            case "hover": return hover(Integer.parseInt(words[1]));
            case "field": return field();
            case "clipboard": return "clipboard \"" + GuiScreen.func_146277_j() + "\"";
            case "settings": return settings();
            case "save": return save();
            case "reload":
                ((SimpleReloadableResourceManager) mc.func_110442_L()).reload();
                return "";
            case "wait":
                try {
                    Thread.sleep(Long.parseLong(words[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "";
            default: return "unknown command " + words[0];
        }
    }

    private String chat(String text) {
        GuiScreen screen;
        if (fineChatty) {
            try {
                screen = (GuiScreen) Class.forName("acs.tabbychat.core.GuiChatTC", true, getClass().getClassLoader())
                    .getConstructor(String.class).newInstance(text);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            screen = new GuiChat(text);
        }
        mc.func_147108_a(screen);
        return "";
    }

    /** FineChatty's settings tabs (its classes are visible only with --with-finechatty). */
    private List<?> tabs() throws ReflectiveOperationException {
        Class<?> type = Class.forName("acs.tabbychat.core.TabbyChat", true, getClass().getClassLoader());
        return (List<?>) type.getField("tabs").get(type.getMethod("getInstance").invoke(null));
    }

    /** Opens FineChatty's settings on its first tab and prints the frame. */
    private String settings() {
        if (!fineChatty) return "no FineChatty";
        try {
            if (tabs().isEmpty()) return "no settings tabs";
            mc.func_147108_a((GuiScreen) tabs().get(0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return frames(1);
    }

    /** Stores FineChatty's settings: each tab saves its settings file. */
    private String save() {
        if (!fineChatty) return "no FineChatty";
        try {
            for (Object tab : tabs()) tab.getClass().getMethod("saveSettingsFile").invoke(tab);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    private String key(String[] words) {
        boolean ctrl = Arrays.asList(words).contains("ctrl");
        boolean shift = Arrays.asList(words).contains("shift");
        if (ctrl) Keyboard.post(Keyboard.KEY_LCONTROL, '\0', true);
        if (shift) Keyboard.post(Keyboard.KEY_LSHIFT, '\0', true);
        int code = Keyboard.getKeyIndex(words[1]);
        char c = character(words[1], shift);
        Keyboard.post(code, c, true);
        Keyboard.post(code, c, false);
        if (shift) Keyboard.post(Keyboard.KEY_LSHIFT, '\0', false);
        if (ctrl) Keyboard.post(Keyboard.KEY_LCONTROL, '\0', false);
        return input();
    }

    /** The character a key types. */
    private static char character(String name, boolean shift) {
        switch (name.toUpperCase()) {
            case "RETURN": return '\r';
            case "BACK": return '\b';
            case "TAB": return '\t';
            case "ESCAPE": return 27;
            case "SPACE": return ' ';
            default:
                if (name.length() == 1) return shift ? Character.toUpperCase(name.charAt(0)) : Character.toLowerCase(name.charAt(0));
                return '\0';
        }
    }

    /** GUI coordinates to window pixels, counted from the bottom. */
    private int px(String x) { return Integer.parseInt(x) * scale(); }

    private int py(String y) { return mc.field_71440_d - Integer.parseInt(y) * scale() - 1; }

    private int scale() { return new net.minecraft.client.gui.ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e(); }

    /** The screen handles the queued input; with no screen open the events are dropped. */
    private String input() {
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_146269_k();
        } else {
            while (Mouse.next()) { /* no screen */ }
            while (Keyboard.next()) { /* no screen */ }
        }
        return "";
    }

    private String frames(int count) {
        List<String> drawn = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            Screen.take();
            FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0F));
            mc.field_71456_v.func_73830_a(0F, mc.field_71462_r != null, 0, 0);
            GuiScreen screen = mc.field_71462_r;
            if (screen != null) {
                int x = Mouse.getX() / scale();
                int y = screen.field_146295_m - Mouse.getY() / scale() - 1;
                MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Pre(screen, x, y, 0F));
                screen.func_73863_a(x, y, 0F);
                MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen, x, y, 0F));
            }
            FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0F));
            drawn = Screen.take();
            if (mc.field_71462_r != null) mc.field_71462_r.func_146269_k();
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.runTasks();
            mc.field_71456_v.func_73831_a();
            if (mc.field_71462_r != null) mc.field_71462_r.func_73876_c();
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        return String.join("\n", drawn);
    }

    private SimpleNetworkWrapper channel() { return NetworkRegistry.INSTANCE.channel("Finemoji"); }

    private String join() {
        NetHandlerPlayClient handler = new NetHandlerPlayClient();
        mc.setNetHandler(handler);
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent());
        if (serverDir != null && channel() != null) {
            Server server = new Server(serverDir, channel(), handler);
            channel().connect(server::receive);
        }
        mc.field_71439_g = new EntityClientPlayerMP("Player");
        mc.field_71441_e = new WorldClient();
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(mc.field_71439_g, mc.field_71441_e));
        return "";
    }

    /** A container screen with stone, red wool (wool:14) and a damaged sword in its slots. */
    private String inventory() {
        GuiContainer screen = new GuiContainer();
        screen.slots.add(new Slot(0, 8, 84, new ItemStack((Item) Item.field_150901_e.func_82594_a("stone"), 1, 0)));
        screen.slots.add(new Slot(1, 26, 84, new ItemStack((Item) Item.field_150901_e.func_82594_a("wool"), 1, 14)));
        screen.slots.add(new Slot(2, 44, 84, new ItemStack((Item) Item.field_150901_e.func_82594_a("iron_sword"), 1, 37)));
        mc.func_147108_a(screen);
        return "";
    }

    /** Moves the mouse onto slot N of the open container; its next drawing takes that slot as hovered. */
    private String hover(int slot) {
        if (!(mc.field_71462_r instanceof GuiContainer)) return "no container open";
        int[] at = ((GuiContainer) mc.field_71462_r).slotCentre(slot);
        return apply("move " + at[0] + " " + at[1]);
    }

    private String leave() {
        if (channel() != null) channel().connect(null);
        mc.func_147108_a(null);
        mc.field_71439_g = null;
        mc.field_71441_e = null;
        mc.setNetHandler(null);
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        return "";
    }

    private String field() {
        if (!(mc.field_71462_r instanceof GuiChat)) return "field none";
        try {
            GuiTextField field = (GuiTextField) ReflectionHelper.findField(GuiChat.class, "field_146415_a").get(mc.field_71462_r);
            return "field \"" + field.func_146179_b() + "\" " + field.func_146198_h();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
