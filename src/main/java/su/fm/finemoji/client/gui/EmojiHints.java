package su.fm.finemoji.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.heads.Heads;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiRenderer;

/**
 * Inline emoji suggestions for a {@link GuiTextField} - a light, self-contained popup.
 *
 * <p>Matching, in order:
 * <ol>
 *   <li>An emoji delimiter followed by a query at the caret - picking replaces the query with the
 *       delimited token; {@code @name} after {@code :} offers player heads.</li>
 *   <li>A finished alphabetic word, matched by exact alias or a long-enough prefix.</li>
 * </ol>
 *
 * <p>In delimiter mode the arrow keys move the selection and Enter inserts; Tab inserts in both modes;
 * Escape dismisses until the text changes.</p>
 */
final class EmojiHints {

    /** Maximum suggestions shown. */
    private static final int MAX = 8;

    /** Row height in pixels. */
    private static final int ROW = 11;

    /** Shortest query after a delimiter - below this the list is noise. */
    private static final int MIN_NAME = 2;

    /** Minimum length for a bare-word match. */
    private static final int MIN_WORD = 3;

    /** Shortest word accepted as an alias prefix. */
    private static final int MIN_PREFIX = 5;

    /**
     * The field the popup reads text and caret from, and writes picked tokens into.
     */
    private final GuiTextField input;

    /** Text and caret the current matches were computed for - detects any edit or caret move. */
    private String lastText;

    private int lastCursor = -1;

    /** Where the active token starts, including the delimiter. */
    private int start = -1;

    /**
     * End of the active token, exclusive. It is the caret position when matches were computed.
     */
    private int end = -1;

    /** Delimiter-trigger mode - {@code selected} may then move and confirm with a key. */
    private boolean delimiterMode;

    /**
     * Never null. An empty list hides the popup and makes key() and click() pass everything on.
     */
    private List<EmojiDefinition> items = Collections.emptyList();

    /**
     * Index into items. It is reset to 0 whenever the text or caret changes, and hover in draw can
     * also move it.
     */
    private int selected;

    /** Text an Escape was pressed on - suppressed until it changes. */
    private String dismissed;

    /**
     * Popup bounds from the last draw. click() hit-tests against these, so they are 0 until the
     * first draw.
     */
    private int boxX;
    private int boxY;
    private int boxW;

    /** Time the popup opened, in {@link Motion#now()} milliseconds. */
    private long shownAt;

    /** The highlight's eased row - it glides instead of jumping. */
    private float markRow;

    /**
     * 0 until the first frame, which is then treated as a 16 ms step.
     */
    private long lastFrame;

    /** How long the popup takes to fade and slide in. */
    private static final float APPEAR_MS = 110f;

    /** Direct-match cache, rebuilt when the registry generation changes. */
    private static int indexGeneration = -1;

    /**
     * Static, so every popup instance shares one index.
     */
    private static List<Entry> index = Collections.emptyList();

    /** Lower-cased view of one emoji so each keystroke does not re-lowercase every alias. */
    private static final class Entry {
        final EmojiDefinition emoji;
        final String name;
        final String[] aliases;

        Entry(EmojiDefinition emoji) {
            this.emoji = emoji;
            this.name = emoji.getCanonicalName().toLowerCase(Locale.ROOT);
            List<String> all = emoji.getAliases();
            this.aliases = new String[all.size()];
            for (int i = 0; i < aliases.length; i++) {
                aliases[i] = all.get(i).toLowerCase(Locale.ROOT);
            }
        }
    }

    EmojiHints(GuiTextField input) {
        this.input = input;
    }

    /** Whether there is anything to draw - lets the screen offer its Escape first. */
    boolean visible() {
        return !items.isEmpty();
    }

    private void update() {
        String text = input.func_146179_b();
        int cursor = input.func_146198_h();
        // Without this early return, selected would reset to 0 on every frame and key event.
        if (text.equals(lastText) && cursor == lastCursor) return;

        lastText = text;
        lastCursor = cursor;
        selected = 0;
        boolean wasEmpty = items.isEmpty();
        // The text Escape was pressed on shows nothing, even if the caret moves within it.
        items = text.equals(dismissed) ? Collections.emptyList() : find(text, cursor);

        // Only a transition from empty to non-empty restarts the opening animation.
        if (wasEmpty && !items.isEmpty()) {
            shownAt = Motion.now();
            markRow = 0f;
        }

        // The first different text clears the dismissal, so going back to the same text later
        // shows hints again.
        if (!text.equals(dismissed)) dismissed = null;
    }

