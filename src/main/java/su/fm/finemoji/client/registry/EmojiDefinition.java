package su.fm.finemoji.client.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import su.fm.finemoji.client.animation.Animation;
import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.data.TextureSource;
import su.fm.finemoji.client.data.Visibility;

/**
 * A description of a single emoji: name, texture, geometry, aliases, pack/category ids, optional
 * animation, plus mutable usage state (resolved name, frame source, permission, head and item).
 */
public class EmojiDefinition {

    /** Name without delimiters, e.g. {@code fire}. */
    private final String canonicalName;
    /** Single-texture location; may be null. */
    private final ResourceLocation textureLocation;
    /**
     * Size in pixels. sized() keys its cached variants on these values.
     */
    private final int width;
    private final int height;
    /**
     * The horizontal space the glyph takes. The legacy constructor uses 9, and sized variants use
     * width + 1.
     */
    private final int advance;
    private final int offsetX;
    private final int offsetY;
    /** Extra names that resolve to the same definition. */
    private final List<String> aliases;
    private final String packId;
    private final String categoryId;
    /** Usage name; starts as the canonical name. */
    private String resolvedName;
    private final Animation animation;
    private final Visibility visibility;
    private final EmojiDelimiter delimiter;
    /** Frame reference; {@code null} when not set. */
    private TextureSource source;
    /** Frame cell within {@link #source}. */
    private int cell;
    /** Frames in the source image; at least 1. */
    private int frames = 1;
    /** Required permission node, or null. */
    private String permission;
    /** Whether the local player may use it. */
    private boolean usable = true;
    /**
     * Copied into sized variants when they are created.
     */
    private String head;
    private ItemStack item;
    /**
     * Sized variants keyed by (width << 16) | height. Created lazily on the first size that
     * differs.
     */
    private Map<Integer, EmojiDefinition> sizes;

    /** Legacy constructor (no animation, default advance). */
    @Deprecated
    public EmojiDefinition(String canonicalName, ResourceLocation textureLocation, int width, int height) {
        // Defaults: advance 9, no offset, no aliases, no pack or category, visible, default
        // delimiter.
        this(canonicalName, textureLocation, width, height,
                9, 0, 0,
                Collections.<String>emptyList(), null, null, null, Visibility.VISIBLE, null);
    }

    /** Constructor without animation. */
    public EmojiDefinition(String canonicalName, ResourceLocation textureLocation,
                          int width, int height, int advance, int offsetX, int offsetY,
                          List<String> aliases, String packId, String categoryId) {
        this(canonicalName, textureLocation, width, height, advance, offsetX, offsetY,
                aliases, packId, categoryId, null, Visibility.VISIBLE, null);
    }

    /** Constructor with animation metadata. */
    public EmojiDefinition(String canonicalName, ResourceLocation textureLocation,
                          int width, int height, int advance, int offsetX, int offsetY,
                          List<String> aliases, String packId, String categoryId,
                          Animation animation) {
        this(canonicalName, textureLocation, width, height, advance, offsetX, offsetY,
                aliases, packId, categoryId, animation, Visibility.VISIBLE, null);
    }

    /**
     * Without a delimiter argument, EmojiDelimiter.DEFAULT is used.
     */
    public EmojiDefinition(String canonicalName, ResourceLocation textureLocation, int width, int height, int advance,
                           int offsetX, int offsetY, List<String> aliases, String packId, String categoryId,
                           Animation animation, Visibility visibility) {
        this(canonicalName, textureLocation, width, height, advance, offsetX, offsetY,
                aliases, packId, categoryId, animation, visibility, null);
    }

    public EmojiDefinition(String canonicalName, ResourceLocation textureLocation,
                          int width, int height, int advance, int offsetX, int offsetY,
                          List<String> aliases, String packId, String categoryId,
                          Animation animation, Visibility visibility, EmojiDelimiter delimiter) {
        this.canonicalName = canonicalName;
        this.textureLocation = textureLocation;
        this.width = width;
        this.height = height;
        this.advance = advance;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The list is copied, so later changes to the caller's list do not reach this definition.
        // A null list becomes empty.
        this.aliases = aliases != null ? new ArrayList<String>(aliases) : new ArrayList<String>();
        this.packId = packId;
        this.categoryId = categoryId;
        this.animation = animation;
        // A null visibility means VISIBLE, and a null delimiter means DEFAULT, so neither getter
        // returns null.
        this.visibility = visibility != null ? visibility : Visibility.VISIBLE;
        this.delimiter = delimiter != null ? delimiter : EmojiDelimiter.DEFAULT;
        this.resolvedName = canonicalName;
    }

