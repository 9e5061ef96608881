package su.fm.finemoji.client.gui;

import org.lwjgl.opengl.GL11;

/**
 * Simple scrollbar like vanilla Creative Inventory.
 */
public class SimpleScrollBar {

    private static final int SCROLLBAR_WIDTH = 5;
    private static final int SCROLLBAR_MIN_HEIGHT = 10;

    private int x;
    private int y;
    private int height;

    private int maxScroll = 0;
    private int currentScroll = 0;

    private boolean isDragging = false;
    private boolean compact = false;
    private int dragStartY = 0;
    private int dragStartScroll = 0;

    // A click on the track pages toward the click, one step at a time, and keeps doing so while
    // the button stays down.
    private boolean isPaging = false;

    private int pageDir = 0; // -1 above the thumb, +1 below

    private long pageNext = 0; // system time of the next step while held

    /**
     * After a track click, the first repeat waits 350 ms, then one step follows every 50 ms.
     */
    private static final long REPEAT_DELAY = 350L;

    private static final long REPEAT_EVERY = 50L;

    public SimpleScrollBar(int x, int y, int height) {
        this.x = x;
        this.y = y;
        // Heights under 20 px are raised to 20.
        this.height = Math.max(height, 20);
    }

    /**
     * Update the scrollbar geometry without recreating it.
     */
    public void updateDimensions(int x, int y, int height) {
        this.x = x;
        this.y = y;
        this.height = Math.max(height, 20);
    }

    /**
     * Draws only a thin thumb at the right edge of the slot, with no track.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setScrollState(int current, int max) {
        // A negative max yields scroll 0 and max 0, which hides the bar.
        this.currentScroll = Math.max(0, Math.min(current, max));
        this.maxScroll = Math.max(0, max);
    }

    public void draw() {
        // Integer.MIN_VALUE is never inside the bar, so nothing shows as hovered.
        draw(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * @param mouseX the cursor, or {@link Integer#MIN_VALUE} for no hover; the thumb brightens while
     *               hovered, dragged or paging
     */
    public void draw(int mouseX, int mouseY) {
        if (maxScroll <= 0) return; // Not enough content - scrolling not needed

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_TEXTURE_2D);

        int thumbHeight = calculateThumbHeight();
        int thumbY = calculateThumbY();

        boolean hot = isDragging || isPaging || isMouseOverScrollbar(mouseX, mouseY);

        if (compact) {
            // Just the nub, wider and brighter when hot.
            Motion.color(1, 1, 1, (isDragging ? 240 : hot ? 220 : 160) / 255f);
            // The hot nub spans 2 px (x+1 to x+3), the idle one 1 px.
            drawFilledRect(x + SCROLLBAR_WIDTH - (hot ? 4 : 3), thumbY,
                x + SCROLLBAR_WIDTH - 2, thumbY + thumbHeight);
        } else {
            // Track - darkened further on the hover.
            Motion.color(0, 0, 0, (hot ? 0x82 : 0x5A) / 255f);
            drawFilledRect(x, y, x + SCROLLBAR_WIDTH, y + height);

            // Thumb - a fill with narrower caps top and bottom for rounded ends.
            Motion.color(1, 1, 1, (isDragging ? 230 : hot ? 170 : 90) / 255f);
            drawFilledRect(x + 1, thumbY + 1, x + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight - 1);
            drawFilledRect(x + 2, thumbY, x + SCROLLBAR_WIDTH - 2, thumbY + 1);
            drawFilledRect(x + 2, thumbY + thumbHeight - 1, x + SCROLLBAR_WIDTH - 2, thumbY + thumbHeight);
        }

