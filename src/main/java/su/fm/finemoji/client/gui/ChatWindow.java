package su.fm.finemoji.client.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.client.gui.ScaledResolution;

/**
 * What the mod needs to know about the chat window: its bounds, its background and the space
 * reserved on its right. Read from TabbyChat's {@code ChatBox} through reflection when present,
 * else approximated from vanilla's {@code GuiNewChat}.
 */
final class ChatWindow {

    private static Method fineChatty;

    /**
     * Each lookup is attempted once; the flag is set before the attempt so a missing class is not
     * searched for every frame.
     */
    private static boolean looked;

    private static Method theme;

    private static boolean themeLooked;

    private static Field reserve;

    private static boolean reserveLooked;

    private ChatWindow() {
    }

    /** The chat's panel background color, or {@code fallback} when TabbyChat does not provide one. */
    static int background(int fallback) {
        if (!themeLooked) {
            themeLooked = true;
            try {
                // LinkageError is caught as well, since loading the class itself can fail.
                theme = Class.forName("acs.tabbychat.gui.ChatBox").getMethod("panelBackground");
            } catch (ReflectiveOperationException | LinkageError e) {
                theme = null;
            }
        }
        if (theme != null) {
            try {
                // A null or non-Integer result throws a RuntimeException here and falls back.
                return (Integer) theme.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /** True when the sidebar is in compact mode; false when TabbyChat is absent. */
    static boolean compact(ScaledResolution sr) {
        int[] bounds = bounds(sr);
        // Indices 4 and 5 are optional extras; the four-entry vanilla array yields not compact and
        // a band of 15.
        return bounds.length > 4 && bounds[4] != 0;
    }

    /** Sidebar height in stripes while compact; 15 when TabbyChat does not report it. */
    static int band(ScaledResolution sr) {
        int[] bounds = bounds(sr);
        return bounds.length > 5 ? bounds[5] : 15;
    }

    /** Tells TabbyChat how many pixels to keep free on the chat's right; a no-op without it. */
    static void setRightReserve(int pixels) {
        if (!reserveLooked) {
            reserveLooked = true;
            try {
                reserve = Class.forName("acs.tabbychat.gui.ChatBox").getField("rightReserve");
            } catch (ReflectiveOperationException | LinkageError e) {
                reserve = null;
            }
        }
        if (reserve != null) {
            try {
                reserve.setInt(null, pixels);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // After a failed write the field is dropped, so later calls become no-ops.
                reserve = null;
            }
        }
    }

    /** The window as {@code x, top, width, height}: TabbyChat's own, else approximated. */
    static int[] bounds(ScaledResolution sr) {
        if (!looked) {
            looked = true;
            try {
                fineChatty = Class.forName("acs.tabbychat.gui.ChatBox").getMethod("screenBounds");
            } catch (ReflectiveOperationException | LinkageError e) {
                fineChatty = null;
            }
        }
        if (fineChatty != null) {
            try {
                // Invoked on every call rather than cached, so the result follows the chat as it
                // moves or resizes.
                return (int[]) fineChatty.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Fall through to vanilla rather than leaving the window unanchored.
            }
        }

        // Approximation: not agreeing with the chat is better than not moving at all.
        GuiNewChat chat = Minecraft.func_71410_x().field_71456_v.func_146158_b();
        float scale = chat.func_146244_h();
        // Scaled chat width plus 4, e.g. width 320 at scale 0.5 gives 164.
        int width = Math.round(chat.func_146228_f() * scale) + 4;
        int height = Math.round(chat.func_146246_g() * scale);
        // The window's bottom sits 14px above the screen bottom, and the top is derived from the
        // height.
        int bottom = sr.func_78328_b() - 14;
        return new int[] { 0, bottom - height, width, height };
    }
}