    private List<EmojiDefinition> find(String text, int cursor) {
        EmojiRegistry registry = EmojiRegistry.getInstance();

        // Delimiter followed by a name at the caret.
        int i = cursor;
        while (i > 0 && isNameChar(text.charAt(i - 1))) i--;
        // '@' is not a name character, so it is taken here to let "@name" reach the query.
        if (i > 0 && text.charAt(i - 1) == '@') i--;

        // A backslash right before the delimiter escapes it.
        if (i > 0 && registry.isEmojiStart(text.charAt(i - 1)) && (i <= 1 || text.charAt(i - 2) != '\\')) {
            // Delimiter mode ends here. A short query never falls through to the bare-word check.
            char delimiter = text.charAt(i - 1);
            String query = text.substring(i, cursor).toLowerCase(Locale.ROOT);
            delimiterMode = true;
            // start includes the delimiter, so take() replaces the delimiter and query together.
            start = i - 1;
            end = cursor;

            // "@name" - a player head. Only after ':' and only when heads are enabled.
            if (query.startsWith("@")) {
                // An '@' query after any other delimiter gives nothing and does not fall back to
                // emoji names.
                return delimiter == ':' && registry.headsEnabled()
                    ? players(query.substring(1)) : Collections.emptyList();
            }

            if (query.length() >= MIN_NAME) return byName(delimiter, query);
            return Collections.emptyList();
        }

        // A bare word is read only when the caret sits at its end and it stands alone.
        i = cursor;
        while (i > 0 && Character.isLetter(text.charAt(i - 1))) i--;
        // The caret must sit at the word's end: in "hel|lo" the letter after the caret rules it
        // out.
        boolean wordEnds = cursor == text.length() || !Character.isLetter(text.charAt(cursor));
        // Letters before the word are already absorbed by the loop, so this really rejects a
        // digit: "2cat" gives no hints.
        if (cursor - i >= MIN_WORD && wordEnds && (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))) {
            delimiterMode = false;
            start = i;
            end = cursor;
            return byWord(text.substring(i, cursor).toLowerCase(Locale.ROOT));
        }

