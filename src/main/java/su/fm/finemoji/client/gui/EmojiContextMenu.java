/*
 * Builds and runs a small click menu for one emoji: a header row showing the token, then copy,
 * favorite toggle and, when the size limit is positive, a size row. The owning screen forwards
 * draw, mouse move, press, release, wheel and key events. While the size flyout is open, presses
 * over it go to the flyout, and wheel and keys go only to the flyout. Copy, favorite and insert
 * report through the Actions callbacks and set closeAll, which the caller reads to dismiss the
 * menu. The flyout keeps its own width and height, clamped between MIN and the size limit, and
 * turns them into a suffix appended to the token on insert.
 */
package su.fm.finemoji.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.render.EmojiRenderer;

/**
 * Context menu for an emoji cell: header with the token, copy, favorite toggle and a size submenu
 * whose hover flyout picks width and height up to the size limit. Hands results back through
 * {@link Actions} and leaves closing to the caller via {@link #closeAll}.
 */
final class EmojiContextMenu {
    /**
     * Every row is this tall; rowAt divides the offset from y by it, so y + 20 falls in row 1.
     */
    private static final int ITEM_HEIGHT = 15;
    private static final int TEXT_LEFT = 6;
    private static final int BACKGROUND = 0xD8101010;
    private static final int BACKGROUND_HOVER = 0xE8383838;
    private static final int BORDER = 0xFF000001;
    private static final int TEXT = 0xEEEEEE;
    private static final int TEXT_HOVER = 0xFFFFA0;
    private static final int TEXT_OFF = 0x999999;
    /**
     * Duration of the opening scale-up in draw; the menu grows from 90% to full size over this
     * span.
     */
    private static final int POP_MS = 120;

    /**
     * Row kinds stored in rows; they share indices with labels, while the size flyout separately
     * uses 0, 1 and 2 for W, H and both.
     */
    private static final int HEADER = 0;
    private static final int COPY = 1;
    private static final int FAVORITE = 2;
    private static final int SIZE = 3;

    /** Size flyout: the W, H and both sliders, the live preview, hint and insert button. */
    private final class SizePicker {
        static final int PAD = 4;
        /** Row label column. */
        static final int LABEL = 20;
        static final int STEP_BUTTON = 9;
        static final int TRACK = 80;
        /** The number after the track. */
        static final int VALUE = 18;
        static final int ROW = 12;
        static final int STEP = ROW + 3;
        /** Square the preview is scaled into. */
        static final int PREVIEW = 52;
        static final int WIDTH = 158;
        static final int HINT = 10;
        /**
         * Adds up the layout top to bottom: three slider rows, preview square, hint line and
         * insert button, giving 4 + 45 + 2 + 52 + 2 + 10 + 2 + 12 + 4 = 133.
         */
        static final int HEIGHT = PAD + STEP * 3 + 2 + PREVIEW + 2 + HINT + 2 + ROW + PAD;

        /** Smallest allowed size. */
        static final int MIN = 4;

        /** Held step buttons fire once immediately, then hold, then repeat at these delays. */
        static final long REPEAT_DELAY_MS = 350L;
        static final long REPEAT_MS = 45L;

        /**
         * Top-left corner, fixed when the flyout opens; all hit tests and drawing derive from it.
         */
        final int px;
        final int py;
        int w;
        int h;

        /** Currently dragged row, -1 when none. */
        int held = -1;

        /** Row driven by arrow keys. */
        int last = 2;

        /** Row of the held step button; repeats while the mouse button is down. */
        int repeatRow = -1;
        /**
         * Signed amount each repeat applies and the Motion.now() time of the next repeat; draw
         * advances them every frame.
         */
        int repeatStep;
        long repeatAt;

        /** Shift drags pixel by pixel; entering fine mode rebases so the thumb does not jump. */
        boolean fine;
        int fineX;
        int fineValue;

        SizePicker(int px, int py) {
            this.px = px;
            this.py = py;

            // Starts at 16, lowered to the limit when that is smaller but never below MIN, so a
            // limit of 10 gives 10x10.
            int start = Math.max(MIN, Math.min(sizeLimit, 16));
            w = start;
            h = start;
        }

        boolean isOver(int mx, int my) {
            return mx >= px && mx < px + WIDTH && my >= py && my < py + HEIGHT;
        }

        /** Fixed positions of the step buttons and the track. */
        int minusX() {
            // The minus button sits after the label column, the track 3 pixels after it, and the
            // plus button 3 pixels after the track.
            return px + PAD + LABEL + 4;
        }

        int trackX() {
            return minusX() + STEP_BUTTON + 3;
        }

