package su.fm.finemoji.client.gui;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import su.fm.finemoji.ClientProxy;
import su.fm.finemoji.client.config.EcoModeConfig;
import su.fm.finemoji.client.gui.input.ChatInputTarget;
import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.text.EmojiText;
import su.fm.finemoji.network.capability.CapabilityState;

/**
 * Wires {@link EmojiPanel}, its {@link EmojiButton} and the {@link EmojiHints} popup into a chat
 * screen, one screen at a time.
 */
public final class ChatEmojiUi {

    private static EmojiGuiSettings settings;
    /**
     * Only one chat UI exists at a time; handlers given any other screen do nothing.
     */
    private static ChatEmojiUi current;
    /** Event time of the last wheel tick the panel took; -1 = none yet. */
    private static long lastWheelEvent = -1L;

    private final GuiScreen screen;
    private final EmojiPanel panel;
    private final EmojiButton button;
    private final EmojiHints hints;
    private GuiTextField input;
    /** Where the button rests by default, for snapping it back. */
    private int defaultX;
    private int defaultY;

    private ChatEmojiUi(GuiScreen screen, EmojiPanel panel, EmojiButton button, EmojiHints hints) {
        this.screen = screen;
        this.panel = panel;
        this.button = button;
        this.hints = hints;
    }

    /** The mod's config folder. */
    public static File configDir() {
        return new File(Minecraft.func_71410_x().field_71412_D, "config/finemoji");
    }

    public static EmojiGuiSettings settings() {
        // Loaded once on first use; the saved eco-mode flag is applied at that moment only.
        if (settings == null) {
            settings = EmojiGuiSettings.load(configDir());
            // Apply the saved eco-mode toggle.
            EcoModeConfig.setEnabled(settings.ecoMode);
        }
        return settings;
    }

    /**
     * Creates the per-screen UI for a chat screen, or clears it when the panel is disabled.
     * {@code input} is the text field chat inserts the picked emoji into.
     */
    public static void open(GuiScreen screen, GuiTextField input, int buttonX, int buttonY) {
        // Cleared first, so a disabled panel leaves no UI from the previous screen behind.
        current = null;
        if (!CapabilityState.isEmojiGuiEnabled()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        EmojiPanel panel = new EmojiPanel(settings(), mc.func_110434_K());
        panel.setConfigDir(configDir());
        if (input != null) {
            panel.setChatInputTarget(new ChatInputTarget(input));
        }

        panel.updateScreenResolution(new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d));
        int[] place = buttonPlace(screen, buttonX, buttonY);
        panel.setButton(place[0], place[1]);

        ChatEmojiUi ui = new ChatEmojiUi(screen,
                panel,
                new EmojiButton(place[0], place[1], panel),
                input != null ? new EmojiHints(input) : null);
        // The raw defaults are kept, not the remembered or clamped place, so a drop near the
        // default spot can snap back to it.
        ui.defaultX = buttonX;
        ui.defaultY = buttonY;
        ui.input = input;
        current = ui;
    }

    /** Where the button should sit: the remembered spot if there is one, else the given default. */
    private static int[] buttonPlace(GuiScreen screen, int defaultX, int defaultY) {
        EmojiGuiSettings s = settings();
        int x = defaultX;
        int y = defaultY;
        if (s.buttonMoved) {
            // Offsets are stored from the nearer edge, so the button stays put relative to that
            // edge when the screen resizes. For example, width 400, offset 10 and right side give
            // 400 - 10 - 14 = 376; 14 is the button size.
            x = s.buttonRight ? screen.field_146294_l - s.buttonOffsetX - EmojiButton.SIZE : s.buttonOffsetX;
            y = s.buttonBottom ? screen.field_146295_m - s.buttonOffsetY - EmojiButton.SIZE : s.buttonOffsetY;
        }
        // Keep the button on screen and above the chat input line.
        x = Math.max(2, Math.min(x, screen.field_146294_l - EmojiButton.SIZE - 2));
        y = Math.max(2, Math.min(y, screen.field_146295_m - EmojiButton.SIZE - 16));
        return new int[] { x, y };
    }

    /** A drop is read as a move when it ends more than 6px off the default spot; closer snaps back. */
    private void buttonDropped() {
        EmojiGuiSettings s = settings();
        int x = button.getX();
        int y = button.getY();
        // Within 6px on both axes counts as "not moved"; the button snaps back and the remembered
        // spot is dropped.
        if (Math.abs(x - defaultX) <= 6 && Math.abs(y - defaultY) <= 6) {
            s.buttonMoved = false;
            button.moveTo(defaultX, defaultY);
        } else {
            s.buttonMoved = true;
            // The side is chosen by the button's centre (x + 7, half of 14) against the screen
            // middle.
            s.buttonRight = x + 7 > screen.field_146294_l / 2;
            s.buttonBottom = y + 7 > screen.field_146295_m / 2;
            s.buttonOffsetX = s.buttonRight ? screen.field_146294_l - x - EmojiButton.SIZE : x;
            s.buttonOffsetY = s.buttonBottom ? screen.field_146295_m - y - EmojiButton.SIZE : y;
        }
        // Read back after a possible snap, so the panel always gets the final position.
        panel.setButton(button.getX(), button.getY());
        s.save(configDir());
    }

    private static ChatEmojiUi of(GuiScreen screen) {
        ChatEmojiUi ui = current;
        // A UI belongs only to the screen that opened it; any other screen gets null.
        return ui != null && ui.screen == screen ? ui : null;
    }

    // ---- Event glue ----

