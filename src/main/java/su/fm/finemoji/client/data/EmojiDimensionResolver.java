package su.fm.finemoji.client.data;

/**
 * Решатель размеров/смещений для смайлов.
 * <p>
 * Приоритет источников:
 * <ol>
 *   <li>per-emoji override (поле конкретного EmojiCategoryEntry)</li>
 *   <li>category defaults (EmojiCategoryDefaults)</li>
 *   <li>global overrides</li>
 *   <li>hardcoded global defaults</li>
 * </ol>
 * <p>
 * Глобальные дефолты (хардкод) — БЕЗ учёта высоты текстуры:
 * <pre>
 *   width    = 8
 *   height   = 8
 *   advance  = 9
 *   offset_x = 0
 *   offset_y = 0
 * </pre>
 */
public class EmojiDimensionResolver {

    /**
     * Used only when every other source is null. Advance 9 is one more than width 8.
     */
    private static final int GLOBAL_WIDTH   = 8;
    private static final int GLOBAL_HEIGHT  = 8;
    private static final int GLOBAL_ADVANCE = 9;
    private static final int GLOBAL_OFFSET_X = 0;
    private static final int GLOBAL_OFFSET_Y = 0;

    /**
     * Computes the effective width for an emoji.
     * <p>
     * Priority: emoji > category default > global override > hardcoded default
     *
     * @param globalOverride      global width override (nullable)
     * @param categoryDefaults    defaults for category (nullable)
     * @param emojiOverride       per-emoji width override (nullable)
     * @return effective width
     */
    public static int resolveWidth(Integer globalOverride,
                                   EmojiCategory.EmojiCategoryDefaults categoryDefaults,
                                   Integer emojiOverride) {

        // Example: emoji null, category width 12, global 10 gives 12; with all three null the
        // result is 8. Zero and negative values count as set and are returned unchecked.
        if (emojiOverride != null) return emojiOverride;

        // A null defaults object is treated as if every field were unset.
        if (categoryDefaults != null && categoryDefaults.getWidth() != null) {
            return categoryDefaults.getWidth();
        }

        // The global override ranks below category defaults, so any category value beats it.
        if (globalOverride != null) return globalOverride;

        return GLOBAL_WIDTH;
    }

    /**
     * Computes the effective height for an emoji.
     * <p>
     * Priority: emoji > category default > global override > hardcoded default
     *
     * @param globalOverride      global height override (nullable)
     * @param categoryDefaults    defaults for category (nullable)
     * @param emojiOverride       per-emoji height override (nullable)
     * @return effective height
     */
    public static int resolveHeight(Integer globalOverride,
                                    EmojiCategory.EmojiCategoryDefaults categoryDefaults,
                                    Integer emojiOverride) {

        // Same order as resolveWidth. An explicit 0 stops the chain just as any other value does.
        if (emojiOverride != null) return emojiOverride;

        if (categoryDefaults != null && categoryDefaults.getHeight() != null) {
            return categoryDefaults.getHeight();
        }

        if (globalOverride != null) return globalOverride;

        return GLOBAL_HEIGHT;
    }

    /**
     * Computes the effective advance for an emoji.
     * <p>
     * Priority: emoji > category default > global override > hardcoded default
     *
     * @param globalOverride      global advance override (nullable)
     * @param categoryDefaults    defaults for category (nullable)
     * @param emojiOverride       per-emoji advance override (nullable)
     * @return effective advance
     */
    public static int resolveAdvance(Integer globalOverride,
                                     EmojiCategory.EmojiCategoryDefaults categoryDefaults,
                                     Integer emojiOverride) {

        // Same chain; with nothing set, advance is 9 while width is 8.
        if (emojiOverride != null) return emojiOverride;

        if (categoryDefaults != null && categoryDefaults.getAdvance() != null) {
            return categoryDefaults.getAdvance();
        }

        if (globalOverride != null) return globalOverride;

        return GLOBAL_ADVANCE;
    }

    /**
     * Computes the effective offset_x for an emoji.
     * <p>
     * Priority: emoji > category default > global override > hardcoded default
     *
     * @param globalOverride      global offset_x override (nullable)
     * @param categoryDefaults    defaults for category (nullable)
     * @param emojiOverride       per-emoji offset_x override (nullable)
     * @return effective offset_x
     */
    public static int resolveOffsetX(Integer globalOverride,
                                     EmojiCategory.EmojiCategoryDefaults categoryDefaults,
                                     Integer emojiOverride) {

        // Offsets are returned as given, including negatives; nothing clamps them.
        if (emojiOverride != null) return emojiOverride;

        if (categoryDefaults != null && categoryDefaults.getOffsetX() != null) {
            return categoryDefaults.getOffsetX();
        }

        if (globalOverride != null) return globalOverride;

        return GLOBAL_OFFSET_X;
    }

    /**
     * Computes the effective offset_y for an emoji.
     * <p>
     * Priority: emoji > category default > global override > hardcoded default
     *
     * @param globalOverride      global offset_y override (nullable)
     * @param categoryDefaults    defaults for category (nullable)
     * @param emojiOverride       per-emoji offset_y override (nullable)
     * @return effective offset_y
     */
    public static int resolveOffsetY(Integer globalOverride,
                                     EmojiCategory.EmojiCategoryDefaults categoryDefaults,
                                     Integer emojiOverride) {

        // Same chain as resolveOffsetX; the hardcoded fallback is 0.
        if (emojiOverride != null) return emojiOverride;

        if (categoryDefaults != null && categoryDefaults.getOffsetY() != null) {
            return categoryDefaults.getOffsetY();
        }

        if (globalOverride != null) return globalOverride;

        return GLOBAL_OFFSET_Y;
    }

    /** Hardcoded global default width. */
    public static int getGlobalWidth() { return GLOBAL_WIDTH; }

    /** Hardcoded global default height. */
    public static int getGlobalHeight() { return GLOBAL_HEIGHT; }

    /** Hardcoded global default advance. */
    public static int getGlobalAdvance() { return GLOBAL_ADVANCE; }

    /** Hardcoded global default offset_x. */
    public static int getGlobalOffsetX() { return GLOBAL_OFFSET_X; }

    /** Hardcoded global default offset_y. */
    public static int getGlobalOffsetY() { return GLOBAL_OFFSET_Y; }
}