        return Collections.emptyList();
    }

    /**
     * Emoji matching a partial name, for surfaces that are not a {@link GuiTextField}. Ranks name
     * prefixes, alias prefixes, name substrings, then alias substrings.
     *
     * @param query text after the emoji delimiter, without it
     * @param max   most results returned
     */
    public static List<EmojiDefinition> search(String query, int max) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<EmojiDefinition> out = new ArrayList<EmojiDefinition>();
        if (q.isEmpty()) return out;

        // The else-if chain puts each entry only in its best rank.
        List<List<EmojiDefinition>> ranks = ranks(4);
        for (Entry e : index()) {
            if (e.name.startsWith(q)) ranks.get(0).add(e.emoji);
            else if (startsWithAny(e.aliases, q)) ranks.get(1).add(e.emoji);
            else if (e.name.contains(q)) ranks.get(2).add(e.emoji);
            else {
                for (String a : e.aliases) {
                    if (a.contains(q)) { ranks.get(3).add(e.emoji); break; }
                }
            }
        }
        for (List<EmojiDefinition> rank : ranks) {
            // List.sort is stable, so equal-length names keep registry order.
            rank.sort((x, y) -> x.getCanonicalName().length() - y.getCanonicalName().length());
            for (EmojiDefinition emoji : rank) {
                // The cap is checked before adding, so max <= 0 returns an empty list.
                if (out.size() >= max) return out;
                // Keeps only the first, best-ranked occurrence of an emoji.
                if (!out.contains(emoji)) out.add(emoji);
            }
        }
        return out;
    }

    private static boolean isNameChar(char c) {
        // Also accepts the basic Cyrillic block (U+0410..U+044F) plus U+0401 and U+0451. ':' and
        // '@' are excluded, so they end a name.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
            || (c >= '\u0410' && c <= '\u044f') || c == '\u0401' || c == '\u0451'
            || c == '_' || c == '+' || c == '-';
    }

    /** Every visible, usable emoji, flattened once per registry generation. */
    private static List<Entry> index() {
        EmojiRegistry registry = EmojiRegistry.getInstance();
        // Rebuilt only when the registry's generation differs from the one the cache was built
        // for.
        if (indexGeneration != registry.getGeneration()) {
            List<Entry> entries = new ArrayList<Entry>();
            for (EmojiDefinition emoji : registry.getAllEmojis()) {
                // Invisible or unusable emoji never appear in any suggestion list.
                if (emoji.isVisible() && emoji.isUsable()) entries.add(new Entry(emoji));
            }
            index = entries;
            indexGeneration = registry.getGeneration();
        }
        return index;
    }

    private static List<EmojiDefinition> byName(char delimiter, String query) {
        List<List<EmojiDefinition>> ranks = ranks(3);
        for (Entry e : index()) {
            // Only the first character of the emoji's opening delimiter is compared with the typed
            // one.
            if (e.emoji.getDelimiter().getStart().charAt(0) != delimiter) continue;
            // Unlike search(), alias substrings are not matched here.
            if (e.name.startsWith(query)) ranks.get(0).add(e.emoji);
            else if (startsWithAny(e.aliases, query)) ranks.get(1).add(e.emoji);
            else if (e.name.contains(query)) ranks.get(2).add(e.emoji);
        }
        return merge(ranks);
    }

    private static List<EmojiDefinition> byWord(String word) {
        List<List<EmojiDefinition>> ranks = ranks(2);
        for (Entry e : index()) {
            // An exact alias outranks a prefix, whatever its length.
            boolean exact = false;
            boolean prefix = false;
            for (String a : e.aliases) {
                // An exact alias ends the scan. Otherwise prefix keeps accumulating across
                // aliases.
                if (a.equals(word)) { exact = true; break; }
                prefix |= a.startsWith(word);
            }
            if (exact) ranks.get(0).add(e.emoji);
            else if (prefix && word.length() >= MIN_PREFIX) ranks.get(1).add(e.emoji);
        }
        return merge(ranks);
    }

    /** Online players whose name starts with the query, as head emojis. */
    @SuppressWarnings("unchecked")
    private static List<EmojiDefinition> players(String prefix) {
        List<EmojiDefinition> faces = new ArrayList<EmojiDefinition>();
        Minecraft mc = Minecraft.func_71410_x();
        // Without it there is no player list to read.
        if (mc.func_147114_u() == null) return faces;

        String lower = prefix.toLowerCase(Locale.ROOT);
        for (Object o : mc.func_147114_u().field_147303_b) {
            String name = ((GuiPlayerInfo) o).field_78831_a;
            // Names that Heads.isName rejects are skipped even when the prefix matches.
            if (!name.toLowerCase(Locale.ROOT).startsWith(lower) || !Heads.isName(name)) continue;

            faces.add(Heads.definition(name));
            // Capped at MAX, in player-list order, unsorted.
            if (faces.size() >= MAX) break;
        }
        return faces;
    }

    private static boolean startsWithAny(String[] aliases, String query) {
        for (String a : aliases) if (a.startsWith(query)) return true;
        return false;
    }

    private static List<List<EmojiDefinition>> ranks(int n) {
        List<List<EmojiDefinition>> ranks = new ArrayList<List<EmojiDefinition>>();
        for (int i = 0; i < n; i++) ranks.add(new ArrayList<EmojiDefinition>());
        return ranks;
    }

    private static List<EmojiDefinition> merge(List<List<EmojiDefinition>> ranks) {
        List<EmojiDefinition> out = new ArrayList<EmojiDefinition>();
        for (List<EmojiDefinition> rank : ranks) {
            // Among equally good matches, the shorter name wins.
            rank.sort((a, b) -> a.getCanonicalName().length() - b.getCanonicalName().length());
            for (EmojiDefinition emoji : rank) {
                if (out.size() >= MAX) return out;
                if (!out.contains(emoji)) out.add(emoji);
            }
        }
        return out;
    }

    /** What replaces the query - a head codes by name, an emoji by its delimited resolved name. */
    private static String token(EmojiDefinition emoji) {
        // A head always uses ':' whatever delimiter was typed, matching players() being offered
        // only after ':'.
        if (emoji.getHead() != null) return ":@" + emoji.getHead() + ":";

        EmojiDelimiter delimiter = emoji.getDelimiter();
        return delimiter.getStart() + emoji.getResolvedName() + delimiter.getEnd();
    }

    private EmojiDefinition take(int row) {
        EmojiDefinition emoji = items.get(row);
        String text = input.func_146179_b();
        String token = token(emoji);

        // click() does not call update(), so the text may have shrunk since end was recorded. end
        // is clamped.
        String changed = text.substring(0, start) + token + text.substring(Math.min(end, text.length()));
        // When the result is too long, nothing changes and the popup stays open.
        if (changed.length() > input.func_146208_g()) return null;

        input.func_146180_a(changed);
        // Puts the caret right after the inserted token.
        input.func_146190_e(start + token.length());
        items = Collections.emptyList();
        return emoji;
    }

    /**
     * Drive the popup from a key event before the field sees it.
     *
     * @return {@code null} to let the field handle the key; an empty array when it must be swallowed;
     * otherwise the emoji the key inserted
     */
    EmojiDefinition[] key(char c, int code) {
        // Refresh first so the key acts on matches for the current text and caret.
        update();
        if (items.isEmpty()) return null;

        if (code == Keyboard.KEY_ESCAPE) {
            dismissed = input.func_146179_b();
            items = Collections.emptyList();
            return new EmojiDefinition[0];
        }

        if (delimiterMode && (code == Keyboard.KEY_UP || code == Keyboard.KEY_DOWN)) {
            // Wraps around: Up adds size-1, which equals -1 mod size. With 5 items, Up from row 0
            // gives row 4.
            selected = (selected + (code == Keyboard.KEY_UP ? items.size() - 1 : 1)) % items.size();
            return new EmojiDefinition[0];
        }

        if (code == Keyboard.KEY_TAB
            || (delimiterMode && (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER))) {
            EmojiDefinition taken = take(selected);
            // A rejected insertion still swallows the key.
            return taken == null ? new EmojiDefinition[0] : new EmojiDefinition[] {taken};
        }

        return null;
    }

    /** A click inside the popup inserts that row. Outside it belongs to the screen and the field. */
    EmojiDefinition[] click(int x, int y) {
        if (!items.isEmpty() && x >= boxX && x < boxX + boxW
            && y >= boxY && y < boxY + items.size() * ROW) {
            // Row from y: with boxY 100 and ROW 11, y 123 picks row 2.
            EmojiDefinition taken = take((y - boxY) / ROW);
            return taken == null ? new EmojiDefinition[0] : new EmojiDefinition[] {taken};
        }
        return null;
    }

    /** Draws the popup above the field; sets {@link Motion#alpha} for its own fade and restores it. */
    void draw(int mouseX, int mouseY) {
        update();
        if (items.isEmpty()) return;

        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer font = mc.field_71466_p;

        int width = 0;
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "\\" + token(items.get(i));
            width = Math.max(width, font.func_78256_a(labels[i]));
        }

        // Labels start 13 px in, past the icon, which leaves 3 px of padding on the right.
        boxW = width + 16;
        int textX = input.field_146209_f + 4
            + font.func_78256_a(lastText.substring(0, Math.max(0, Math.min(start, lastText.length()))));
        // With no screen open, a width of 320 is assumed.
        int screenW = mc.field_71462_r != null ? mc.field_71462_r.field_146294_l : 320;
        // Shifted 12 px left so the icon sits before the token, and kept 2 px from both edges. If
        // the box is wider than the screen, the left edge wins.
        boxX = Math.max(2, Math.min(textX - 12, screenW - boxW - 2));
        // The box grows upward from just above the field as rows are added.
        boxY = input.field_146210_g - 3 - items.size() * ROW;

        if (mouseX >= boxX && mouseX < boxX + boxW && mouseY >= boxY && mouseY < boxY + items.size() * ROW) {
            // While the mouse is inside, hover overrides the keyboard selection on every frame.
            selected = (mouseY - boxY) / ROW;
        }

        long now = Motion.now();
        // dt is capped at 100 ms so a stalled frame does not snap the highlight.
        long dt = lastFrame == 0 ? 16 : Math.min(100, now - lastFrame);
        lastFrame = now;
        markRow = Motion.approach(markRow, selected, 35f, dt);

        // Runs 0 to 1 over 110 ms after opening.
        float eased = Motion.easeOut((now - shownAt) / APPEAR_MS);
        Motion.alpha = eased;

        GL11.glPushMatrix();
        // Slides up into place as it opens, and sits in front of the chat.
        GL11.glTranslatef(0f, (1f - eased) * 4f, 300f);
        try {
            Gui.func_73734_a(boxX, boxY, boxX + boxW, boxY + items.size() * ROW, Motion.argb(0xD0101010));

            // markRow is eased, so the highlight can sit between rows mid-glide.
            int markY = Math.round(boxY + markRow * ROW);
            Gui.func_73734_a(boxX, markY, boxX + boxW, markY + ROW, Motion.argb(0x6030D8D9));

            // Skips text that would be nearly invisible.
            if (Motion.visibleText()) {
                for (int i = 0; i < items.size(); i++) {
                    int rowY = boxY + i * ROW;
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                    EmojiRenderer.draw(items.get(i), boxX + 3, rowY + 1.5f, Motion.text(0xFFFFFF));
                    font.func_78261_a(labels[i], boxX + 13, rowY + 2, Motion.text(i == selected ? 0xFFFFFF : 0xB0B0B0));
                }
            }
        } finally {
            // Restored in finally so a failed draw cannot leave other GUI drawing faded or the
            // matrix stack unbalanced.
            Motion.alpha = 1f;
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
        }
    }
}
