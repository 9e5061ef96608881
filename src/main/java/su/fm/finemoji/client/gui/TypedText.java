package su.fm.finemoji.client.gui;

import java.lang.reflect.Field;

/**
 * Recovers a typed character's resolved text from lwjgl3ify's text buffer.
 *
 * <p>Reflection, because lwjgl3ify is not a compile dependency: when it is absent or changed, this
 * degrades to the event character. The lookup is done once; on failure {@link #BUFFER} stays
 * {@code null}.</p>
 */
final class TypedText {

    private static final StringBuilder BUFFER;
    private static final Field DEPTH;

    static {
        StringBuilder buffer = null;
        Field depth = null;
        try {
            Class<?> handler = Class.forName("me.eigenraven.lwjgl3ify.client.TextFieldHandler");
            // A public static field, so it is read with a null receiver.
            buffer = (StringBuilder) handler.getField("textBuffer").get(null);
            // This field is not public, so it needs getDeclaredField and setAccessible.
            depth = handler.getDeclaredField("textInputDepth");
            depth.setAccessible(true);
        } catch (final ReflectiveOperationException | LinkageError | RuntimeException e) {
            buffer = null;
            depth = null;
        }
        BUFFER = buffer;
        DEPTH = depth;
    }

    private TypedText() {
    }

    /**
     * The text this key typed: the buffered text while text input is active (consuming it), otherwise
     * the event character.
     */
    static String of(final char typed) {
        if (BUFFER == null || !textInput()) return String.valueOf(typed);

        final String captured = BUFFER.toString();
        // Cleared after reading so the same text is not returned twice. It may hold several
        // characters, returned together.
        BUFFER.setLength(0);
        return captured;
    }

    /**
     * Whether a text-insertion redirect is open right now.
     */
    private static boolean textInput() {
        try {
            // A depth above 0 means at least one text-input redirect is open.
            return DEPTH.getInt(null) > 0;
        } catch (final IllegalAccessException | RuntimeException e) {
            // If the read fails, the event character is used instead.
            return false;
        }
    }
}
