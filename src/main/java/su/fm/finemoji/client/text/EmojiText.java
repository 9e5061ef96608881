package su.fm.finemoji.client.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.heads.Heads;
import su.fm.finemoji.client.items.ItemTokens;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiRenderer;
import su.fm.finemoji.network.capability.CapabilityState;

/**
 * Splits text into plain pieces and emoji with one shared parse - for the width, for drawing
 * and for deleting a whole token; all three cover exactly the same tokens. Parsed lines are
 * cached per font renderer and dropped when the registry or the unicode flag changes.
 */
public final class EmojiText {

    /** Returned by draw when the text has no emoji and nothing was drawn. */
    public static final int NOT_DRAWN = Integer.MIN_VALUE;

    private static final int CACHE_SIZE = 2048;

    private static final int MAX_NAME = 32;
    private static final int MAX_TOKEN = 96;
    /** Minecraft's formatting codes: the colours 0-9a-f, the styles k-o and the reset r. */
    private static final String CODES = "0123456789abcdefklmnor";
    private static final int STYLE_SHIFT = 5;
    private static final int BOLD = 64;

    static final Line PLAIN = new Line(null, null, 0);

    /** The client thread: only it uses the per-font cache. */
    private static volatile Thread clientThread;

    /** Sizes given in tokens are ignored. */
    private static boolean compact;

    private EmojiText() {}

    public static void setClientThread(Thread thread) {
        clientThread = thread;
    }

    /** Whether sizes given in tokens are ignored. */
    public static void setCompact(boolean compact) {
        EmojiText.compact = compact;
    }

    /** How far above the text line the emoji of the text reach, 0 without emoji. */
    public static int reachAbove(FontRenderer font, String text) {
        Line line = line(font, text);
        return line == PLAIN ? 0 : line.reach;
    }

    public static final class Line {

        final String[] texts;
        final EmojiDefinition[] emojis;
        final int width;
        /** How far above the text line the highest emoji reaches. */
        final int reach;

        Line(String[] texts, EmojiDefinition[] emojis, int width) {
            this.texts = texts;
            this.emojis = emojis;
            this.width = width;
            int up = 0;
            if (emojis != null) {
                for (EmojiDefinition emoji : emojis) {
                    if (emoji != null) {
                        up = Math.max(up, -emoji.getOffsetY());
                    }
                }
            }
            reach = up;
        }
    }

    /** An access-ordered LRU cache of parsed lines. */
    public static final class Cache extends LinkedHashMap<String, Line> {

        private static final long serialVersionUID = 1L;

        /** The registry generation and the unicode flag this cache was filled for. */
        int generation = -1;
        boolean unicode;

        public Cache() {
            super(256, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Line> eldest) {
            return size() > CACHE_SIZE;
        }
    }

    /** The width of the text along with all the emoji, or -1 if there is no emoji in it. */
    public static int width(FontRenderer font, String text) {
        Line line = line(font, text);
        return line == PLAIN ? -1 : line.width;
    }

    /**
     * Draws the text and returns the cursor's position, like renderString. If there is no
     * emoji in the text, nothing is drawn and {@link #NOT_DRAWN} is returned.
     */
    public static int draw(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        Line line = line(font, text);
        if (line == PLAIN) {
            return NOT_DRAWN;
        }
        EmojiFont emojiFont = (EmojiFont) font;
        int cursor = x;
        int texture = -1;
        for (int i = 0; i < line.texts.length; i++) {
            String piece = line.texts[i];
            if (piece != null) {
                cursor = emojiFont.finemoji$renderString(piece, cursor, y, color, shadow);
                continue;
            }
            EmojiDefinition emoji = line.emojis[i];
            // Emoji are drawn only in the main pass, not in the shadow pass.
            if (!shadow) {
                if (texture == -1) {
                    texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                }
                EmojiRenderer.draw(emoji, cursor, y, color);
            }
            cursor += emoji.getAdvance();
        }
        // Put back the texture that was bound before the emoji were drawn.
        if (texture != -1) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        }
        return cursor;
    }

