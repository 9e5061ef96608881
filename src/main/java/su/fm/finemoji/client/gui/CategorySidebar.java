package su.fm.finemoji.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.gui.layout.CategorySection;
import su.fm.finemoji.client.render.EmojiRenderer;

/**
 * The sidebar: a scrollable list of icon stubs with a sliding "active" marker and cursor.
 * The list scrolls with the mouse wheel when the categories outnumber the rows that fit.
 */
final class CategorySidebar {

    /** Height of one row in the list: icon plus a little breathing room. */
    static final int STEP = 12;

    /**
     * Icon side in pixels; stubs are centred in the column by this width and the highlight boxes
     * extend 2px above and below it.
     */
    private static final int ICON = 8;

    /** How far the list scrolled, in pixels; drawn and actual kept separate for smoothing. */
    private int scroll;
    private float scrollTarget;
    private float scrollShown;
    private int lastActive = -1;
    /** Smoothed top of the active stub. */
    private float markY = -1f;
    private long lastFrame;

    private int x;
    private int y;
    private int width;
    private int height;

    /** The section under the mouse, accounting for scrolling, or -1. */
    int sectionAt(int mouseX, int mouseY, List<CategorySection> sections) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) {
            return -1;
        }
        // Row under the mouse in list coordinates, e.g. y=20, mouseY=50, scroll=12 gives (30 + 12)
        // / 12 = row 3.
        int index = (mouseY - y + scroll) / STEP;
        return index >= 0 && index < sections.size() ? index : -1;
    }

    /** True when the mouse is over the stub column, so a wheel tick should scroll it. */
    boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Scrolls the list by a wheel click direction without moving the active category. */
    void wheel(int dir, int sections) {
        // One wheel click moves two rows (24px), and only the sign of dir counts. A positive dir
        // lowers the offset, towards the first category.
        scrollTarget -= Integer.signum(dir) * STEP * 2;
        scrollTarget = clamp(scrollTarget, sections);
    }

    private float clamp(float value, int sections) {
        // Largest offset is the content height minus the strip, e.g. 10 sections at height 80
        // gives 120 - 80 = 40. It is 0 when everything fits.
        int max = Math.max(0, sections * STEP - height);
        return Math.max(0, Math.min(value, max));
    }

    /** Draws the scroll mask plus the stubs and returns the hovered section's name (or null). */
    String draw(int x, int y, int width, int height, List<CategorySection> sections,
            int active, int mouseX, int mouseY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        long now = Motion.now();
        // The first frame assumes 16ms, and later gaps are capped at 100ms so a stall does not
        // make the list jump.
        long dt = lastFrame == 0L ? 16 : Math.min(100L, now - lastFrame);
        lastFrame = now;

        // When the active category changes, scroll just far enough to bring its row into view.
        if (active != lastActive) {
            lastActive = active;
            if (active >= 0) {
                if (active * STEP < scrollTarget) {
                    scrollTarget = active * STEP;
                } else if ((active + 1) * STEP > scrollTarget + height) {
                    scrollTarget = (active + 1) * STEP - height;
                }
            }
        }
        // Re-clamped every frame because the strip height and section count can change between
        // frames.
        scrollTarget = clamp(scrollTarget, sections.size());
        scrollShown = clamp(Motion.approach(scrollShown, scrollTarget, 55f, dt), sections.size());
        // Hit testing in sectionAt uses this rounded value, so hover matches what is drawn.
        this.scroll = Math.round(scrollShown);

        int hovered = sectionAt(mouseX, mouseY, sections);

        // Mask the list to its strip: stubs scrolled off the end must not draw over the grid.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        Minecraft mc = Minecraft.func_71410_x();
        ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int scale = res.func_78325_e();
        // glScissor takes window pixels measured from the bottom, so the strip's bottom edge
        // (including Motion.shift) is scaled and subtracted from the window height.
        GL11.glScissor(x * scale, Math.round(mc.field_71440_d
                - (y + Motion.shift + height) * scale), width * scale, height * scale);

        // The highlight glides to the new tab instead of blinking on it.
        if (active >= 0) {
            float target = active * STEP;
            // A negative markY means no marker yet, so the first active row is taken at once
            // instead of gliding in from the top.
            markY = markY < 0 ? target : Motion.approach(markY, target, 45f, dt);
            int markTop = Math.round(y + markY - scroll + 2);
            Gui.func_73734_a(x + 1, markTop - 2, x + width - 1, markTop + ICON + 2,
                    Motion.argb(0x5030D8D9));
        }

        for (int i = 0; i < sections.size(); i++) {
            int sy = y + i * STEP - scroll + 2;
            // Rows fully outside the strip are skipped; the scissor still clips rows that are
            // partly outside.
            if (sy + STEP < y || sy > y + height) {
                continue;
            }
            // The hover fill is left off the active row, which already carries the marker.
            if (i == hovered && i != active) {
                Gui.func_73734_a(x + 1, sy - 2, x + width - 1, sy + ICON + 2, Motion.argb(0x30FFFFFF));
            }
            CategorySection section = sections.get(i);
            if (section.getIcon() != null && Motion.visibleText()) {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                EmojiRenderer.draw(section.getIcon(), x + (width - ICON) / 2f, sy,
                        Motion.text(0xFFFFFF));
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        // Reset so later drawing is not tinted by the last stub's color.
        GL11.glColor4f(1f, 1f, 1f, 1f);
        return hovered >= 0 ? sections.get(hovered).getDisplayName() : null;
    }
}
