package su.fm.finemoji.client.render;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.animation.Animation;
import su.fm.finemoji.client.config.EcoModeConfig;
import su.fm.finemoji.client.heads.Heads;
import su.fm.finemoji.client.items.ItemTokens;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.network.capability.CapabilityState;

/**
 * Emoji drawing in a GUI's 2D space.
 */
public final class EmojiRenderer {
    /**
     * One start time shared by every emoji, so equal animations stay in step.
     */
    private static final long START = System.currentTimeMillis();

    /** Reused out-param for the {@code uv} calls, so drawing does not allocate. */
    private static final float[] UV = new float[4];

    private EmojiRenderer() {}

    /**
     * Draws one emoji at a pixel box, in the GUI's scaled coordinates, using the alpha of
     * the given colour so a faded message fades its emoji too.
     *
     * @param argb 0xAARRGGBB as the chat formats it
     */
    public static void draw(EmojiDefinition emoji, float x, float y, int argb) {
        /* A colour with (almost) no alpha bits is treated as fully opaque. */
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;

        /* Item emoji are drawn by the item renderer. */
        if (emoji.getItem() != null) {
            ItemTokens.draw(emoji.getItem(), x + emoji.getOffsetX(), y + emoji.getOffsetY(),
                    emoji.getWidth(), emoji.getHeight(), (argb >>> 24) / 255.0F);
            return;
        }
        /* Head emoji are drawn by the head renderer. */
        if (emoji.getHead() != null) {
            Heads.draw(emoji.getHead(), x + emoji.getOffsetX(), y + emoji.getOffsetY(),
                    emoji.getWidth(), emoji.getHeight(), (argb >>> 24) / 255.0F);
            return;
        }

        EmojiTextures.Sprite sp = EmojiTextures.ready(emoji.getSource());
        if (sp == null) return;
        // Animation frames follow the emoji's first cell. uv clamps any index past the last cell.
        sp.uv(emoji.getCell() + frame(emoji), UV);

        float x1 = x + emoji.getOffsetX(), y1 = y + emoji.getOffsetY();
        float x2 = x1 + emoji.getWidth(), y2 = y1 + emoji.getHeight();

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sp.texture);
        // Blend is enabled, and its function set, only when it was off. In that case it is
        // switched off again at the end. When it was already on, the current blend function is
        // used.
        boolean blendWasOn = GL11.glIsEnabled(GL11.GL_BLEND);
        if (!blendWasOn) {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }
        GL11.glColor4f(1, 1, 1, (argb >>> 24) / 255.0F);

        GL11.glBegin(GL11.GL_QUADS);
        // Counter-clockwise from the top-left corner. V grows downward to match GUI coordinates.
        GL11.glTexCoord2f(UV[0], UV[1]); GL11.glVertex3f(x1, y1, 0);
        GL11.glTexCoord2f(UV[0], UV[3]); GL11.glVertex3f(x1, y2, 0);
        GL11.glTexCoord2f(UV[2], UV[3]); GL11.glVertex3f(x2, y2, 0);
        GL11.glTexCoord2f(UV[2], UV[1]); GL11.glVertex3f(x2, y1, 0);
        GL11.glEnd();

        if (!blendWasOn) GL11.glDisable(GL11.GL_BLEND);
    }

    /**
     * The animation frame to show now, counted on a clock shared by all emoji since the
     * class was loaded. Stays on the last frame when the animation does not loop; always
     * the first frame when animation is off.
     */
    private static int frame(EmojiDefinition d) {
        Animation a = d.getAnimation();
        if (a == null || d.getFrames() <= 1
                || EcoModeConfig.isEnabled() || !CapabilityState.isAnimatedEmojiEnabled()) return 0;
        // For example, 100ms per frame and 2.5s elapsed gives index 25. Looping over 8 frames
        // shows frame 1, and a non-looping animation holds frame 7. The max guards against a zero
        // duration.
        long index = (System.currentTimeMillis() - START) / Math.max(1L, a.getFrameDurationMs());
        int n = d.getFrames();
        return (int) (a.isLoop() ? index % n : Math.min(index, n - 1));
    }
}