        int plusX() {
            return trackX() + TRACK + 3;
        }

        int rowY(int i) {
            return py + PAD + i * STEP;
        }

        int previewY() {
            return rowY(3) + 2;
        }

        int buttonY() {
            return previewY() + PREVIEW + 2 + HINT + 2;
        }

        boolean overButton(int mx, int my) {
            return mx >= px + PAD && mx < px + WIDTH - PAD
                    && my >= buttonY() && my < buttonY() + ROW;
        }

        int rowAt(int my) {
            for (int i = 0; i < 3; i++) {
                if (my >= rowY(i) && my < rowY(i) + ROW) return i;
            }
            return -1;
        }

        boolean overTrack(int mx) {
            // Accepts 3 extra pixels on each side so a press just beside the track still grabs it;
            // valueAt clamps those to the ends.
            return mx >= trackX() - 3 && mx < trackX() + TRACK + 3;
        }

        /** 1 for +, -1 for the minus button, 0 for neither. */
        int stepButtonAt(int mx) {
            if (mx >= minusX() && mx < minusX() + STEP_BUTTON) return -1;
            if (mx >= plusX() && mx < plusX() + STEP_BUTTON) return 1;
            return 0;
        }

        /** Maps a track x coordinate to a clamped pixel value. */
        int valueAt(int mx) {
            // Divides by TRACK - 1 so the last pixel maps to exactly the limit. With a limit of
            // 32, mx = trackX() + 40 gives t = 40/79 ≈ 0.506 and 4 + round(14.17) = 18.
            float t = (mx - trackX()) / (float) (TRACK - 1);
            t = Math.max(0.0F, Math.min(1.0F, t));
            return MIN + Math.round(t * (sizeLimit - MIN));
        }

        int value(int which) {
            // Row 0 reads W, row 1 reads H, and the both row shows the larger of the two.
            return which == 1
                    ? h
                    : which == 0 ? w : Math.max(w, h);
        }

        /** Clamps into the limit; the both row sets W and H. */
        void set(int which, int value) {
            // Every change passes through here, so w and h stay within MIN..sizeLimit whatever the
            // slider, wheel, key or fine drag computed.
            value = Math.max(MIN, Math.min(sizeLimit, value));

            if (which == 0 || which == 2) {
                w = value;
            }

            if (which == 1 || which == 2) {
                h = value;
            }
        }

        /** Changes a row by the given amount and makes it the arrow-key row. */
        void step(int which, int by) {
            set(which, value(which) + by);
            // Wheel, button and key steps all move the arrow-key focus to the row just changed.
            last = which;
        }

        int stepSize() {
            // Shift multiplies each wheel, key and button step by 8, matching the hint line.
            return GuiScreen.func_146272_n() ? 8 : 1;
        }

        /** Handles a left click; returns the size suffix when the insert button is hit, otherwise null. */
        String pressed(int mx, int my, int button) {
            if (button != 0) return null;

            if (overButton(mx, my)) {
                // Square sizes collapse to one number: 16x16 yields "#16", while 20x12 yields
                // "#w20h12".
                return w == h ? "#" + w : "#w" + w + "h" + h;
            }

            int row = rowAt(my);
            if (row < 0) return null;

            int dir = stepButtonAt(mx);

            // The first step happens on the press itself; draw then waits REPEAT_DELAY_MS before
            // repeating.
            if (dir != 0) {
                repeatRow = row;
                repeatStep = dir * stepSize();
                repeatAt = Motion.now() + REPEAT_DELAY_MS;
                step(row, repeatStep);
            } else if (overTrack(mx)) {
                held = row;
                last = row;
                // With Shift down the thumb does not jump to the cursor; the drag instead moves
                // from the current value relative to fineX.
                fine = GuiScreen.func_146272_n();
                fineX = mx;
                fineValue = value(row);

                if (!fine) {
                    set(row, valueAt(mx));
                }
            }

            return null;
        }

        /** Drags the held row; pixel for pixel while Shift is held. */
        void mouseMoved(int mx) {
            // held is -1 unless a press on a track started a drag.
            if (held < 0) return;

            boolean shift = GuiScreen.func_146272_n();

            // Pressing Shift mid-drag rebases on the current value so the thumb stays put, after
            // which each pixel of movement adds one: value 18 at mx 100 becomes 21 at mx 103.
            if (shift && !fine) {
                fineX = mx;
                fineValue = value(held);
            }

            fine = shift;
            set(held, fine ? fineValue + (mx - fineX) : valueAt(mx));
        }

