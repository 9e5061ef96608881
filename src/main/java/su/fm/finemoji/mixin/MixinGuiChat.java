/*
 * Hooks the chat screen's lifecycle into ChatEmojiUi. The picker is opened after initGui with the
 * chat input field, drawn after the screen and notified when the GUI closes. Mouse and key input
 * reach ChatEmojiUi first, and vanilla handling is cancelled whenever it reports the event as
 * consumed.
 */
package su.fm.finemoji.mixin;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import su.fm.finemoji.client.gui.ChatEmojiUi;

/**
 * Вешает пикер эмоджи на чат. Сам пикер вынесен в {@code ChatEmojiUi}.
 */
@Mixin(GuiChat.class)
public abstract class MixinGuiChat extends GuiScreen {

	@Shadow
	protected GuiTextField field_146415_a;

	@Inject(method = "initGui", at = @At("TAIL"))
	private void finemoji$initGui(CallbackInfo callback)
	{
		// Runs at TAIL, after initGui's own body, so the field holds what initGui assigned. The
		// anchor is field_146294_l minus 21 and field_146295_m minus 33.
		ChatEmojiUi.open(this, this.field_146415_a, this.field_146294_l - 21, this.field_146295_m - 33);
	}

	@Inject(method = "drawScreen", at = @At("TAIL"))
	private void finemoji$drawScreen(int mouseX, int mouseY, float ticks, CallbackInfo callback)
	{
		ChatEmojiUi.draw(this, mouseX, mouseY);
	}

	@Inject(method = "handleMouseInput", at = @At("HEAD"), cancellable = true)
	private void finemoji$handleMouseInput(CallbackInfo callback)
	{
		if (ChatEmojiUi.mouseEvent(this)) callback.cancel();
	}

	@Inject(method = "keyTyped", at = @At("HEAD"), cancellable = true)
	private void finemoji$keyTyped(char symbol, int keycode, CallbackInfo callback)
	{
		if (ChatEmojiUi.keyTyped(this, symbol, keycode)) callback.cancel();
	}

	@Inject(method = "onGuiClosed", at = @At("TAIL"))
	private void finemoji$onGuiClosed(CallbackInfo callback)
	{
		ChatEmojiUi.closed(this);
	}
}
