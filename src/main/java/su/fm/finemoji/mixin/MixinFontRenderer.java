/*
 * Adds emoji-aware measuring and drawing to FontRenderer by handing each string to EmojiText first
 * and keeping the vanilla path whenever EmojiText declines. Width is intercepted at the head of
 * getStringWidth, and drawString's inner renderString call is redirected through EmojiText. The
 * shadowed private renderer serves both as that fallback and, through finemoji$renderString, as
 * the plain renderer EmojiFont exposes. Each renderer lazily owns one EmojiText.Cache.
 */
package su.fm.finemoji.mixin;

import net.minecraft.client.gui.FontRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import su.fm.finemoji.client.text.EmojiFont;
import su.fm.finemoji.client.text.EmojiText;

/**
 * Объявляет {@link EmojiFont} у {@code FontRenderer} и принимает нашу отрисовку
 * и измерение строк. Сам текст в миксине не читаем - только делегируем в {@code EmojiText}.
 */
@Mixin(FontRenderer.class)
public abstract class MixinFontRenderer implements EmojiFont {

	@Shadow
	private int func_78258_a(String text, int x, int y, int color, boolean dropShadow)
	{
		throw new AssertionError();
	}

	@Unique
	private EmojiText.Cache finemoji$lines;

	@Override
	public EmojiText.Cache finemoji$lines()
	{
		// Created on first request; every later call on the same renderer returns that one
		// instance.
		if (this.finemoji$lines == null) this.finemoji$lines = new EmojiText.Cache();
		return this.finemoji$lines;
	}

	@Override
	public int finemoji$renderString(String text, int x, int y, int color, boolean shadow)
	{
		return this.func_78258_a(text, x, y, color, shadow);
	}

	@Inject(method = "getStringWidth", at = @At("HEAD"), cancellable = true)
	private void finemoji$getStringWidth(String text, CallbackInfoReturnable<Integer> callback)
	{
		int width = EmojiText.width((FontRenderer) (Object) this, text);
		// A negative width means EmojiText leaves the string to vanilla, so the callback is
		// cancelled only for 0 and up.
		if (width >= 0) callback.setReturnValue(width);
	}

	@Redirect(
		method = "drawString(Ljava/lang/String;IIIZ)I",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/gui/FontRenderer;renderString(Ljava/lang/String;IIIZ)I"
		)
	)
	private int finemoji$draw(FontRenderer font, String text, int x, int y, int color, boolean shadow)
	{
		int end = EmojiText.draw(font, text, x, y, color, shadow);
		// Integer.MIN_VALUE marks a decline: the vanilla renderer then draws with the same
		// arguments, so drawString still gets an end x.
		return end != Integer.MIN_VALUE ? end : this.func_78258_a(text, x, y, color, shadow);
	}
}