        /**
         * Ends both the drag and the button repeat; the outer menu calls this on mouse release.
         */
        void released() {
            held = -1;
            repeatRow = -1;
            fine = false;
        }

        boolean wheel(int mx, int my, int delta) {
            // Returns true anywhere over the flyout, so the wheel is consumed even between rows,
            // but only a row under the cursor changes.
            if (!isOver(mx, my)) return false;

            int row = rowAt(my);
            if (row >= 0) step(row, (delta > 0 ? 1 : -1) * stepSize());

            return true;
        }

        boolean key(int code) {
            // Left and down shrink, right and up grow, always on the last touched row, which
            // starts as the both row.
            if (code == Keyboard.KEY_LEFT || code == Keyboard.KEY_DOWN) {
                step(last, -stepSize());
                return true;
            }

            if (code == Keyboard.KEY_RIGHT || code == Keyboard.KEY_UP) {
                step(last, stepSize());
                return true;
            }

            return false;
        }

        void draw(int mx, int my, FontRenderer font) {
            // Repeat is driven by the per-frame draw call rather than by input events, and it
            // stops as soon as the left button is seen up, even if released() was not called.
            if (repeatRow >= 0) {
                if (!Mouse.isButtonDown(0)) {
                    repeatRow = -1;
                } else if (Motion.now() >= repeatAt) {
                    repeatAt = Motion.now() + REPEAT_MS;
                    step(repeatRow, repeatStep);
                }
            }

            Gui.func_73734_a(px, py, px + WIDTH, py + HEIGHT, 0xD0000000);
            border(px, py, WIDTH, HEIGHT);

            String[] names = {"W", "H", "Оба"};

            for (int i = 0; i < 3; i++) {
                int ry = rowY(i);
                // Hover highlights are suppressed while a drag is in progress, so only the dragged
                // row lights up.
                boolean overRow = held < 0 && rowAt(my) == i && isOver(mx, my);
                boolean lit = held == i || (overRow && overTrack(mx));
                font.func_78261_a(names[i], px + PAD, ry + 2,
                        held == i || overRow || (last == i && held < 0) ? TEXT_HOVER : TEXT);

                // Draws the minus button (dir -1) and the plus button (dir 1); both get the
                // horizontal bar, and the plus adds a vertical one.
                for (int dir = -1; dir <= 1; dir += 2) {
                    int bx = dir < 0 ? minusX() : plusX();
                    boolean over = (overRow && stepButtonAt(mx) == dir)
                            || (repeatRow == i && Integer.signum(repeatStep) == dir);
                    Gui.func_73734_a(bx, ry + 1, bx + STEP_BUTTON, ry + ROW - 2,
                            over ? 0x80585858 : 0x80303030);
                    Gui.func_73734_a(bx + 2, ry + ROW / 2 - 1, bx + STEP_BUTTON - 2, ry + ROW / 2,
                            over ? 0xFFFFFFA0 : 0xFFDDDDDD);

                    if (dir > 0) {
                        Gui.func_73734_a(bx + STEP_BUTTON / 2, ry + 3,
                                bx + STEP_BUTTON / 2 + 1, ry + ROW - 4,
                                over ? 0xFFFFFFA0 : 0xFFDDDDDD);
                    }
                }

                int tx = trackX();
                Gui.func_73734_a(tx, ry + ROW / 2 - 1, tx + TRACK, ry + ROW / 2 + 1, 0xFF505050);

                // A limit at or below MIN pins the thumb to the end instead of dividing by zero.
                float t = sizeLimit > MIN ? (value(i) - MIN) / (float) (sizeLimit - MIN) : 1.0F;
                int thumb = tx + Math.round(t * (TRACK - 1));
                Gui.func_73734_a(tx, ry + ROW / 2 - 1, thumb + 1, ry + ROW / 2 + 1, 0xFFA5E7E4);
                Gui.func_73734_a(thumb - 1, ry + 2, thumb + 2, ry + ROW - 2,
                        lit ? 0xFFFFFFA0 : 0xFFFFFFFF);

                String value = String.valueOf(value(i));
                font.func_78261_a(value, px + WIDTH - PAD - font.func_78256_a(value), ry + 2, TEXT);
            }

            int sx = px + (WIDTH - PREVIEW) / 2;
            int sy = previewY();
            Gui.func_73734_a(sx, sy, sx + PREVIEW, sy + PREVIEW, 0x40FFFFFF);

            EmojiDefinition sized = emoji.sized(w, h);
            // Shrinks large sizes to fit the 48-pixel inner area and never enlarges: 96x40 draws
            // at 0.5, 30x30 at 1.
            float fit = Math.min(1.0F, (PREVIEW - 4) / (float) Math.max(w, h));
            GL11.glPushMatrix();
            GL11.glTranslatef(sx + PREVIEW / 2.0F, sy + PREVIEW / 2.0F, 0.0F);
            GL11.glScalef(fit, fit, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            // The origin is now the preview centre, so subtracting half the size and the
            // definition's offsets centres the emoji.
            EmojiRenderer.draw(sized, -w / 2.0F - sized.getOffsetX(),
                    -h / 2.0F - sized.getOffsetY(), 0xFFFFFFFF);
            GL11.glPopMatrix();
            // Resets the GL colour so later drawing is not tinted.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            String hint = "колесо, стрелки: 1, Shift: 8";
            font.func_78261_a(hint, px + (WIDTH - font.func_78256_a(hint)) / 2,
                    sy + PREVIEW + 3, 0x909090);

            boolean over = overButton(mx, my);
            int by = buttonY();
            Gui.func_73734_a(px + PAD, by, px + WIDTH - PAD, by + ROW,
                    over ? 0x80252525 : 0x80000000);
            String insert = "Вставить";
            font.func_78261_a(insert, px + (WIDTH - font.func_78256_a(insert)) / 2, by + 2,
                    over ? TEXT_HOVER : TEXT);
        }
    }

