/*
 * Turns the emoji feature on and loads a server pack with max_size 32. It then parses lines with
 * EmojiText.line and writes each result as its pieces and total width, to compare with expected
 * strings. Categories b and d add "[[ ]]" and "[ ]" delimiters besides the colons, and "wide"
 * brings its own size and advance. The pack and the compact flag are shared static state: compact
 * is reset after every test, and sizes puts the limit of 32 back in a finally block.
 */
package su.fm.finemoji.client.text;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import java.util.Collections;

import net.minecraft.client.gui.FontRenderer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.network.capability.Capability;
import su.fm.finemoji.network.capability.CapabilityState;

/** EmojiText's rules: tokens, escapes, colour state and sizes (plain classes, a server pack, the stand-in font). */
public class EmojiTextParseTest {

    private static final FontRenderer FONT = new FontRenderer();

    @BeforeClass
    public static void pack() {
        CapabilityState.activate(new Capability.Builder().addFeatures(Collections.singleton("emoji")).build());
        server(32);
    }

    private static void server(int maxSize) {
        // Gson's JsonParser reads leniently, so the single-quoted pack text is accepted.
        EmojiRegistry.getInstance().setServer(new JsonParser().parse("{'max_size':" + maxSize + ",'packs':[{'id':'t','name':'T','categories':{"
            + "'c':{'emojis':{'grin':{'texture':'g.png'},'ok hand':{'texture':'o.png'},'\u0443\u0445':{'texture':'u.png'},"
            + "'wide':{'texture':'w.png','width':16,'height':8,'advance':17}}},"
            + "'b':{'delimiter':{'start':'[[','end':']]'},'emojis':{'box':{'texture':'b.png'}}},"
            + "'d':{'delimiter':{'start':'[','end':']'},'emojis':{'x':{'texture':'x.png'}}}}}]}").getAsJsonObject());
    }

    @After
    public void reset() {
        EmojiText.setCompact(false);
    }

    /** The parsed line: text pieces as they are, emoji as {name WxH +advance offsetY}, then =width. */
    private static String parse(String text) {
        EmojiText.Line line = EmojiText.line(FONT, text);
        // PLAIN is a shared instance, compared by identity, and is returned when nothing in the
        // line is taken as an emoji.
        if (line == EmojiText.PLAIN) return "PLAIN";
        StringBuilder out = new StringBuilder();
        // texts and emojis run in parallel, so each index holds either a text piece or an emoji.
        for (int i = 0; i < line.texts.length; i++) {
            EmojiDefinition e = line.emojis[i];
            out.append(e == null ? line.texts[i] : "{" + e.getCanonicalName() + " " + e.getWidth() + "x" + e.getHeight()
                + " +" + e.getAdvance() + " " + e.getOffsetY() + "}").append('|');
        }
        return out.append('=').append(line.width).toString();
    }

    @Test
    public void tokens() {
        assertEquals("{grin 8x8 +9 0}|=9", parse(":grin:"));
        // The piece after a token starts with §r; "a" and "b" add 6 each to the emoji's 9, giving
        // 21.
        assertEquals("a|{grin 8x8 +9 0}|\u00a7rb|=21", parse("a:grin:b"));
        assertEquals("{grin 8x8 +9 0}|{grin 8x8 +9 0}|=18", parse(":grin::grin:"));
        assertEquals("{ok hand 8x8 +9 0}|{\u0443\u0445 8x8 +9 0}|=18", parse(":ok hand::\u0443\u0445:"));
        // The first colon cannot open a known name, so it stays as text 6 wide before the token: 6
        // + 9 = 15.
        assertEquals(":|{grin 8x8 +9 0}|=15", parse("::grin:"));
        assertEquals("{box 8x8 +9 0}|{x 8x8 +9 0}|=18", parse("[[box]][x]"));
        // "[[" does not close, so the shorter "[" is tried at the same place and then after it.
        assertEquals("[|{x 8x8 +9 0}|=15", parse("[[x]"));
        assertEquals("{wide 16x8 +17 0}|=17", parse(":wide:"));
        // Each stays PLAIN: an unknown name, an unclosed or unopened token, a bad character, a
        // head token, a 33-letter name, and a known name inside another category's delimiters.
        for (String text : new String[] {":nope:", ":grin", "grin:", ":gr!n:", ":@Steve:", ":" + new String(new char[33]).replace('\0', 'a') + ":", "[grin]"}) {
            assertEquals(text, "PLAIN", parse(text));
        }
    }

