package su.fm.finemoji.client.gui.layout;

import org.lwjgl.opengl.GL11;

/**
 * Represents a collapsible category header in the emoji panel.
 * Handles header rendering and interaction (click detection).
 */
public class CollapsibleHeader {

    // Header identification
    private String categoryId;
    private String displayName;

    // State
    private boolean isCollapsed;

    // Layout constants
    private static final int ARROW_OFFSET_X = 4;
    private static final int ARROW_OFFSET_Y = 4;
    private static final int ARROW_SIZE = 6;       // 6x6 pixel arrow
    /**
     * The arrow spans x 4 to 10, so the label starts 10 px after it.
     */
    private static final int TEXT_OFFSET_X = 20;   // Text starts 20px from header left (after arrow + padding)
    private static final int TEXT_OFFSET_Y = 4;
    /**
     * Used by both the background quad and the header hit test, so the drawn and clickable areas
     * match.
     */
    private static final int HEADER_HEIGHT = 16;

    /**
     * Create a collapsible header.
     */
    public CollapsibleHeader(String categoryId, String displayName) {
        this.categoryId = categoryId;
        this.displayName = displayName;
        // Kept for callers; draw reads the collapse state from its own argument, not from this
        // flag.
        this.isCollapsed = false;
    }

    /**
     * Functional interface for text rendering (allows Minecraft dependency injection)
     */
    @FunctionalInterface
    public interface TextDrawer {
        void drawString(String text, int x, int y);
    }

    /**
     * Draw the header with collapse arrow and label.
     */
    public void draw(int x, int y, int width, boolean isCollapsed, TextDrawer textRenderer) {
        // Draw header background
        drawHeaderBackground(x, y, width);

        // Draw collapse arrow
        drawCollapseArrow(x + ARROW_OFFSET_X, y + ARROW_OFFSET_Y, isCollapsed);

        // Draw category name
        if (textRenderer != null) {
            // A null drawer skips only the label; background and arrow are still drawn.
            textRenderer.drawString(displayName, x + TEXT_OFFSET_X, y + TEXT_OFFSET_Y);
        }
    }

    /**
     * Detect if mouse is over the header area.
     * Used for click detection on header and expand/collapse interaction.
     */
    public boolean isClickOnHeader(int mouseX, int mouseY, int headerX, int headerY, int headerWidth) {
        // Half-open bounds: a header at (10, 20), 100 wide, takes x 10 to 109 and y 20 to 35.
        return mouseX >= headerX && mouseX < headerX + headerWidth &&
               mouseY >= headerY && mouseY < headerY + HEADER_HEIGHT;
    }

    /**
     * Detect if mouse is over the collapse arrow specifically.
     * Useful for dedicated arrow click detection.
     */
    public boolean isClickOnArrow(int mouseX, int mouseY, int headerX, int headerY) {
        // The hit box is the full 6x6 square at offset (4, 4), the same box both arrow shapes are
        // drawn inside.
        int arrowX = headerX + ARROW_OFFSET_X;
        int arrowY = headerY + ARROW_OFFSET_Y;
        return mouseX >= arrowX && mouseX < arrowX + ARROW_SIZE &&
               mouseY >= arrowY && mouseY < arrowY + ARROW_SIZE;
    }

    // ════ PRIVATE HELPERS ════════════════════════════════════════════════════

    private void drawHeaderBackground(int x, int y, int width) {
        // Simple filled rectangle
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // The 0.8 alpha only shows if the caller has blending on; this method leaves blend state
        // unchanged.
        GL11.glColor4f(0.25f, 0.25f, 0.25f, 0.8f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x, y + HEADER_HEIGHT);
        GL11.glVertex2i(x + width, y + HEADER_HEIGHT);
        GL11.glVertex2i(x + width, y);
        GL11.glVertex2i(x, y);
        GL11.glEnd();
        // Texturing and white color are restored so later textured draws, such as the label, are
        // not tinted.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    private void drawCollapseArrow(int x, int y, boolean isCollapsed) {
        // Draw simple arrow using OpenGL lines
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(0.7f, 0.7f, 0.7f, 1f);
        // Left at 1 after the method returns.
        GL11.glLineWidth(1f);

        if (isCollapsed) {
            // Right-pointing arrow (►)
            GL11.glBegin(GL11.GL_LINES);
            // Draw a simple right arrow
            GL11.glVertex2f(x + 2, y);
            // GL_LINES takes vertices in pairs, so the tip (x+4, y+3) is repeated to join two
            // segments.
            GL11.glVertex2f(x + 4, y + 3);
            GL11.glVertex2f(x + 4, y + 3);
            GL11.glVertex2f(x + 2, y + 6);
            GL11.glEnd();
        } else {
            // Downward arrow (▼)
            GL11.glBegin(GL11.GL_LINES);
            // Draw a simple down arrow
            GL11.glVertex2f(x, y + 2);
            // Two segments from the top corners (x, y+2) and (x+6, y+2) meet at the tip (x+3,
            // y+5).
            GL11.glVertex2f(x + 3, y + 5);
            GL11.glVertex2f(x + 6, y + 2);
            GL11.glVertex2f(x + 3, y + 5);
            GL11.glEnd();
        }

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    // ════ GETTERS/SETTERS ════════════════════════════════════════════════════

    public String getCategoryId() {
        return categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.isCollapsed = collapsed;
    }

    public void toggleCollapsed() {
        this.isCollapsed = !isCollapsed;
    }

    @Override
    public String toString() {
        return String.format("CollapsibleHeader{id=%s, name=%s, collapsed=%s}",
                categoryId, displayName, isCollapsed);
    }
}
