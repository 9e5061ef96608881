// Stand-in for FineChatty's GuiChatTC (an optional chat mod): its chat screen, which creates each
// registered extension and calls it: initGui, drawScreen, keyPressed before its own key handling
// (true consumes the key) and keyTyped after, the wheel (window pixels), and onGuiClosed.
package acs.tabbychat.core;

import acs.tabbychat.api.IChatExtension;
import acs.tabbychat.api.IChatKeyboardExtension;
import acs.tabbychat.api.IChatMouseExtension;
import acs.tabbychat.api.IChatRenderExtension;
import acs.tabbychat.api.IChatUpdateExtension;
import acs.tabbychat.api.TCExtensionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;

import org.lwjgl.input.Mouse;

import java.util.List;

public class GuiChatTC extends GuiChat {
    private final List<IChatExtension> extensions = TCExtensionManager.INSTANCE.create();

    public GuiChatTC(String text) { super(text); }

    /** Opens the chat with the text. */
    public static void insertLink(Minecraft mc, String text) { mc.func_147108_a(new GuiChatTC(text)); }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        for (IChatExtension e : extensions) if (e instanceof IChatUpdateExtension) ((IChatUpdateExtension) e).initGui(this);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        for (IChatExtension e : extensions) if (e instanceof IChatRenderExtension) ((IChatRenderExtension) e).drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_73869_a(char c, int key) {
        for (IChatExtension e : extensions) {
            if (e instanceof IChatKeyboardExtension && ((IChatKeyboardExtension) e).keyPressed(c, key)) return;
        }
        super.func_73869_a(c, key);
        for (IChatExtension e : extensions) if (e instanceof IChatKeyboardExtension) ((IChatKeyboardExtension) e).keyTyped(c, key);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        for (IChatExtension e : extensions) {
            if (e instanceof IChatMouseExtension && ((IChatMouseExtension) e).mouseClicked(x, y, button)) return;
        }
        super.func_73864_a(x, y, button);
    }

    @Override
    public void func_146274_d() {
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            for (IChatExtension e : extensions) {
                if (e instanceof IChatMouseExtension
                        && ((IChatMouseExtension) e).handleMouseScroll(Mouse.getEventX(), Mouse.getEventY(), wheel)) return;
            }
        }
        for (IChatExtension e : extensions) if (e instanceof IChatMouseExtension) ((IChatMouseExtension) e).handleMouseInput();
        super.func_146274_d();
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        for (IChatExtension e : extensions) if (e instanceof IChatUpdateExtension) ((IChatUpdateExtension) e).onGuiClosed();
    }
}
