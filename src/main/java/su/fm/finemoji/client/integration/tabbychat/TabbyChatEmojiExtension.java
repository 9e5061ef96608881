/*
 * Connects TabbyChat's chat screen to ChatEmojiUi through the extension callbacks. initGui stores
 * the screen, builds the settings tab if needed and opens the panel. Drawing, key presses and
 * scrolling are then passed on with that stored screen. onGuiClosed tells ChatEmojiUi the screen
 * is gone and clears the reference, so the stored screen is null until the next initGui.
 */
package su.fm.finemoji.client.integration.tabbychat;

import acs.tabbychat.api.IChatKeyboardExtension;
import acs.tabbychat.api.IChatMouseExtension;
import acs.tabbychat.api.IChatRenderExtension;
import acs.tabbychat.api.IChatUpdateExtension;

import cpw.mods.fml.relauncher.ReflectionHelper;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.gui.ChatEmojiUi;

/**
 * Hooks the emoji panel into the chat screen of TabbyChat.
 */
@SideOnly(Side.CLIENT)
public class TabbyChatEmojiExtension implements IChatMouseExtension, IChatRenderExtension, IChatUpdateExtension, IChatKeyboardExtension {

	/** The private text field of the standard chat screen, in any mapping. */
	private static Field inputField;

    private GuiScreen screen;
	
	@Override
	public void load() {
	}

	@Override
	public void initGui(GuiScreen screen) {
		this.screen = screen;
		FinemojiSettingsTab.make();
		// Anchors the panel 18 from the right and 30 from the bottom; a 427x240 screen gives (409,
		// 210). The text field is null for a screen that is not a GuiChat.
		ChatEmojiUi.open(screen, inputField(screen), screen.field_146294_l - 18, screen.field_146295_m - 30);
	}

	private static GuiTextField inputField(GuiScreen screen) {
		if (!(screen instanceof GuiChat)) {
			return null;
		}
		try {
			// The Field is cached in a static and found by either name, so the lookup happens once
			// for all instances. If findField fails, the field stays null and is tried again on
			// the next call.
			if (inputField == null) {
				inputField = ReflectionHelper.findField(GuiChat.class, "inputField", "field_146415_a");
			}
			return (GuiTextField) inputField.get(screen);
		} catch (Exception e) {
			Finemoji.LOG.warn("[Finemoji] No input field in the chat of TabbyChat", e);
		}
		return null;
	}

	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTick) {
		ChatEmojiUi.draw(this.screen, mouseX, mouseY);
	}

	@Override
	public void updateScreen() {
	}

	@Override
	public void onGuiClosed() {
		ChatEmojiUi.closed(this.screen);
		this.screen = null;
	}

	/**
	 * These hooks do nothing and return false, leaving clicks, buttons and typing to the chat.
	 */
	@Override public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {return false;}

	@Override public boolean actionPerformed(GuiButton button) {return false;}

	@Override public void handleMouseInput() {}

	@Override public void keyTyped(char typedChar, int keyCode) {}

	@Override public boolean keyPressed(char typedChar, int keyCode) {
		// Whatever ChatEmojiUi.keyTyped returns is passed back to TabbyChat.
		return ChatEmojiUi.keyTyped(this.screen, typedChar, keyCode);
	}

    @Override
    public boolean handleMouseScroll(int mouseX, int mouseY, int scroll) {
        return ChatEmojiUi.scroll(this.screen, mouseX, mouseY, scroll);
    }
}
