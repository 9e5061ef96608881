// Stand-in for Minecraft's FontRenderer (the game's text renderer): measures with fixed glyph widths
// (space 4, any other character 6, colour codes 0) and records each run of one colour it renders as
// `text "S" X Y #COLOUR` in the draw list.
package net.minecraft.client.gui;

import host.Screen;

public class FontRenderer {
    private static final String CODES = "0123456789abcdef";

    /** getStringWidth */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += Math.max(0, func_78263_a(c));
        }
        return width;
    }

    /** getCharWidth: -1 for the colour-code sign. */
    public int func_78263_a(char c) {
        if (c == '\u00a7') return -1;
        return c == ' ' ? 4 : 6;
    }

    /** getUnicodeFlag */
    public boolean func_82883_a() { return false; }

    /** drawStringWithShadow */
    public int func_78261_a(String text, int x, int y, int colour) { return func_85187_a(text, x, y, colour, true); }

    /** drawString */
    public int func_78276_b(String text, int x, int y, int colour) { return func_85187_a(text, x, y, colour, false); }

    /** drawString: the shadow one pixel down and right, then the text. */
    public int func_85187_a(String text, int x, int y, int colour, boolean shadow) {
        if (shadow) {
            int end = func_78258_a(text, x + 1, y + 1, colour, true);
            return Math.max(end, func_78258_a(text, x, y, colour, false));
        }
        return func_78258_a(text, x, y, colour, false);
    }

    /** renderString: returns the x where the text ends. */
    private int func_78258_a(String text, int x, int y, int colour, boolean shadow) {
        if (text == null) return 0;
        if ((colour & 0xFC000000) == 0) colour |= 0xFF000000;
        int base = shadow ? (colour & 0xFCFCFC) >> 2 | colour & 0xFF000000 : colour;
        int current = base;
        int pos = x;
        StringBuilder run = new StringBuilder();
        int runX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int index = CODES.indexOf(code);
                if (index < 0 && code != 'r') continue;
                emit(run, runX, y, current);
                runX = pos;
                current = code == 'r' ? base : palette(index, shadow) | base & 0xFF000000;
                continue;
            }
            run.append(c);
            pos += func_78263_a(c);
        }
        emit(run, runX, y, current);
        return pos;
    }

    private static void emit(StringBuilder run, int x, int y, int colour) {
        if (run.length() == 0) return;
        float[] at = org.lwjgl.opengl.GL11.transform(x, y);
        Screen.add("text \"" + run + "\" " + Screen.num(at[0]) + " " + Screen.num(at[1]) + " " + Screen.colour(colour));
        run.setLength(0);
    }

    private static int palette(int index, boolean shadow) {
        int bright = (index >> 3 & 1) * 85;
        int r = (index >> 2 & 1) * 170 + bright;
        int g = (index >> 1 & 1) * 170 + bright;
        int b = (index & 1) * 170 + bright;
        if (index == 6) r += 85;
        int rgb = r << 16 | g << 8 | b;
        return shadow ? (rgb & 0xFCFCFC) >> 2 : rgb;
    }

    /** trimStringToWidth: the longest head (or, reversed, tail) that fits the width. */
    public String func_78262_a(String text, int width, boolean reverse) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int k = 0; k < text.length(); k++) {
            int i = reverse ? text.length() - 1 - k : k;
            // The character after a colour sign still counts 6 wide here; the game gives the code
            // character no width when trimming.
            char c = text.charAt(i);
            int w = func_78263_a(c);
            if (w < 0) w = 0;
            if (used + w > width) break;
            used += w;
            if (reverse) out.insert(0, c);
            else out.append(c);
        }
        return out.toString();
    }

    /** trimStringToWidth */
    public String func_78269_a(String text, int width) { return func_78262_a(text, width, false); }
}
