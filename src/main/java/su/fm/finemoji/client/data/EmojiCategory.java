package su.fm.finemoji.client.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import su.fm.finemoji.client.animation.Animation;

/**
 * Категория смайлов внутри пака.
 * Содержит свои дефолтные значения размеров/offset-ов,
 * а также коллекцию смайлов.
 */
public class EmojiCategory {

    private final String id;
    private final String name;
    private final ResourceLocation icon;
    private final EmojiCategoryDefaults defaults;
    private final Map<String, EmojiCategoryEntry> emojis;
    private final Visibility visibility;
    private final int order;
    /**
     * Null means this category inherits the pack delimiter; see getDelimiter.
     */
    private EmojiDelimiter delimiter;
    private Atlas atlas;
    private String iconName;

    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }

    /**
     * Grid of cells in one atlas texture. Values are stored as given, without checks.
     */
    public static final class Atlas {
        public final String texture;
        public final int columns;
        public final int cellWidth;
        public final int cellHeight;
        public final int count;
        public Atlas(String texture, int columns, int cellWidth, int cellHeight, int count) {
            this.texture = texture; this.columns = columns;
            this.cellWidth = cellWidth; this.cellHeight = cellHeight; this.count = count;
        }
    }

    /**
     * Texture identified by sha1 together with its frame geometry. Values are stored unchecked.
     */
    public static final class ServerTexture {
        public final String sha1;
        public final int columns;
        public final int frameWidth;
        public final int frameHeight;
        public final int frames;
        public ServerTexture(String sha1, int columns, int frameWidth, int frameHeight, int frames) {
            this.sha1 = sha1; this.columns = columns;
            this.frameWidth = frameWidth; this.frameHeight = frameHeight; this.frames = frames;
        }
    }

    public Atlas getAtlas() { return atlas; }
    public void setAtlas(Atlas atlas) { this.atlas = atlas; }

    /**
     * @param id          id категории внутри пака (например "general")
     * @param name        имя категории
     * @param icon        ResourceLocation иконки категории (может быть null)
     * @param defaults    дефолты для всех смайлов категории (null = пустые дефолты)
     */
    public EmojiCategory(String id,
                         String name,
                         ResourceLocation icon,
                         EmojiCategoryDefaults defaults) {
        // Chains down with visibility VISIBLE and order Integer.MAX_VALUE.
        this(id, name, icon, defaults, Visibility.VISIBLE);
    }

    public EmojiCategory(String id,
                         String name,
                         ResourceLocation icon,
                         EmojiCategoryDefaults defaults,
                         Visibility visibility) {
        // Without an explicit order, a category takes the largest int value.
        this(id, name, icon, defaults, visibility, Integer.MAX_VALUE);
    }

    public EmojiCategory(String id,
                         String name,
                         ResourceLocation icon,
                         EmojiCategoryDefaults defaults,
                         Visibility visibility,
                         int order) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        // Null defaults and null visibility are replaced here, so getDefaults and getVisibility
        // never return null. A null icon stays null.
        this.defaults = defaults != null ? defaults : new EmojiCategoryDefaults();
        // Insertion-ordered, so getEmojis lists emojis in the order they were added.
        this.emojis = new LinkedHashMap<String, EmojiCategoryEntry>();
        this.visibility = visibility != null ? visibility : Visibility.VISIBLE;
        this.order = order;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    /**
     * Иконка категории для UI. Может быть null, если иконка не задана.
     */
    public ResourceLocation getIcon() { return icon; }

    public EmojiCategoryDefaults getDefaults() { return defaults; }

    /**
     * Неизменяемый view коллекции смайлов.
     * Порядок соответствует порядку добавления.
     */
    public Map<String, EmojiCategoryEntry> getEmojis() {
        // The view is live: later addEmoji calls show through it, but callers cannot modify it.
        return Collections.unmodifiableMap(emojis);
    }

    /**
     * Добавляет смайл в категорию.
     * @param emojiId     id смайла (без кавычек)
     * @param entry       запись смайла
     */
    public void addEmoji(String emojiId, EmojiCategoryEntry entry) {
        // Null or empty ids and null entries are rejected. A repeated id silently replaces the
        // earlier entry and keeps its original position.
        if (emojiId == null || emojiId.isEmpty() || entry == null) {
            throw new IllegalArgumentException("Invalid emoji entry");
        }
        emojis.put(emojiId, entry);
    }

    public EmojiCategoryEntry getEmoji(String emojiId) {
        return emojis.get(emojiId);
    }

    public boolean hasEmoji(String emojiId) {
        return emojis.containsKey(emojiId);
    }

    public int getEmojiCount() { return emojis.size(); }

    public Visibility getVisibility() { return visibility; }

    /**
     * Visibility is never null here because the constructor substitutes VISIBLE.
     */
    public boolean isVisible() { return visibility.isVisible(); }

    public int getOrder() { return order; }

    /**
     * Gets the effective delimiter for this category.
     * Priority: category-specific > pack default
     * Falls back to EmojiDelimiter.DEFAULT if no pack is provided.
     */
    public EmojiDelimiter getDelimiter(EmojiPack pack) {
        if (delimiter != null) return delimiter;
        // The pack's getter itself falls back to DEFAULT, so this method never returns null.
        return pack != null ? pack.getDefaultDelimiter() : EmojiDelimiter.DEFAULT;
    }

    public void setDelimiter(EmojiDelimiter delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Default settings for all emojis in the category; unset values are null.
     */
    public static class EmojiCategoryDefaults {
        /**
         * Boxed so that null can mean unset, which lets EmojiDimensionResolver fall through to the
         * next source.
         */
        private Integer width;
        private Integer height;
        private Integer advance;
        private Integer offsetX;
        private Integer offsetY;

        public EmojiCategoryDefaults() {
        }

        public EmojiCategoryDefaults(Integer width, Integer height, Integer advance, Integer offsetX, Integer offsetY) {
            this.width = width;
            this.height = height;
            this.advance = advance;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public Integer getWidth() { return width; }
        public void setWidth(Integer width) { this.width = width; }

        public Integer getHeight() { return height; }
        public void setHeight(Integer height) { this.height = height; }

        public Integer getAdvance() { return advance; }
        public void setAdvance(Integer advance) { this.advance = advance; }

        public Integer getOffsetX() { return offsetX; }
        public void setOffsetX(Integer offsetX) { this.offsetX = offsetX; }

        public Integer getOffsetY() { return offsetY; }
        public void setOffsetY(Integer offsetY) { this.offsetY = offsetY; }

        @Override
        public String toString() {
            return String.format("Defaults{w=%s h=%s adv=%s ox=%s oy=%s}",
                    width, height, advance, offsetX, offsetY);
        }
    }

    /**
     * Individual emoji entry.
     * Can override category defaults or specify its own values.
     */
    public static class EmojiCategoryEntry {
        private final String textureRelativePath;
        private final List<String> aliases;
        private Integer width;
        private Integer height;
        private Integer advance;
        private Integer offsetX;
        private Integer offsetY;
        private Animation animation;
        private Visibility visibility;
        private EmojiDelimiter delimiter;

        /** Cell index in the atlas, or null if not set. */
        private Integer cell;
        /** Server texture (sha1 + cell geometry), or null if not set. */
        private ServerTexture serverTexture;
        /** Per-emoji permission node, or null if not set. */
        private String permission;

        public Integer getCell() { return cell; }
        public void setCell(Integer cell) { this.cell = cell; }

        public ServerTexture getServerTexture() { return serverTexture; }
        public void setServerTexture(ServerTexture serverTexture) { this.serverTexture = serverTexture; }

        public String getPermission() { return permission; }
        public void setPermission(String permission) { this.permission = permission; }

        /**
         * @param textureRelativePath relative texture path (may be null)
         */
        public EmojiCategoryEntry(String textureRelativePath) {
            // The fresh list is copied again by the other constructor.
            this(textureRelativePath, new ArrayList<String>());
        }

        /**
         * @param textureRelativePath relative texture path (may be null)
         * @param aliases   список aliases (может быть пустым или null)
         */
        public EmojiCategoryEntry(String textureRelativePath, List<String> aliases) {
            this.textureRelativePath = textureRelativePath;
            // The caller's list is copied, so later changes to it do not reach this entry.
            this.aliases = aliases != null ? new ArrayList<String>(aliases) : new ArrayList<String>();
        }

        public String getTextureRelativePath() { return textureRelativePath; }

        public List<String> getAliases() {
            return Collections.unmodifiableList(aliases);
        }

        /** Per-emoji override, or null if not set. */
        public Integer getWidth() { return width; }
        public void setWidth(Integer width) { this.width = width; }

        public Integer getHeight() { return height; }
        public void setHeight(Integer height) { this.height = height; }

        public Integer getAdvance() { return advance; }
        public void setAdvance(Integer advance) { this.advance = advance; }

        public Integer getOffsetX() { return offsetX; }
        public void setOffsetX(Integer offsetX) { this.offsetX = offsetX; }

        public Integer getOffsetY() { return offsetY; }
        public void setOffsetY(Integer offsetY) { this.offsetY = offsetY; }

        /** Animation parameters, or null for a static emoji. */
        public Animation getAnimation() { return animation; }
        public void setAnimation(Animation animation) { this.animation = animation; }

        public Visibility getVisibility() {
            // A stored null reads as VISIBLE, so setVisibility(null) restores the default.
            return visibility != null ? visibility : Visibility.VISIBLE;
        }

        /**
         * Sets visibility override. null is treated as VISIBLE.
         * @param visibility visibility setting
         */
        public void setVisibility(Visibility visibility) { this.visibility = visibility; }

        public boolean isVisible() { return getVisibility().isVisible(); }

        /**
         * Gets the effective delimiter for this entry.
         * Priority: entry-specific > category > pack default
         * Falls back to EmojiDelimiter.DEFAULT if no category is provided.
         */
        public EmojiDelimiter getDelimiter(EmojiCategory category, EmojiPack pack) {
            if (delimiter != null) return delimiter;
            // With a null category the pack is skipped as well, and DEFAULT is returned even if
            // the pack sets its own delimiter.
            return category != null ? category.getDelimiter(pack) : EmojiDelimiter.DEFAULT;
        }

        public void setDelimiter(EmojiDelimiter delimiter) {
            this.delimiter = delimiter;
        }

        @Override
        public String toString() {
            final String animStr = animation != null ? " " + animation.toString() : "";
            // Only the alias count is printed, not the aliases.
            return String.format("EmojiEntry{texture=%s aliases=%d%s}",
                    textureRelativePath, aliases.size(), animStr);
        }
    }
}
