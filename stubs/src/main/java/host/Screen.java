// Stand-in for the display: the renderer stand-ins (FontRenderer, Gui, Tessellator, GL11, RenderItem)
// record here, one line per element, what a frame would show.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Screen {

    private static final List<String> lines = new ArrayList<String>();

    private Screen() {}

    public static synchronized void add(String line) {
        lines.add(line);
    }

    /** The lines drawn since the last call, which starts a new list. */
    public static synchronized List<String> take() {
        List<String> out = new ArrayList<String>(lines);
        lines.clear();
        return out;
    }

    public static String colour(int argb) {
        return String.format("#%08X", argb);
    }

    public static String num(float v) {
        return v == Math.round(v) ? Integer.toString(Math.round(v)) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
