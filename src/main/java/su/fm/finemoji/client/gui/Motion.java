package su.fm.finemoji.client.gui;

import org.lwjgl.opengl.GL11;

/**
 * Shared timing and fading helpers for the GUI's animations.
 */
final class Motion {

    private Motion() {
    }

    /** Wall-clock milliseconds, the unit the rest of this is written in. */
    static long now() {
        // nanoTime is monotonic, so intervals do not jump when the system clock changes.
        return System.nanoTime() / 1000000L;
    }

    /**
     * Ambient opacity applied by {@link #argb}, {@link #color} and {@link #text}. {@code 1} when not
     * animating.
     */
    static float alpha = 1f;

    /** A vertical offset applied to textures while a panel arrives. */
    static float shift = 0f;

    /**
     * Move {@code from} toward {@code to}, asymptotically, by however much time has passed.
     *
     * <p>Once the remaining gap drops under a quarter unit it lands exactly on {@code to}, so the
     * motion settles instead of hanging just short.</p>
     *
     * @param tau how long, in milliseconds, it takes to close about 63% of the gap
     */
    static float approach(float from, float to, float tau, long elapsedMs) {
        // No elapsed time, no movement.
        if (elapsedMs <= 0) return from;

        // With dt 16 and tau 35, blend is about 0.37. With dt equal to tau, it is about 0.63.
        float blend = 1f - (float) Math.exp(-elapsedMs / tau);
        float next = from + (to - from) * blend;
        return Math.abs(to - next) < 0.25f ? to : next;
    }

    /** A fraction eased out of it - fast away from the start, settling into the end. */
    static float easeOut(float t) {
        // Clamped, so times before opening give 0 and times past the end give 1.
        t = Math.max(0f, Math.min(1f, t));
        float u = 1f - t;
        // Cubic ease-out: t = 0.5 gives 0.875.
        return 1f - u * u * u;
    }

    /** {@code rgb} at this moment's opacity. */
    static int argb(int rgb) {
        // Scales the colour's own alpha byte: 0xD0 (208) at alpha 0.5 becomes 104.
        int a = Math.round((rgb >>> 24) * alpha);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Set a solid GL colour at this moment's opacity. */
    static void color(float r, float g, float b, float a) {
        GL11.glColor4f(r, g, b, a * alpha);
    }

    /** Opaque text colour {@code rgb} at this moment's opacity, never below an alpha of 4. */
    static int text(int rgb) {
        // The floor of 4 matters because FontRenderer treats a colour whose top six bits are clear
        // as fully opaque.
        int a = Math.max(4, Math.round(255f * alpha));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Whether text is worth drawing at all right now. */
    static boolean visibleText() {
        return alpha * 255f >= 4f;
    }
}
