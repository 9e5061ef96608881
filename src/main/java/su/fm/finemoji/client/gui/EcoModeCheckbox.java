/*
 * Draws a 5×5 eco-mode toggle with raw GL quads and flips EcoModeConfig when it is left-clicked.
 * The checked state lives only in EcoModeConfig, so each draw reads it again, and setPosition must
 * be called before draw or mouseClicked for the hit box to match the drawn square.
 */
package su.fm.finemoji.client.gui;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.config.EcoModeConfig;

/**
 * Compact eco-mode toggle.
 * 5×5 pixels, no label.
 */
public class EcoModeCheckbox {
    private static final int BG_COLOR = 0xFF000000;
    private static final int BG_HOVER_COLOR = 0xC030D8D9;
    private static final int CHECK_COLOR = 0xC029BABB;

    private int x;
    private int y;
    private static final int WIDTH = 5;
    private static final int HEIGHT = 5;

    /**
     * Refreshed from the mouse position on every draw call.
     */
    private boolean hovered = false;

    public EcoModeCheckbox(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isMouseOver(int mouseX, int mouseY) {
        // Half-open bounds: with x = 10, columns 10 through 14 count as inside, exactly five
        // pixels.
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    public void draw(Minecraft mc, int mouseX, int mouseY) {
        hovered = isMouseOver(mouseX, mouseY);

        int bgColor = hovered ? BG_HOVER_COLOR : BG_COLOR;

        // Filled rectangle (borderless)
        drawFilledRect(x, y, x + WIDTH, y + HEIGHT, bgColor);

        // Draw checkbox mark if enabled
        if (EcoModeConfig.isEnabled()) {
            // Check mark in the middle
            int checkX = x + 1;
            int checkY = y + 1;
            // A 3×3 mark inset by one pixel leaves a one-pixel ring of the background color around
            // it.
            drawFilledRect(checkX, checkY, checkX + 3, checkY + 3, CHECK_COLOR);
        }
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button (0) toggles; returning true tells the caller the click was taken.
        if (button == 0 && isMouseOver(mouseX, mouseY)) {
            EcoModeConfig.toggle();
            return true;
        }
        return false;
    }

    private void drawFilledRect(int x1, int y1, int x2, int y2, int argb) {
        // Alpha is scaled by Motion.alpha: 0xC0 gives 192/255 ≈ 0.75, and about 0.38 when
        // Motion.alpha is 0.5.
        float alpha = ((argb >> 24) & 0xFF) / 255f * Motion.alpha;
        float red = ((argb >> 16) & 0xFF) / 255f;
        float green = ((argb >> 8) & 0xFF) / 255f;
        float blue = (argb & 0xFF) / 255f;

        // Texturing is turned off so the quad takes the flat color, then turned back on for later
        // textured drawing.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(red, green, blue, alpha);

        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x1, y2);
        GL11.glVertex2i(x2, y2);
        GL11.glVertex2i(x2, y1);
        GL11.glVertex2i(x1, y1);
        GL11.glEnd();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public boolean shouldShowTooltip(int mouseX, int mouseY) {
        return isMouseOver(mouseX, mouseY);
    }

    public String getTooltipText() {
        return "Отключить анимации";
    }
}
