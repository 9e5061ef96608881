package su.fm.finemoji.mixin;

import net.minecraft.client.gui.GuiTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import su.fm.finemoji.client.text.EmojiText;

/**
 * Включает компактный режим эмоджи в {@code EmojiText} на время {@code drawTextBox}
 * и выключает его после.
 */
@Mixin(GuiTextField.class)
public abstract class MixinGuiTextField {

	@Inject(method = "drawTextBox", at = @At("HEAD"))
	private void finemoji$compactOn(CallbackInfo callback)
	{
		// The flag lives in EmojiText, so every string drawn inside drawTextBox uses compact mode.
		EmojiText.setCompact(true);
	}

	@Inject(method = "drawTextBox", at = @At("RETURN"))
	private void finemoji$compactOff(CallbackInfo callback)
	{
		// RETURN fires at each normal return, so the flag is cleared however drawTextBox returns.
		EmojiText.setCompact(false);
	}
}