        // Always leaves blending off and textures on, whatever state it found.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);
    }

    public int mouseClicked(int mouseX, int mouseY) {
        // A click outside the bar leaves the scroll unchanged.
        if (!isMouseOverScrollbar(mouseX, mouseY)) return currentScroll;

        int thumbY = calculateThumbY();
        int thumbHeight = calculateThumbHeight();
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            isDragging = true;
            dragStartY = mouseY;
            dragStartScroll = currentScroll;
        } else {
            isPaging = true;
            pageDir = mouseY < thumbY ? -1 : 1;
            // The first step happens immediately on press. Repeats come from pageTick().
            page();
            pageNext = System.currentTimeMillis() + REPEAT_DELAY;
        }
        return currentScroll;
    }

    /** One step toward the pending direction. */
    private void page() {
        // One page is the bar height less 10, at least 10: a 100 px bar pages by 90.
        int step = Math.max(SCROLLBAR_MIN_HEIGHT, height - SCROLLBAR_MIN_HEIGHT);
        currentScroll = Math.max(0, Math.min(maxScroll, currentScroll + pageDir * step));
    }

    /**
     * Call once per frame while paging.
     *
     * @return the new scroll position, or -1 when nothing moved
     */
    public int pageTick(int mouseY, boolean buttonDown) {
        if (!isPaging) return -1;
        if (!buttonDown) {
            isPaging = false;
            return -1;
        }

        long now = System.currentTimeMillis();
        if (now < pageNext) return -1;
        pageNext = now + REPEAT_EVERY;

        // Stop once the thumb has reached the cursor.
        int thumbY = calculateThumbY();
        // Once the thumb covers the cursor, stepping stops, but paging stays armed if the mouse
        // moves on.
        if (pageDir < 0 ? mouseY >= thumbY : mouseY < thumbY + calculateThumbHeight()) return -1;

        int before = currentScroll;
        page();
        // Reaching either end also reports -1.
        return currentScroll == before ? -1 : currentScroll;
    }

    /** Whether a track click is paging. */
    public boolean isPaging() {
        return isPaging;
    }

    /**
     * Calculate new scroll position while dragging.
     *
     * @param mouseY current mouse Y position
     * @return new scroll position
     */
    public int mouseMoved(int mouseY) {
        if (!isDragging) return currentScroll;

        // Measured from the drag start, not the last move, so rounding error does not accumulate.
        int deltaY = mouseY - dragStartY;

        int trackHeight = height - calculateThumbHeight();
        if (trackHeight > 0) {
            // Computed in long to avoid int overflow. Example: 10 px over a 60 px track with
            // maxScroll 300 moves 50.
            long scrollDelta = (long) deltaY * maxScroll / trackHeight;
            currentScroll = (int) (dragStartScroll + scrollDelta);
            currentScroll = Math.max(0, Math.min(currentScroll, maxScroll));
        }

        return currentScroll;
    }

    /**
     * Stop dragging and paging.
     */
    public void mouseReleased() {
        isDragging = false;
        isPaging = false;
    }

    /**
     * Check if mouse is over scrollbar.
     *
     * @param mouseX mouse X position
     * @param mouseY mouse Y position
     * @return true if over scrollbar
     */
    public boolean isMouseOverScrollbar(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + SCROLLBAR_WIDTH &&
            mouseY >= y && mouseY < y + height;
    }

    /**
     * Check if scrollbar is being dragged.
     *
     * @return true if dragging
     */
    public boolean isDragging() {
        return isDragging;
    }

    /**
     * Calculates thumb height based on content ratio.
     *
     * @return thumb height in pixels
     */
    private int calculateThumbHeight() {
        if (maxScroll <= 0) return height;

        int visibleContent = height; // height of visible area
        int totalContent = visibleContent + maxScroll; // estimated total content height

        if (totalContent <= 0) return height;

        // With height 100 and maxScroll 300, the thumb is 100*100/400 = 25 px, never less than 10.
        int thumbHeight = (visibleContent * height) / totalContent;
        return Math.max(thumbHeight, SCROLLBAR_MIN_HEIGHT);
    }

    /**
     * Calculates thumb Y position based on scroll.
     *
     * @return thumb Y coordinate
     */
    private int calculateThumbY() {
        if (maxScroll <= 0) return y;

        int thumbHeight = calculateThumbHeight();
        int trackHeight = height - thumbHeight;

        if (trackHeight <= 0) return y;

        // With scroll 150 of 300 and a 75 px track, the thumb sits 37 px down, clamped inside the
        // bar.
        int thumbY = (int) ((long) currentScroll * trackHeight / maxScroll);
        return Math.max(y, Math.min(y + thumbY, y + height - thumbHeight));
    }

    /**
     * Draws filled rectangle.
     */
    private static void drawFilledRect(int x1, int y1, int x2, int y2) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x1, y2);
        GL11.glVertex2i(x2, y2);
        GL11.glVertex2i(x2, y1);
        GL11.glVertex2i(x1, y1);
        GL11.glEnd();
    }
}
