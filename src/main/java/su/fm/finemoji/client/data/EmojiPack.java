package su.fm.finemoji.client.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Смайл-пак - контейнер для категорий смайлов.
 */
public class EmojiPack {

    private final String id;
    private final String name;
    /**
     * Insertion-ordered, so getCategories lists categories in the order they were added.
     */
    private final Map<String, EmojiCategory> categories;
    private EmojiDelimiter defaultDelimiter;

    /**
     * @param id       идентификатор пака (например "default" или "mypack")
     * @param name     отображаемое имя пака
     */
    public EmojiPack(String id, String name) {
        this(id, name, null);
    }

    /**
     * @param id                идентификатор пака
     * @param name              отображаемое имя пака
     * @param defaultDelimiter  дефолтный delimiter для пака (null = EmojiDelimiter.DEFAULT)
     */
    public EmojiPack(String id, String name, EmojiDelimiter defaultDelimiter) {
        this.id = id;
        this.name = name;
        this.categories = new LinkedHashMap<>();
        // Null is stored as given; getDefaultDelimiter reports it as EmojiDelimiter.DEFAULT.
        this.defaultDelimiter = defaultDelimiter;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    /**
     * Gets the default delimiter for this pack.
     * Falls back to EmojiDelimiter.DEFAULT if not set.
     */
    public EmojiDelimiter getDefaultDelimiter() {
        // Never returns null, so setDefaultDelimiter(null) restores the default.
        return defaultDelimiter != null ? defaultDelimiter : EmojiDelimiter.DEFAULT;
    }

    /**
     * Sets the default delimiter for this pack.
     */
    public void setDefaultDelimiter(EmojiDelimiter delimiter) {
        this.defaultDelimiter = delimiter;
    }

    /**
     * Неизменяемый view категорий.
     */
    public Map<String, EmojiCategory> getCategories() {
        // Live, read-only view: categories added later appear in it.
        return Collections.unmodifiableMap(categories);
    }

    /**
     * Добавляет категорию.
     */
    public void addCategory(EmojiCategory category) {
        if (category == null) throw new IllegalArgumentException("Category cannot be null");
        // Keyed by category id. A category with an id already present replaces the earlier one and
        // keeps its position.
        categories.put(category.getId(), category);
    }

    public EmojiCategory getCategory(String categoryId) {
        return categories.get(categoryId);
    }

    public boolean hasCategory(String categoryId) {
        return categories.containsKey(categoryId);
    }

    /**
     * Общее число смайлов во всех категориях.
     */
    public int getEmojiCount() {
        // Recounted on every call, and hidden categories are included. For example, categories
        // holding 10, 5 and 0 emojis give 15.
        int count = 0;
        for (EmojiCategory cat : categories.values()) {
            count += cat.getEmojiCount();
        }
        return count;
    }

    @Override
    public String toString() {
        return String.format("EmojiPack{id=%s name=%s categories=%d emojis=%d}",
                id, name, categories.size(), getEmojiCount());
    }
}