    /**
     * The start of the token that ends exactly at the given position, so it can be deleted as a whole.
     *
     * @param text the message with the Minecraft colour codes left in
     * @param end the position the token must end at
     * @return the token's start position, or -1 if there is none
     */
    public static int tokenEndingAt(String text, int end) {
        if (text == null || end <= 0 || end > text.length() || !CapabilityState.isEmojiEnabled()) {
            return -1;
        }
        EmojiRegistry registry = EmojiRegistry.getInstance();
        int[] after = new int[2];
        for (int i = end - 2; i >= Math.max(0, end - MAX_TOKEN - 4); i--) {
            if (registry.isEmojiStart(text.charAt(i))
                    && match(text, i, 0, registry, after) != null && after[0] == end) {
                // An escaped token is plain text: there is no token to delete. Colour codes may
                // stand between the backslash and the token.
                int b = i;
                while (b >= 2 && text.charAt(b - 2) == '\u00a7') {
                    b -= 2;
                }
                return (b > 0 && text.charAt(b - 1) == '\\') ? -1 : i;
            }
        }
        return -1;
    }

    static Line line(FontRenderer font, String text) {
        if (text == null || text.isEmpty() || !CapabilityState.isEmojiEnabled()) {
            return PLAIN;
        }
        EmojiRegistry registry = EmojiRegistry.getInstance();
        if (!registry.mayHaveEmoji(text)) {
            return PLAIN;
        }
        if (Thread.currentThread() != clientThread || !(font instanceof EmojiFont)) {
            return parse(font, text, registry);
        }
        EmojiFont emojiFont = (EmojiFont) font;
        Cache cache = emojiFont.finemoji$lines();
        boolean unicode = font.func_82883_a();
        if (cache.generation != registry.getGeneration() || cache.unicode != unicode) {
            cache.clear();
            cache.generation = registry.getGeneration();
            cache.unicode = unicode;
        }
        String key = compact ? "\u0001" + text : text;
        Line line = cache.get(key);
        if (line == null) {
            line = parse(font, text, registry);
            cache.put(key, line);
        }
        return line;
    }

