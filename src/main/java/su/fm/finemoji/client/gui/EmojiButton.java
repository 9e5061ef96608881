package su.fm.finemoji.client.gui;

import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiRenderer;

/**
 * The floating button that opens the panel, showing a random emoji.
 *
 * <p>Drag it with Ctrl held; the owner decides where a drop leaves it.
 */
public class EmojiButton {

    static final int SIZE = 14;

    // Border color at rest and when lit; blended by the hover amount.
    private static final int BORDER = 0;
    private static final int BORDER_HOVER = 0x30D8D9;

    private int x;
    private int y;
    private final EmojiPanel panel;
    private final EmojiDefinition emoji;

    /** 0..1, eased: border, fill and icon scale follow it. */
    private float hover;

    private long lastFrame;

    private boolean dragging;
    private int grabX;
    private int grabY;

    public EmojiButton(int x, int y, EmojiPanel panel) {
        this.x = x;
        this.y = y;
        this.panel = panel;
        // Picked once per button, so it stays the same while the screen is open. It may be null,
        // and draw then shows only the frame.
        this.emoji = EmojiRegistry.getInstance().getRandomEmoji();
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    boolean isDragging() {
        return dragging;
    }

    private boolean isMouseOver(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    public void draw(int mouseX, int mouseY, int screenWidth, int screenHeight) {
        if (dragging) {
            // The grab offset keeps the cursor at the spot where the button was picked up. The
            // bounds match ChatEmojiUi.buttonPlace: a 2px margin and 16px kept at the bottom.
            x = clamp(mouseX - grabX, 2, screenWidth - SIZE - 2);
            y = clamp(mouseY - grabY, 2, screenHeight - SIZE - 16);
        }

        long now = Motion.now();
        // The first frame assumes 16ms, and gaps are capped at 100ms so the easing does not jump
        // after a stall.
        long dt = lastFrame == 0 ? 16 : Math.min(100L, now - lastFrame);
        lastFrame = now;

        // Lit while hovered, dragged or while the panel is open; eased in either direction.
        boolean lit = dragging || isMouseOver(mouseX, mouseY) || panel.isOpen();
        hover = Motion.approach(hover, lit ? 1f : 0f, 60f, dt);

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Black fill whose alpha eases from 0x80 to 0xA8, e.g. hover 0.5 gives 0x94.
        int background = Math.round(0x80 + (0x28 * hover)) << 24;
        // Border alpha goes from 0x96 to 0xD2 while the color blends from BORDER to BORDER_HOVER.
        int border = Math.round(0x96 + (0x3C * hover)) << 24 | mix(BORDER, BORDER_HOVER, hover);

        if (dragging) {
            // Drop shadow while dragging.
            Gui.func_73734_a(x + 1, y + 2, x + SIZE + 2, y + SIZE + 2, 0x50000000);
        }

        Gui.func_73734_a(x, y, x + SIZE, y + SIZE, background);
        // One-pixel border on all four sides.
        Gui.func_73734_a(x, y, x + SIZE, y + 1, border);
        Gui.func_73734_a(x, y + SIZE - 1, x + SIZE, y + SIZE, border);
        Gui.func_73734_a(x, y + 1, x + 1, y + SIZE - 1, border);
        Gui.func_73734_a(x + SIZE - 1, y + 1, x + SIZE, y + SIZE - 1, border);

        if (emoji != null) {
            float scale = 1f + 0.15f * hover;
            GL11.glPushMatrix();
            GL11.glTranslatef(x + SIZE / 2f, y + SIZE / 2f, 0);
            GL11.glScalef(scale, scale, 1f); // the quad is centered on origin, from -4 to +4
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            // Drawn at -4,-4 so the 8px icon is centred on the translated origin. -1 has every bit
            // set (0xFFFFFFFF).
            EmojiRenderer.draw(emoji, -4f, -4f, -1);
            GL11.glPopMatrix();
        }
        // Reset so later drawing is not tinted.
        GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    /** Returns true when the button consumed the click. */
    public boolean mousePressed(int mouseX, int mouseY, int button, boolean ctrlDown) {
        // Ctrl+left starts a drag and a plain left click toggles the panel; both consume the
        // click.
        if (button == 0 && isMouseOver(mouseX, mouseY)) {
            if (ctrlDown) {
                dragging = true;
                grabX = mouseX - x;
                grabY = mouseY - y;
            } else {
                panel.toggleOpen();
            }
            return true;
        }
        return false;
    }

    public boolean mouseReleased(int button) {
        // This only ends the drag; the owner decides where the button stays.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    /** Moves without ending a drag; used by the owner to put the button back to its rest spot. */
    void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Blends two RGB colors by {@code t} (0 = a, 1 = b). */
    private static int mix(int a, int b, float t) {
        // Per-channel linear blend, e.g. mix(0, 0x30D8D9, 0.5) gives 0x186C6D because 217 * 0.5 =
        // 108.5 rounds to 109.
        int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | g << 8 | bl;
    }
}