    public String getCanonicalName() { return canonicalName; }
    /** Usage name; the canonical name unless set otherwise. */
    public String getResolvedName() { return resolvedName; }
    public void setResolvedName(String resolvedName) { this.resolvedName = resolvedName; }
    public ResourceLocation getTextureLocation() { return textureLocation; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getAdvance() { return advance; }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    /**
     * Callers get a read-only view. Aliases cannot be changed after construction.
     */
    public List<String> getAliases() { return Collections.unmodifiableList(aliases); }
    public String getPackId() { return packId; }
    public String getCategoryId() { return categoryId; }

    /** The vertical offset as a float; same value as {@link #getOffsetY()}. */
    public float getVerticalOffset() { return offsetY; }

    /** Same as {@link #getResolvedName()}. */
    public String getName() { return resolvedName; }

    /** The animation, if this emoji uses one. */
    public Animation getAnimation() { return animation; }

    /** Whether this emoji uses animation. */
    public boolean isAnimated() { return animation != null; }

    public Visibility getVisibility() { return visibility; }
    public boolean isVisible() { return visibility.isVisible(); }
    public EmojiDelimiter getDelimiter() { return delimiter; }

    /** The frame reference, or {@code null} when unset. */
    public TextureSource getSource() { return source; }
    /** Frame cell within the source. */
    public int getCell() { return cell; }
    /** Frames in the source image; 1 for still images. */
    public int getFrames() { return frames; }

    /** Attaches the frame reference; {@code frames} below 1 reads as still. */
    public void setSource(TextureSource source, int cell, int frames) {
        this.source = source;
        this.cell = cell;
        // Values of 0 or below are stored as 1.
        this.frames = Math.max(1, frames);
    }

    public String getPermission() { return permission; }
    /**
     * An empty permission is stored as null, so "no permission" has a single form.
     */
    public void setPermission(String permission) { this.permission = permission == null || permission.isEmpty() ? null : permission; }

    /** Whether the local player may use it. */
    public boolean isUsable() { return usable; }
    public void setUsable(boolean usable) { this.usable = usable; }

    /**
     * This definition at a requested pixel size: itself when the size matches, otherwise a cached
     * derived definition with the requested size and an advance one pixel wider.
     */
    public EmojiDefinition sized(int requestWidth, int requestHeight) {
        // An exact match returns this object itself and never creates a cache entry.
        if (requestWidth == width && requestHeight == height) {
            return this;
        }
        if (sizes == null) {
            sizes = new HashMap<Integer, EmojiDefinition>();
        }
        // Unique while both values stay within 0..65535. For example, 16x16 gives 16 << 16 | 16 =
        // 1048592.
        int key = (requestWidth << 16) | requestHeight;
        EmojiDefinition derived = sizes.get(key);
        if (derived == null) {
            // At 8px or taller the glyph is bottom-aligned to the 8px line; smaller ones are centred in it.
            int requestOffsetY = requestHeight >= 8 ? 8 - requestHeight : (8 - requestHeight) / 2;
            derived = new EmojiDefinition(canonicalName, textureLocation, requestWidth, requestHeight,
                    requestWidth + 1, offsetX, requestOffsetY, aliases, packId, categoryId,
                    animation, visibility, delimiter);
            // These values are copied once, when the variant is created. Calling setters on this
            // definition later does not update variants already in the cache.
            derived.setResolvedName(resolvedName);
            // The frame source is re-boxed to the new size, while cell and frame count stay the
            // same.
            derived.setSource(source != null ? source.withBox(requestWidth, requestHeight) : null, cell, frames);
            derived.setPermission(permission);
            derived.setUsable(usable);
            derived.setHead(head);
            derived.setItem(item);
            sizes.put(key, derived);
        }
        return derived;
    }

    public String getHead() { return head; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    public void setHead(String head) { this.head = head; }

    @Override
    public String toString() {
        String animStr = animation != null ? " " + animation.toString() : "";
        // The full form is used only when both pack and category are set. Otherwise a short form
        // is printed with the canonical name.
        if (packId != null && categoryId != null) {
            return String.format("EmojiDefinition{%s [%s/%s] texture=%s size=%dx%d advance=%d offset=(%d,%d) aliases=%d%s}",
                    resolvedName, packId, categoryId,
                    textureLocation, width, height, advance, offsetX, offsetY,
                    aliases.size(), animStr);
        } else {
            return String.format("EmojiDefinition{%s texture=%s size=%dx%d%s}",
                    canonicalName, textureLocation, width, height, animStr);
        }
    }
}