    /** Draws the button, the panel and the hint popup, in that order. */
    public static void draw(GuiScreen screen, int mouseX, int mouseY) {
        ChatEmojiUi ui = of(screen);
        if (ui == null) {
            return;
        }
        ui.panel.mouseMoved(mouseX, mouseY);
        ui.button.draw(mouseX, mouseY, screen.field_146294_l, screen.field_146295_m);
        ui.panel.drawScreen(mouseX, mouseY);
        if (ui.hints != null) {
            ui.hints.draw(mouseX, mouseY);
        }
    }

    /**
     * Intercepts a key before the field eats it. Returns true when the panel, the panel key or the
     * hint popup took it.
     */
    public static boolean keyTyped(GuiScreen screen, char c, int code) {
        ChatEmojiUi ui = of(screen);
        if (ui == null) {
            return false;
        }
        // ESC closes the panel first and leaves the chat screen alone.
        if (code == Keyboard.KEY_ESCAPE && ui.panel.closeMenu()) {
            return true;
        }
        if (ui.panel.searchKey(c, code)) {
            return true;
        }
        // Only when Ctrl is not held and the field's func_146207_c() string is empty.
        if (code == Keyboard.KEY_BACK
                && !GuiScreen.func_146271_m()
                && ui.input != null
                && ui.input.func_146207_c().isEmpty()) {
            String text = ui.input.func_146179_b();
            int cursor = ui.input.func_146198_h();
            int start = EmojiText.tokenEndingAt(text, cursor);
            // Delete all but the last character of a token before the cursor; the field's own
            // Backspace then removes the rest, so the whole token goes in one press.
            if (start >= 0 && cursor - start > 1) {
                // For example, cursor 10 and a token starting at 4 delete 5 characters here; the
                // field's Backspace then removes the sixth. The method does not return here, so
                // that Backspace still reaches the field.
                ui.input.func_146175_b(-(cursor - start - 1));
            }
        }
        if (ui.panel.menuKey(code)) {
            return true;
        }
        int key = ClientProxy.PANEL_KEY.func_151463_i();
        // A key code of 0 or below cannot match a keyboard code here, so the check needs a
        // positive binding.
        if (key > 0 && code == key) {
            ui.panel.toggleOpen();
            return true;
        }
        if (ui.hints == null) {
            return false;
        }
        EmojiDefinition[] taken = ui.hints.key(c, code);
        // A null result means the hints did not take the key. Any array means they did, and its
        // first entry, if present, goes to Recent.
        if (taken != null && taken.length > 0) {
            ui.recent(taken[0]);
        }
        return taken != null;
    }

    /** Remembers a picked emoji in "Recent"; heads are left out. */
    private void recent(EmojiDefinition emoji) {
        if (emoji.getHead() == null) {
            settings().addToRecent(emoji.getCanonicalName());
        }
    }

    /** Routes the mouse. Returns true when the event should be cancelled. */
    public static boolean mouseEvent(GuiScreen screen) {
        ChatEmojiUi ui = of(screen);
        if (ui == null) {
            return false;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Converts window pixels, counted from the bottom, into GUI coordinates with y flipped.
        // With a 480px window and a 240-high GUI, an event at y=0 maps to 239.
        int x = Mouse.getEventX() * screen.field_146294_l / mc.field_71443_c;
        int y = screen.field_146295_m - Mouse.getEventY() * screen.field_146295_m / mc.field_71440_d - 1;

        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            return ui.wheel(x, y, wheel);
        }

        int button = Mouse.getEventButton();
        // A negative button means a plain move event.
        if (button < 0) {
            // A move: let a drag of the button or the panel keep tracking the cursor.
            return ui.panel.isBusy() || ui.button.isDragging();
        }
        if (Mouse.getEventButtonState()) {
            if (button == 0 && ui.hints != null) {
                EmojiDefinition[] taken = ui.hints.click(x, y);
                if (taken != null) {
                    if (taken.length > 0) {
                        ui.recent(taken[0]);
                    }
                    return true;
                }
            }
            // The button gets the press first; the panel sees it only if the button did not
            // consume it.
            return ui.button.mousePressed(x, y, button, GuiScreen.func_146271_m())
                    || ui.panel.mouseClicked(x, y, button);
        }
        // A release that ends a button drag is consumed here and never reaches the panel.
        if (ui.button.mouseReleased(button)) {
            ui.buttonDropped();
            return true;
        }
        return ui.panel.mouseReleased(x, y, button);
    }

    /**
     * Wheel input fed in pixel coordinates. Same routing as {@link #mouseEvent}; {@link #wheel}
     * drops a tick that was already handled.
     */
    public static boolean scroll(GuiScreen screen, int pixelX, int pixelY, int delta) {
        ChatEmojiUi ui = of(screen);
        if (ui == null) {
            return false;
        }
        Minecraft mc = Minecraft.func_71410_x();
        int x = pixelX * screen.field_146294_l / mc.field_71443_c;
        int y = screen.field_146295_m - pixelY * screen.field_146295_m / mc.field_71440_d - 1;
        return ui.wheel(x, y, delta);
    }

    private boolean wheel(int x, int y, int delta) {
        long event = Mouse.getEventNanoseconds();
        // The same tick can arrive through both mouseEvent and scroll; matching event time means
        // it was already handled.
        if (event == lastWheelEvent) {
            return true;
        }
        if (!panel.wheelAt(x, y, delta)) {
            return false;
        }
        // Recorded only when the panel took the tick, so an unhandled tick still reaches the
        // screen.
        lastWheelEvent = event;
        return true;
    }

    /** Persists on screen close. */
    public static void closed(GuiScreen screen) {
        ChatEmojiUi ui = of(screen);
        if (ui == null) {
            return;
        }
        // The panel is closed before saving so its final state is written; current is cleared
        // last.
        ui.panel.close(false);
        settings().save(configDir());
        current = null;
    }
}
