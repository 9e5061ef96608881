// Stand-in for Minecraft (the game): the window, the font, textures, resources, the current screen,
// the overlay, the player and world once joined, and the queue of tasks for the client thread.
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.util.ChatComponentText;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static Minecraft instance;

    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public final File field_71412_D;
    public final FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen field_71462_r;
    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    public final GuiIngame field_71456_v;
    public final EntityRenderer field_71460_t = new EntityRenderer();
    private final SimpleReloadableResourceManager resources = new SimpleReloadableResourceManager();
    private final TextureManager textures = new TextureManager(resources);
    private final SkinManager skins = new SkinManager(textures);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    private NetHandlerPlayClient netHandler;

    public Minecraft(File gameDir) {
        instance = this;
        this.field_71412_D = gameDir;
        this.field_71456_v = new GuiIngame(this);
    }

    /** getMinecraft */
    public static Minecraft func_71410_x() { return instance; }

    /** getResourceManager */
    public IResourceManager func_110442_L() { return resources; }

    /** getTextureManager */
    public TextureManager func_110434_K() { return textures; }

    /** getSkinManager */
    public SkinManager func_152342_ad() { return skins; }

    /** getNetHandler: null when not connected. */
    public NetHandlerPlayClient func_147114_u() { return netHandler; }

    /** Host side: connects (a net handler) or disconnects (null). */
    public void setNetHandler(NetHandlerPlayClient handler) { this.netHandler = handler; }

    /** Runs the task on the client thread: queued for the next client tick. */
    public void func_152344_a(Runnable task) { tasks.add(task); }

    /** Host side: runs the queued tasks. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** displayGuiScreen: closes the old screen, then sizes and opens the new one (null closes). */
    public void func_147108_a(GuiScreen screen) {
        // Passing null only closes the screen here; the game opens the main menu when no world is
        // loaded and the game-over screen when the player is dead.
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution scaled = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, scaled.func_78326_a(), scaled.func_78328_b());
        }
    }

    /** Host side: a chat line goes to the server, which echoes it into the chat. */
    public void sendChat(String line) {
        field_71456_v.func_146158_b().func_146227_a(new ChatComponentText("<Player> " + line));
    }
}