    private final EmojiDefinition emoji;
    private final Actions actions;
    private final String token;
    /**
     * Parallel lists: rows holds the kind of each row and labels holds its text at the same index.
     */
    private final List<Integer> rows = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final int sizeLimit;
    /**
     * Start time of the pop animation.
     */
    private final long openedAt = Motion.now();
    private int x;
    private int y;
    private int width;

    private SizePicker picker;

    /** True once an action should close the menu together with its caller. */
    boolean closeAll;

    EmojiContextMenu(EmojiDefinition emoji, boolean favorite, int sizeLimit,
                     int clickX, int clickY, int screenWidth, int screenHeight, Actions actions) {
        this.emoji = emoji;
        this.actions = actions;
        this.sizeLimit = sizeLimit;
        // The menu's own token carries no size suffix; sized tokens are built only on insert.
        this.token = tokenOf(emoji, null);

        add(HEADER, "\\" + token);
        add(COPY, "Копировать");
        add(FAVORITE, favorite
                ? "Убрать из избранного (СКМ)"
                : "В избранное (СКМ)");

        // A size limit of zero or less leaves out the size row, so no flyout can open.
        if (sizeLimit > 0) {
            add(SIZE, "Размер");
        }

        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        int w = 90;

        for (String label : labels) {
            // Width is the widest label plus padding on both sides and 8 pixels for the submenu
            // arrow, but at least 90.
            w = Math.max(w, font.func_78256_a(label) + TEXT_LEFT * 2 + 8);
        }

        width = w;

        int h = rows.size() * ITEM_HEIGHT;
        // Keeps the whole menu 2 pixels inside the screen, so a click near the right edge shifts
        // it left.
        x = Math.max(2, Math.min(clickX, screenWidth - w - 2));
        y = Math.max(2, Math.min(clickY, screenHeight - h - 2));
    }

    private void add(int kind, String label) {
        rows.add(kind);
        labels.add(label);
    }

    /** Builds the token from the resolved name, with an optional size suffix. */
    static String tokenOf(EmojiDefinition emoji, String size) {
        // With size "#16" the result is the start delimiter, the resolved name, ".#16", then the
        // end delimiter.
        return emoji.getDelimiter().getStart()
                + emoji.getResolvedName()
                + (size == null ? "" : "." + size)
                + emoji.getDelimiter().getEnd();
    }

    private int rowAt(int mouseX, int mouseY) {
        // Hit testing uses the unscaled bounds: width across, rows.size() * ITEM_HEIGHT down.
        if (mouseX < x || mouseX >= x + width
                || mouseY < y || mouseY >= y + rows.size() * ITEM_HEIGHT) {
            return -1;
        }

        return (mouseY - y) / ITEM_HEIGHT;
    }

    /** Whether the cursor is over the menu or its flyout, so the caller does not close them. */
    boolean isOver(int mouseX, int mouseY) {
        return rowAt(mouseX, mouseY) >= 0 || (picker != null && picker.isOver(mouseX, mouseY));
    }

    void draw(int mouseX, int mouseY) {
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer font = mc.field_71466_p;

        // Scale eases from 0.9 to 1.0 over POP_MS, pivoting on the top-left corner; z 300 lifts
        // the menu above other GUI.
        float scale = 0.9F + 0.1F * Motion.easeOut(Math.min(1.0F, (Motion.now() - openedAt) / (float) POP_MS));
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 300.0F);
        GL11.glScalef(scale, scale, 1.0F);
        GL11.glTranslatef(-x, -y, 0.0F);

