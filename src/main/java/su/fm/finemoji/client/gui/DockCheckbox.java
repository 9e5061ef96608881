package su.fm.finemoji.client.gui;

import org.lwjgl.opengl.GL11;

/**
 * Attach-to-chat toggle, drawn next to the EcoMode checkbox in the search row.
 *
 * <p>Unlike {@link EcoModeCheckbox} nothing is stored here: the state is passed in on every draw.
 */
public class DockCheckbox {

    // Same size as EcoModeCheckbox: 5×5.
    private static final int SIZE = 5;

    // Same colors as EcoModeCheckbox.
    private static final int BG = 0xFF000000;
    private static final int BG_HOVER = 0xC030D8D9;
    private static final int CHECK = 0xC029BABB;

    private int x;
    private int y;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isMouseOver(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    /**
     * The docked state is supplied by the caller on every draw; nothing is kept between frames.
     */
    public void draw(int mouseX, int mouseY, boolean docked) {
        rect(x, y, x + SIZE, y + SIZE, isMouseOver(mouseX, mouseY) ? BG_HOVER : BG);

        if (docked) {
            // A small tick mark.
            rect(x + 1, y + 1, x + 2, y + 4, CHECK);
            rect(x + 2, y + 2, x + 4, y + 3, CHECK);
        }
    }

    public String tooltip(boolean docked) {
        return docked ? "Открепить от чата" : "Прикрепить к чату справа";
    }

    private static void rect(int x1, int y1, int x2, int y2, int argb) {
        // The top byte is shifted unsigned to get 0..255, then scaled by Motion.alpha. For
        // example, 0xC0 gives 192/255 ≈ 0.75 before scaling.
        float alpha = (argb >>> 24) / 255f * Motion.alpha;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f,
                       (argb & 0xFF) / 255f, alpha);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x1, y2);
        GL11.glVertex2i(x2, y2);
        GL11.glVertex2i(x2, y1);
        GL11.glVertex2i(x1, y1);
        GL11.glEnd();
        // Texturing is always re-enabled on return, whatever its state before the call.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}
