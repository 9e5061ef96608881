// Stand-in for FineChatty's GuiChatTC (an optional chat mod): its chat screen, a GuiChat with its own
// init, drawing (its chat box's background, then the input), keys and close (the game's GuiChat
// versions of these do not run). It creates each registered extension and calls it: initGui,
// drawScreen, keyPressed before its own key handling (true consumes the key) and keyTyped after,
// mouseClicked, the wheel (window pixels) before the game's mouse handling, updateScreen and
// onGuiClosed.
package acs.tabbychat.core;

import acs.tabbychat.api.IChatExtension;
import acs.tabbychat.api.IChatKeyboardExtension;
import acs.tabbychat.api.IChatMouseExtension;
import acs.tabbychat.api.IChatRenderExtension;
import acs.tabbychat.api.IChatUpdateExtension;
import acs.tabbychat.api.TCExtensionManager;
import acs.tabbychat.gui.ChatBox;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;

import org.lwjgl.input.Mouse;

import java.util.List;

public class GuiChatTC extends GuiChat {
    private final List<IChatExtension> extensions = TCExtensionManager.INSTANCE.create();
    private final String text;

    public GuiChatTC(String text) {
        super(text);
        this.text = text;
    }

    /** Opens the chat with the text. */
    public static void insertLink(Minecraft mc, String text) { mc.func_147108_a(new GuiChatTC(text)); }

    @Override
    public void func_73866_w_() {
        makeInput(text);
        for (IChatExtension e : extensions) if (e instanceof IChatUpdateExtension) ((IChatUpdateExtension) e).initGui(this);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        int[] box = ChatBox.screenBounds();
        func_73734_a(box[0], box[1], box[0] + box[2], box[1] + box[3], ChatBox.panelBackground());
        func_73734_a(2, field_146295_m - 14, field_146294_l - 2, field_146295_m - 2, Integer.MIN_VALUE);
        field_146415_a.func_146194_f();
        for (IChatExtension e : extensions) if (e instanceof IChatRenderExtension) ((IChatRenderExtension) e).drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_73869_a(char c, int key) {
        for (IChatExtension e : extensions) {
            if (e instanceof IChatKeyboardExtension && ((IChatKeyboardExtension) e).keyPressed(c, key)) return;
        }
        chatKey(c, key);
        for (IChatExtension e : extensions) if (e instanceof IChatKeyboardExtension) ((IChatKeyboardExtension) e).keyTyped(c, key);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        for (IChatExtension e : extensions) {
            if (e instanceof IChatMouseExtension && ((IChatMouseExtension) e).mouseClicked(x, y, button)) return;
        }
        super.func_73864_a(x, y, button);
    }

    /** The wheel goes to the extensions first; the rest of the mouse goes through the game's handling. */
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
    public void func_73876_c() {
        for (IChatExtension e : extensions) if (e instanceof IChatUpdateExtension) ((IChatUpdateExtension) e).updateScreen();
    }

    @Override
    public void func_146281_b() {
        field_146297_k.field_71456_v.func_146158_b().func_146240_d();
        for (IChatExtension e : extensions) if (e instanceof IChatUpdateExtension) ((IChatUpdateExtension) e).onGuiClosed();
    }
}