        int hovered = rowAt(mouseX, mouseY);

        for (int i = 0; i < rows.size(); i++) {
            int top = y + i * ITEM_HEIGHT;
            int kind = rows.get(i);
            // The header never lights up, and the size row stays lit while its flyout is open.
            boolean lit = (hovered == i && kind != HEADER)
                    || (kind == SIZE && picker != null);

            Gui.func_73734_a(x + 1, top + 1, x + width - 1, top + ITEM_HEIGHT - 1,
                    lit ? BACKGROUND_HOVER : BACKGROUND);
            border(x, top, width, ITEM_HEIGHT);

            int color = kind == HEADER ? TEXT_OFF : lit ? TEXT_HOVER : TEXT;
            font.func_78261_a(labels.get(i), x + TEXT_LEFT, top + 4, color);

            if (kind == SIZE) {
                font.func_78261_a(">", x + width - TEXT_LEFT - font.func_78263_a('>'), top + 4, color);
            }
        }

        GL11.glPopMatrix();

        // The flyout is drawn after the matrix is popped, so the pop scaling does not apply to it.
        if (picker != null) {
            picker.draw(mouseX, mouseY, font);
        }

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void border(int x, int y, int w, int h) {
        Gui.func_73734_a(x, y, x + w, y + 1, BORDER);
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, BORDER);
        Gui.func_73734_a(x, y, x + 1, y + h, BORDER);
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, BORDER);
    }

    void mouseMoved(int mouseX, int mouseY) {
        int row = rowAt(mouseX, mouseY);

        if (row >= 0) {
            int kind = rows.get(row);

            // Hovering the size row opens the flyout, hovering copy or favorite closes it, and the
            // header or empty space leaves it as it is.
            if (kind == SIZE && picker == null) {
                openPicker(row);
            } else if (kind != SIZE && kind != HEADER) {
                picker = null;
            }
        }

        // Forwarded on every move so an active slider drag follows the cursor even outside the
        // flyout.
        if (picker != null) picker.mouseMoved(mouseX);
    }

    private void openPicker(int row) {
        ScaledResolution sr = new ScaledResolution(Minecraft.func_71410_x(),
                Minecraft.func_71410_x().field_71443_c, Minecraft.func_71410_x().field_71440_d);
        // Opens to the right when the 158-pixel flyout plus 2 pixels fits within the scaled screen
        // width, otherwise to the left of the menu; the top is clamped like the menu's.
        int left = x + width + SizePicker.WIDTH + 2 <= sr.func_78326_a()
                ? x + width : x - SizePicker.WIDTH;
        int top = Math.max(2, Math.min(y + row * ITEM_HEIGHT,
                sr.func_78328_b() - SizePicker.HEIGHT - 2));

        picker = new SizePicker(left, top);
    }

    boolean mousePressed(int mouseX, int mouseY, int button) {
        // The flyout is checked first and takes any button pressed over it; only a completed
        // insert closes the menu.
        if (picker != null && picker.isOver(mouseX, mouseY)) {
            String size = picker.pressed(mouseX, mouseY, button);

            if (size != null) {
                actions.insert(tokenOf(emoji, size));
                closeAll = true;
            }

            return true;
        }

        int row = rowAt(mouseX, mouseY);

        // Returning false lets the caller treat the click as outside; non-left clicks on rows are
        // consumed without any action.
        if (row < 0) return false;
        if (button != 0) return true;

        switch (rows.get(row)) {
            case COPY:
                actions.copy(token);
                closeAll = true;
                break;

            case FAVORITE:
                actions.toggleFavorite(emoji);
                closeAll = true;
                break;

            case SIZE:
                // Clicking the size row opens the flyout if hovering has not already done so.
                if (picker == null) openPicker(row);
                break;

            default:
                break;
        }

        return true;
    }

    void mouseReleased() {
        if (picker != null) picker.released();
    }

    /**
     * Wheel and keys only do something while the flyout is open.
     */
    boolean wheel(int mouseX, int mouseY, int delta) {
        return picker != null && picker.wheel(mouseX, mouseY, delta);
    }

    boolean key(int code) {
        return picker != null && picker.key(code);
    }

    /**
     * Callbacks into the owning screen; each is invoked once per chosen action, just before
     * closeAll is set.
     */
    interface Actions {
        void copy(String text);

        void toggleFavorite(EmojiDefinition emoji);

        void insert(String token);
    }
}
