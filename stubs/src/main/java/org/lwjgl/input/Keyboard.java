// Stand-in for LWJGL's Keyboard (a device): KEY_* codes with LWJGL's values, the held keys and the
// event queue the screens read; the launcher feeds it.
package org.lwjgl.input;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public final class Keyboard {
    public static final int KEY_NONE = 0;
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_BACK = 14;
    public static final int KEY_TAB = 15;
    public static final int KEY_I = 23;
    public static final int KEY_RETURN = 28;
    public static final int KEY_LCONTROL = 29;
    public static final int KEY_A = 30;
    public static final int KEY_LSHIFT = 42;
    public static final int KEY_C = 46;
    public static final int KEY_V = 47;
    public static final int KEY_RSHIFT = 54;
    public static final int KEY_SPACE = 57;
    public static final int KEY_F1 = 59;
    public static final int KEY_F2 = 60;
    public static final int KEY_NUMPADENTER = 156;
    public static final int KEY_RCONTROL = 157;
    public static final int KEY_HOME = 199;
    public static final int KEY_UP = 200;
    public static final int KEY_LEFT = 203;
    public static final int KEY_RIGHT = 205;
    public static final int KEY_END = 207;
    public static final int KEY_DOWN = 208;
    public static final int KEY_DELETE = 211;

    private static final Set<Integer> held = new HashSet<Integer>();
    private static final Deque<Object[]> queue = new ArrayDeque<Object[]>();
    private static Object[] event;

    private Keyboard() {}

    public static boolean isKeyDown(int key) { return held.contains(key); }

    /** Host side: queues an event. */
    public static void post(int key, char character, boolean down) {
        queue.add(new Object[] {key, character, down});
    }

    /** The next event; the held state follows the events read, so a modifier is down for the keys after it. */
    public static boolean next() {
        event = queue.poll();
        if (event == null) return false;
        // Held state changes only as events are read, whereas LWJGL's isKeyDown gives the key's
        // state at the moment it is polled.
        if ((Boolean) event[2]) held.add((Integer) event[0]);
        else held.remove((Integer) event[0]);
        return true;
    }

    public static int getEventKey() { return (Integer) event[0]; }

    public static char getEventCharacter() { return (Character) event[1]; }

    public static boolean getEventKeyState() { return (Boolean) event[2]; }

    public static int getKeyIndex(String name) {
        try {
            // Knows only the keys declared above, so any other name gives KEY_NONE; LWJGL knows
            // every key.
            return Keyboard.class.getField("KEY_" + name.toUpperCase()).getInt(null);
        } catch (Exception e) {
            return KEY_NONE;
        }
    }

    public static String getKeyName(int key) {
        for (Field field : Keyboard.class.getFields()) {
            try {
                // Only the declared codes have names here; any other code gives null.
                if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("KEY_") && field.getInt(null) == key) {
                    return field.getName().substring(4);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
