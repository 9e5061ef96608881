package su.fm.finemoji.client.items;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.data.Visibility;
import su.fm.finemoji.client.registry.EmojiDefinition;

/**
 * {@code [$id]} game-item tokens, drawn as the stack's real icon.
 *
 * <p>Ids resolve through {@link Item#field_150901_e the vanilla registry} with the
 * {@code namespace:name} / {@code namespace:name:meta} spelling; an id without a namespace gets
 * {@code minecraft:}. Unknown ids return {@code null} from {@link #definition}.
 */
public final class ItemTokens {

    /** Opens with {@code [$}, closes with {@code ]}. */
    public static final EmojiDelimiter DELIMITER = new EmojiDelimiter("[$", "]");

    /** Rendered size of an item token, in pixels. */
    private static final int SIZE = 8;

    /**
     * Upper bound on cached ids. Once a put pushes the size past 512, the least recently used
     * entry is dropped.
     */
    private static final int CACHE = 512;
    private static final RenderItem RENDER = new RenderItem();
    /** Resolved definitions, including negatives (stored as {@link #NONE}), so ids resolve once, not per frame. */
    private static final Map<String, EmojiDefinition> known = new LinkedHashMap<String, EmojiDefinition>(64, 0.75f, true) {
        // The map is in access order, so get() refreshes an entry and eviction removes the id
        // looked up longest ago.
        @Override protected boolean removeEldestEntry(Map.Entry<String, EmojiDefinition> eldest) {
            return size() > CACHE;
        }
    };
    /** Negative-cache sentinel, never returned to callers. */
    private static final EmojiDefinition NONE = new EmojiDefinition("", null, SIZE, SIZE, SIZE + 1, 0, 0,
            null, "items", "items", null, Visibility.HIDDEN, DELIMITER);

    private ItemTokens() {}

    /**
     * The characters an item id may contain: ASCII letters, digits, and _ - . : |
     */
    public static boolean isIdChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '_' || c == '-' || c == '.' || c == ':' || c == '|';
    }

    /**
     * The definition for the id between {@code [$} and {@code ]}, or {@code null} when it is not a real item.
     */
    public static EmojiDefinition definition(String id) {
        // A null here only means "never resolved", because failed lookups are stored as NONE
        // rather than left absent.
        EmojiDefinition found = known.get(id);
        if (found == null) {
            found = resolve(id);
            known.put(id, found == null ? NONE : found);
        }
        return found == NONE ? null : found;
    }

    private static EmojiDefinition resolve(String id) {
        String name = id;
        int meta = 0;
        int last = id.lastIndexOf(':');
        // Meta is split off only when there are two colons, the last one is not at the end, and 1
        // to 5 digits follow it. For example, "minecraft:wool:14" gives name "minecraft:wool" and
        // meta 14. "wool:14" has one colon and is looked up as "wool:14" unchanged. "stone"
        // becomes "minecraft:stone".
        if (last > 0 && last < id.length() - 1 && id.indexOf(':') != last && isDigits(id, last + 1)) {
            name = id.substring(0, last);
            meta = Integer.parseInt(id.substring(last + 1));
        } else if (id.indexOf(':') < 0) {
            name = "minecraft:" + id;
        }
        Object item = Item.field_150901_e.func_82594_a(name);
        // A lookup result that is not an Item, including null, makes the id unknown.
        if (!(item instanceof Item)) return null;
        // The canonical name keeps the "$" marker in front of the id as written.
        EmojiDefinition definition = new EmojiDefinition("$" + id, null, SIZE, SIZE, SIZE + 1, 0, 0,
                null, "items", "items", null, Visibility.HIDDEN, DELIMITER);
        definition.setItem(new ItemStack((Item) item, 1, meta));
        return definition;
    }

    private static boolean isDigits(String s, int from) {
        // Capping the tail at 5 digits (at most 99999) keeps Integer.parseInt from overflowing.
        if (from >= s.length() || s.length() - from > 5) return false;
        for (int i = from; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
        }
        return true;
    }

    /**
     * Draws the stack with depth test, rescale-normal, alpha test and GUI item lighting enabled, then turns
     * lighting and rescale-normal off again, restores the depth test if it was off, and re-enables blending
     * with a white color. Items whose renderer throws are logged and skipped.
     */
    public static void draw(ItemStack stack, float x, float y, int width, int height, float alpha) {
        // Nearly transparent tokens are skipped entirely rather than drawn.
        if (alpha < 0.1f) return;
        Minecraft mc = Minecraft.func_71410_x();
        // Captured before the depth test is forced on, so the finally block can put it back as it
        // was.
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(x, y, 0.0f);
            // Item icons are 16 pixels, so an 8x8 token scales by 0.5 on each axis.
            GL11.glScalef(width / 16.0f, height / 16.0f, 1.0f);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            RenderHelper.func_74520_c();
            RENDER.func_82406_b(mc.field_71466_p, mc.func_110434_K(), stack, 0, 0);
        } catch (RuntimeException | LinkageError e) {
            Finemoji.LOG.warn("[Finemoji] Item " + stack + " failed to draw", e);
        } finally {
            RenderHelper.func_74518_a();
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
            if (!depth) GL11.glDisable(GL11.GL_DEPTH_TEST);
            // Items can exit with blending disabled or tinted; every emoji texture wants both restored.
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glColor4f(1, 1, 1, 1);
            GL11.glPopMatrix();
        }
    }

    /** Forgets the resolved ids. */
    public static void clear() {
        // The next definition() call resolves each id again, including ones previously cached as
        // unknown.
        known.clear();
    }
}
