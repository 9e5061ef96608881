// Stand-in for LWJGL's Mouse (a device): the cursor in window pixels counted from the bottom, the
// held buttons and the event queue the screens read; the launcher feeds it.
package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public final class Mouse {
    private static final Set<Integer> held = new HashSet<Integer>();
    private static final Deque<int[]> queue = new ArrayDeque<int[]>();
    private static int[] event = {0, 0, -1, 0, 0};
    private static int x;
    private static int y;
    private static long nanos;

    private Mouse() {}

    /** Host side: queues an event (button -1 for a move or the wheel) and moves the cursor. */
    public static void post(int px, int py, int button, boolean down, int wheel) {
        x = px;
        y = py;
        if (button >= 0) {
            if (down) held.add(button);
            else held.remove(button);
        }
        queue.add(new int[] {px, py, button, down ? 1 : 0, wheel});
    }

    public static boolean next() {
        int[] e = queue.poll();
        if (e == null) return false;
        event = e;
        // The time the event is read, not when it happened as in LWJGL.
        nanos = System.nanoTime();
        return true;
    }

    public static int getX() { return x; }

    public static int getY() { return y; }

    public static int getEventX() { return event[0]; }

    public static int getEventY() { return event[1]; }

    public static int getEventButton() { return event[2]; }

    public static boolean getEventButtonState() { return event[3] != 0; }

    public static int getEventDWheel() { return event[4]; }

    public static long getEventNanoseconds() { return nanos; }

    public static boolean isButtonDown(int button) { return held.contains(button); }
}
