/*
 * Sets up the client side during mod init: it registers two key bindings, runs the common init,
 * starts networking, records the calling thread for EmojiText and cleans up server pictures. A
 * resource reload listener keeps emoji textures and the emoji registry in step with the active
 * resources. The tick handlers registered here then drive per-frame texture bookkeeping and the
 * item icon key. A TabbyChat extension is added only if its classes load.
 */
package su.fm.finemoji;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;

import su.fm.finemoji.client.items.ItemIconKey;
import su.fm.finemoji.client.network.ClientConnectHandler;
import su.fm.finemoji.client.network.PlayerLoginHandler;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiTextures;
import su.fm.finemoji.client.server.ServerPictures;
import su.fm.finemoji.client.text.EmojiText;
import su.fm.finemoji.network.FinemojiNetwork;

public class ClientProxy extends CommonProxy {

    public static final KeyBinding PANEL_KEY = new KeyBinding(
        "Панель смайлов (в открытом чате)",
        Keyboard.KEY_F1,
        "Finemoji"
    );

    @Override
    public void init(FMLInitializationEvent event) {
        ClientRegistry.registerKeyBinding(PANEL_KEY);
        ClientRegistry.registerKeyBinding(ItemIconKey.KEY);
        super.init(event);

        FinemojiNetwork.init();
        // The thread running init is handed to EmojiText as the client thread, so this call has to
        // stay on that thread.
        EmojiText.setClientThread(Thread.currentThread());
        ServerPictures.cleanUp();

        Minecraft mc = Minecraft.func_71410_x();
        ((IReloadableResourceManager) mc.func_110442_L())
            .func_110542_a(new IResourceManagerReloadListener() {
                @Override
                public void func_110549_a(IResourceManager resourceManager) {
                    // Textures are cleared before the registry reloads, so nothing cached from the
                    // old resources outlives the reload.
                    EmojiTextures.clear();
                    EmojiRegistry.getInstance().reload(resourceManager);
                }
            });

        FMLCommonHandler.instance().bus().register(new ClientConnectHandler());
        // Registering this instance is what delivers the two tick handlers below.
        FMLCommonHandler.instance().bus().register(this);
        MinecraftForge.EVENT_BUS.register(new PlayerLoginHandler());
        ItemIconKey.open();

        tryRegisterTabbyChatExtension();
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // START opens a new texture frame; END runs the item icon step, but only while that client
        // field is non-null.
        if (event.phase == TickEvent.Phase.START) {
            EmojiTextures.newFrame();
        } else if (Minecraft.func_71410_x().field_71441_e != null) {
            try {
                ItemIconKey.frame();
            } catch (RuntimeException e) {
                Finemoji.LOG.warn("[Finemoji] Item icon key failed", e);
            }
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase does work, so textures are swept once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        EmojiTextures.sweep();
        try {
            ItemIconKey.tick();
        } catch (RuntimeException e) {
            Finemoji.LOG.warn("[Finemoji] Item icon into the chat failed", e);
        }
    }

    private void tryRegisterTabbyChatExtension() {
        try {
            // Both classes are looked up by name, so TabbyChat stays optional. If either class is
            // missing, only a debug line is logged; any other reflection failure is logged as a
            // warning.
            Class<?> managerClass = Class.forName("acs.tabbychat.api.TCExtensionManager");
            Class<?> extensionClass = Class.forName("su.fm.finemoji.client.integration.tabbychat.TabbyChatEmojiExtension");

            Object instance = managerClass.getDeclaredField("INSTANCE").get(null);
            managerClass.getDeclaredMethod("registerExtension", Class.class).invoke(instance, extensionClass);
        } catch (ClassNotFoundException e) {
            Finemoji.LOG.debug("[Finemoji] TabbyChat not found, skipping extension registration");
        } catch (Exception e) {
            Finemoji.LOG.warn("[Finemoji] Failed to register TabbyChat extension", e);
        }
    }
}