    @Test
    public void escapes() {
        // The backslash is removed and the token stays as text: six glyphs of 6 give 36.
        assertEquals(":grin:|=36", parse("\\:grin:"));
        assertEquals("\u00a7a:grin: |{grin 8x8 +9 0}|=49", parse("\\\u00a7a:grin: :grin:"));
        // A backslash before anything else, or before an unknown token, leaves the line PLAIN.
        assertEquals("PLAIN", parse("a\\b"));
        assertEquals("PLAIN", parse("\\:nope:"));
        // tokenEndingAt gives the start of a token ending exactly at the index (3 for ":grin:"
        // ending at 9), colour codes inside included, and -1 when the token is escaped or does not
        // end there.
        assertEquals(3, EmojiText.tokenEndingAt("hi :grin:", 9));
        assertEquals(0, EmojiText.tokenEndingAt(":gr\u00a7cin:", 8));
        assertEquals(-1, EmojiText.tokenEndingAt("hi \\:grin:", 10));
        assertEquals(-1, EmojiText.tokenEndingAt("hi :grin: ", 10));
        assertEquals(-1, EmojiText.tokenEndingAt("hi :grin:", 8));
    }

    @Test
    public void colourState() {
        // A colour code inside the token still holds after it, so the following piece restates it
        // as §r§c.
        assertEquals("\u00a7ahi |{grin 8x8 +9 0}|\u00a7r\u00a7c there|=59", parse("\u00a7ahi :gr\u00a7cin: there"));
        // Bold glyphs are a pixel wider; styles carry over the token, a colour clears them.
        assertEquals("\u00a7l\u00a7ob|{grin 8x8 +9 0}|\u00a7r\u00a7l\u00a7oc|=23", parse("\u00a7l\u00a7ob:grin:c"));
        // A colour inside the token clears the bold, so only §a follows the §r.
        assertEquals("\u00a7lb|{grin 8x8 +9 0}|\u00a7r\u00a7ac|=22", parse("\u00a7lb:grin\u00a7a:c"));
        assertEquals("\u00a7lb\u00a7rc|{grin 8x8 +9 0}|=22", parse("\u00a7lb\u00a7rc:grin:"));
        // An unknown code counts as white.
        assertEquals("\u00a7lb|{grin 8x8 +9 0}|\u00a7r\u00a7fc|=22", parse("\u00a7lb:grin\u00a7z:c"));
    }

    @Test
    public void sizes() {
        // #16 gives 16x16 with advance 17; emoji taller than 8 are raised by the excess, -8 here
        // and -24 for 32.
        assertEquals("{grin 16x16 +17 -8}|=17", parse(":grin#16:"));
        assertEquals("{grin 16x16 +17 -8}|=17", parse(":grin.#16:"));
        // A single side keeps wide's 2:1 ratio: h16 gives 32x16, and W8, read regardless of case,
        // gives 8x4, drawn 2 lower.
        assertEquals("{wide 32x16 +33 -8}|=33", parse(":wide#h16:"));
        assertEquals("{wide 8x4 +9 2}|=9", parse(":wide#W8:"));
        assertEquals("{grin 16x4 +17 2}|=17", parse(":grin#w16h4:"));
        // #64 is over max_size 32, so it is cut down to 32x32.
        assertEquals("{grin 32x32 +33 -24}|=33", parse(":grin#64:"));
        // Refused sizes: zero, five digits, trailing letters, an empty size or side, no name, and
        // a number mixed with a side.
        for (String text : new String[] {":grin#0:", ":grin#w0:", ":grin#12345:", ":grin#16x:", ":grin#:", ":grin#w:", ":#16:", ":grin#16h8:"}) {
            assertEquals(text, "PLAIN", parse(text));
        }
        // In compact mode the size is ignored and the emoji keeps its plain 8x8.
        EmojiText.setCompact(true);
        assertEquals("{grin 8x8 +9 0}|=9", parse(":grin#16:"));
        // With max_size 0 a sized token is not read at all; the finally restores 32 because the
        // registry is shared by the other tests.
        server(0);
        try {
            assertEquals("PLAIN", parse(":grin#16:"));
        } finally {
            server(32);
        }
    }
}