    static Line parse(FontRenderer font, String text, EmojiRegistry registry) {
        // The lists are only created once an emoji is found.
        List<String> texts = null;
        List<EmojiDefinition> emojis = null;
        boolean escaped = false;
        int width = 0;
        int state = 0;
        StringBuilder piece = new StringBuilder();
        int pieceState = 0;
        int[] after = new int[2];
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < length) {
                state = apply(state, text.charAt(i + 1));
                piece.append(c).append(text.charAt(i + 1));
                i += 2;
                continue;
            }
            if (c == '\\') {
                // Colour codes may stand between the backslash and the token.
                int j = i + 1;
                while (j + 1 < length && text.charAt(j) == '\u00a7') {
                    j += 2;
                }
                if (j < length && registry.isEmojiStart(text.charAt(j))
                        && match(text, j, 0, registry, after) != null) {
                    // An escaped token is kept as plain text without the backslash;
                    // colour codes in it still change the state.
                    for (int k = i + 1; k < after[0]; k++) {
                        char t = text.charAt(k);
                        if (t == '\u00a7' && k + 1 < after[0]) {
                            state = apply(state, text.charAt(k + 1));
                            piece.append(t).append(text.charAt(++k));
                        } else {
                            piece.append(t);
                        }
                    }
                    escaped = true;
                    i = after[0];
                    continue;
                }
                piece.append(c);
                i++;
                continue;
            }
            EmojiDefinition emoji = registry.isEmojiStart(c) ? match(text, i, state, registry, after) : null;
            if (emoji == null) {
                piece.append(c);
                i++;
                continue;
            }
            if (texts == null) {
                texts = new ArrayList<>();
                emojis = new ArrayList<>();
            }
            if (piece.length() > 0) {
                String raw = piece.toString();
                // Each piece starts with the codes of the state it began in.
                texts.add(prefix(pieceState, !texts.isEmpty()) + raw);
                emojis.add(null);
                width += measure(font, raw, 0, raw.length(), pieceState);
                piece.setLength(0);
            }
            texts.add(null);
            emojis.add(emoji);
            width += emoji.getAdvance();
            i = after[0];
            state = after[1];
            pieceState = state;
        }
        if (texts == null && !escaped) {
            return PLAIN;
        }
        if (texts == null) {
            texts = new ArrayList<>();
            emojis = new ArrayList<>();
        }
        if (piece.length() > 0) {
            String raw = piece.toString();
            texts.add(prefix(pieceState, !texts.isEmpty()) + raw);
            emojis.add(null);
            width += measure(font, raw, 0, raw.length(), pieceState);
        }
        return new Line(texts.toArray(new String[0]), emojis.toArray(new EmojiDefinition[0]), width);
    }

    private static EmojiDefinition match(String text, int i, int state, EmojiRegistry registry, int[] after) {
        int length = text.length();
        // Item tokens have their own form: [$id].
        if (registry.itemsEnabled() && text.startsWith("[$", i)) {
            return matchItem(text, i, state, registry, after);
        }
        for (EmojiDelimiter delimiter : registry.getDelimitersStartingWith(text.charAt(i))) {
            String start = delimiter.getStart();
            if (!text.startsWith(start, i)) {
                continue;
            }
            String end = delimiter.getEnd();
            int from = i + start.length();
            int limit = Math.min(length, from + MAX_TOKEN);
            StringBuilder name = new StringBuilder();
            int inner = state;
            int j = from;
            int hash = -1;
            boolean closed = false;
            while (j < limit) {
                char c = text.charAt(j);
                if (c == '\u00a7' && j + 1 < length) {
                    // Colour codes inside the token do not break it.
                    inner = apply(inner, text.charAt(j + 1));
                    j += 2;
                    continue;
                }
                if (text.startsWith(end, j)) {
                    closed = true;
                    break;
                }
                if (name.length() >= MAX_NAME) {
                    break;
                }
                if (c == '#' && hash < 0 && name.length() > 0) {
                    hash = name.length();
                } else if (!(hash >= 0 ? isSizeChar(c) : isNameChar(c) || (c == '@' && name.length() == 0))) {
                    // After '#' only size characters follow; an '@' is allowed only at the start.
                    break;
                }
                name.append(c);
                j++;
            }
            if (closed && name.length() != 0) {
                String base = name.toString();
                int[] size = null;
                if (hash >= 0) {
                    size = parseSize(base.substring(hash + 1));
                    base = base.substring(0, hash > 0 && base.charAt(hash - 1) == '.' ? hash - 1 : hash);
                    // A size needs a valid spec, a positive size limit and a name before it.
                    if (size == null || registry.getMaxSize() <= 0 || base.isEmpty()) {
                        continue;
                    }
                }
                // A name starting with @ is a player head, available only with the default delimiter.
                EmojiDefinition emoji;
                if (base.charAt(0) == '@') {
                    boolean head = registry.headsEnabled()
                            && delimiter.equals(EmojiDelimiter.DEFAULT)
                            && Heads.isName(base.substring(1));
                    emoji = head ? Heads.definition(base.substring(1)) : null;
                } else {
                    emoji = registry.find(delimiter, base);
                }
                if (emoji != null && size != null && !compact) {
                    emoji = resize(emoji, size, registry.getMaxSize());
                }
                if (emoji != null) {
                    after[0] = j + end.length();
                    after[1] = inner;
                    return emoji;
                }
            }
            // Another delimiter may still match at this position.
        }
        return null;
    }

    /** Matches an item token: [$id], optionally with a size after '#'. */
    private static EmojiDefinition matchItem(String text, int i, int state,
                                             EmojiRegistry registry, int[] after) {
        int length = text.length();
        int limit = Math.min(length, i + 2 + MAX_TOKEN);
        StringBuilder name = new StringBuilder();
        int inner = state;
        int j = i + 2;
        int hash = -1;
        boolean closed = false;
        while (j < limit) {
            char c = text.charAt(j);
            if (c == '\u00a7' && j + 1 < length) {
                inner = apply(inner, text.charAt(j + 1));
                j += 2;
                continue;
            }
            if (c == ']') {
                closed = true;
                break;
            }
            if (c == '#' && hash < 0 && name.length() > 0) {
                hash = name.length();
            } else if (hash >= 0 ? !isSizeChar(c) : !ItemTokens.isIdChar(c)) {
                return null;
            }
            name.append(c);
            j++;
        }
        if (!closed || name.length() == 0) {
            return null;
        }
        String id = name.toString();
        int[] size = null;
        if (hash >= 0) {
            size = parseSize(id.substring(hash + 1));
            id = id.substring(0, hash > 0 && id.charAt(hash - 1) == '.' ? hash - 1 : hash);
            if (size == null || registry.getMaxSize() <= 0 || id.isEmpty()) {
                return null;
            }
        }
        EmojiDefinition item = ItemTokens.definition(id);
        if (item == null) {
            return null;
        }
        if (size != null && !compact) {
            item = resize(item, size, registry.getMaxSize());
        }
        after[0] = j + 1;
        after[1] = inner;
        return item;
    }

    /**
     * A size follows a '#': #32 is a square, #w32 or #h32 sets one side and keeps the
     * aspect ratio, #w32h16 sets both. A size of 0 is not taken.
     */
    private static boolean isSizeChar(char c) {
        return c >= '0' && c <= '9' || c == 'w' || c == 'h' || c == 'W' || c == 'H';
    }

    private static int[] parseSize(String spec) {
        int[] size = {-1, -1};
        int i = 0;
        int n = spec.length();
        if (n == 0) {
            return null;
        }
        if (Character.isDigit(spec.charAt(0))) {
            int v = number(spec, 0);
            if (v <= 0 || digits(spec, 0) != n) {
                return null;
            }
            size[0] = v;
            size[1] = v;
            return size;
        }
        while (i < n) {
            char c = Character.toLowerCase(spec.charAt(i));
            int d = digits(spec, i + 1);
            if ((c != 'w' && c != 'h') || d == 0) {
                return null;
            }
            int v = number(spec, i + 1);
            if (v <= 0) {
                return null;
            }
            size[c == 'w' ? 0 : 1] = v;
            i += 1 + d;
        }
        return size;
    }

    private static int digits(String s, int from) {
        int i = from;
        while (i < s.length() && Character.isDigit(s.charAt(i)) && i - from < 4) {
            i++;
        }
        return i - from;
    }

    private static int number(String s, int from) {
        int d = digits(s, from);
        return d == 0 ? -1 : Integer.parseInt(s.substring(from, from + d));
    }

    private static EmojiDefinition resize(EmojiDefinition emoji, int[] size, int max) {
        int w = size[0];
        int h = size[1];
        if (w < 0) {
            w = Math.round((float) h * emoji.getWidth() / Math.max(1, emoji.getHeight()));
        } else if (h < 0) {
            h = Math.round((float) w * emoji.getHeight() / Math.max(1, emoji.getWidth()));
        }
        return emoji.sized(Math.max(1, Math.min(max, w)), Math.max(1, Math.min(max, h)));
    }

    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || (c >= '\u0410' && c <= '\u044f') || c == '\u0401' || c == '\u0451'
                || c == '_' || c == '+' || c == '-' || c == '.' || c == ' ';
    }

    /**
     * Applies a formatting code: a colour sets the colour and clears the styles, r clears
     * everything, k-o add a style. Unknown codes count as white.
     */
    static int apply(int state, char code) {
        int index = CODES.indexOf(Character.toLowerCase(code));
        if (index < 16) {
            return ((index < 0 ? 15 : index) + 1);
        }
        if (index == 21) {
            return 0;
        }
        return state | 1 << STYLE_SHIFT + index - 16;
    }

    /**
     * The codes that restore a state at the start of a piece of plain text; after an
     * earlier piece they begin with a reset.
     */
    static String prefix(int state, boolean afterPiece) {
        if (state == 0) {
            // With no state only the reset after an earlier piece is needed.
            return afterPiece ? "\u00a7r" : "";
        }
        StringBuilder codes = new StringBuilder(12);
        if (afterPiece) {
            codes.append('\u00a7').append('r');
        }
        int colour = (state & 31) - 1;
        if (colour >= 0) {
            codes.append('\u00a7').append(CODES.charAt(colour));
        }
        for (int style = 0; style < 5; style++) {
            if ((state & 1 << STYLE_SHIFT + style) != 0) {
                codes.append('\u00a7').append(CODES.charAt(16 + style));
            }
        }
        return codes.toString();
    }

    /** The width of plain text; bold glyphs are one pixel wider. */
    static int measure(FontRenderer font, String text, int from, int to, int state) {
        boolean bold = (state & BOLD) != 0;
        int width = 0;
        for (int i = from; i < to; i++) {
            char c = text.charAt(i);
            // Formatting codes have no width; they only switch bold on or off.
            if (c == '\u00a7' && i + 1 < to) {
                int index = CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                if (index == 17) {
                    bold = true;
                } else if (index < 16 || index == 21) {
                    bold = false;
                }
                continue;
            }
            int glyph = font.func_78263_a(c);
            if (glyph > 0) {
                width += bold ? glyph + 1 : glyph;
            }
        }
        return width;
    }
}
