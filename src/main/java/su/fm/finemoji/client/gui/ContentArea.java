/*
 * Builds a list of emoji sections and draws it as a scrolling, clipped grid with raw OpenGL calls.
 * In search mode it shows one results section; otherwise it shows recent, favourite and visible
 * registry categories. recalculateLayout turns the settings and registry into sections, each with
 * a content Y, column count and per-emoji cell offsets. draw, the click handlers and emojiAt all
 * read that same layout through scrollOffset. Scrolling moves scrollTarget, and each draw call
 * eases scrollShown toward it and rounds the result into scrollOffset. Any change to size, search,
 * settings or collapse state needs recalculateLayout before the next draw or click.
 */
package su.fm.finemoji.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.texture.TextureManager;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.data.EmojiCategory;
import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.gui.layout.CategorySection;
import su.fm.finemoji.client.gui.layout.EmojiLayoutEntry;
import su.fm.finemoji.client.gui.settings.EmojiGuiSettings;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiRenderer;

/**
 * Область контента с прокруткой, отрисованная вручную с OpenGL
 */
public class ContentArea
{
    // Отступ между кнопками эмодзи
    private static final int EMOJI_BUTTON_GAP = 1;

    // Размер вписанного эмодзи (px); размер ячейки следует за ним,
    // чтобы отступ остался прежним
    private static volatile int emojiSize = 12;

    /**
     * Clamps the requested size to 8..24 px, so 30 becomes 24 and 5 becomes 8; existing cell
     * offsets stay stale until recalculateLayout runs again.
     */
    public static void setEmojiSize(int pixels)
    {
        emojiSize = Math.max(8, Math.min(24, pixels));
    }

    static int emojiSize()
    {
        return emojiSize;
    }

    /**
     * The cell is the emoji plus a 2 px margin on each side, so the default size 12 gives a 16 px
     * cell.
     */
    static int cellSize()
    {
        return emojiSize + 4;
    }

    /**
     * Distance from one cell's origin to the next, i.e. cell plus the 1 px gap: 17 px at the
     * default size.
     */
    static int cellStep()
    {
        return cellSize() + EMOJI_BUTTON_GAP;
    }

    // Принудительно показанные эмодзи (результаты поиска)
    private List<EmojiDefinition> searchResults;

    /** Результаты поиска; null — поиск выключен */
    public void setSearch(List<EmojiDefinition> results)
    {
        // Takes effect only at the next recalculateLayout; until then the old sections stay on
        // screen.
        this.searchResults = results;
    }

    // Отступы и размеры
    private static final int CONTENT_PADDING = 3;
    private static final int HEADER_HEIGHT = 13;

    // Размеры области контента
    private int contentWidth;
    private int contentHeight;

    // Состояние прокрутки
    private int scrollOffset = 0;
    /** Цель плавной прокрутки; scrollOffset догоняет её */
    private int scrollTarget = 0;
    /** Дробная позиция для покадрового догоняющего движения */
    private float scrollShown = 0;
    private long lastFrame;

    // Секции категорий
    private List<CategorySection> categorySections;

    // Состояние
    private int totalHeight = 0;
    private int maxScroll = 0;
    private int viewportHeight = 0;
    private boolean isFirstLayout = true; // Флаг первой инициализации

    // Слушатели
    private Consumer<EmojiDefinition> emojiClickListener;
    private Runnable scrollBarUpdateListener;

    // Интеграция с настройками
    private EmojiGuiSettings settings;

    public ContentArea(int contentWidth, int contentHeight)
    {
        this.categorySections = new ArrayList<>();
        // Both sizes are floored at 50 px. viewportHeight is still 0 here, so the first layout
        // sets maxScroll to the whole content height until setViewportHeight is called.
        this.contentWidth = Math.max(contentWidth, 50);
        this.contentHeight = Math.max(contentHeight, 50);
        recalculateLayout();
    }

    /**
     * Установить настройки
     */
    public void setSettings(EmojiGuiSettings settings)
    {
        this.settings = settings;
    }

    public void updateDimensions(int contentWidth, int contentHeight)
    {
        // The incoming raw values are compared with the stored, already floored values, and only a
        // difference triggers a full relayout.
        boolean needsRecalc = this.contentWidth != contentWidth || this.contentHeight != contentHeight;
        this.contentWidth = Math.max(contentWidth, 50);
        this.contentHeight = Math.max(contentHeight, 50);

        if (needsRecalc)
        {
            recalculateLayout();
        }
    }

    public void setViewportHeight(int height)
    {
        // Floored at 10 px; the scroll range is then recomputed, because a taller viewport lowers
        // maxScroll.
        this.viewportHeight = Math.max(height, 10);
        clampScroll();
    }

    /**
     * Keeps scrollOffset, scrollTarget and scrollShown inside 0..maxScroll, with maxScroll =
     * totalHeight - viewportHeight, floored at 0. For example, content 500 px tall in a 200 px
     * viewport allows offsets 0..300.
     */
    private void clampScroll()
    {
        // Пересчитываем максимум прокрутки
        int newMaxScroll = Math.max(0, totalHeight - viewportHeight);
        if (newMaxScroll != maxScroll)
        {
            maxScroll = newMaxScroll;
        }

        if (scrollOffset > maxScroll)
        {
            scrollOffset = maxScroll;
        }

        // Убеждаемся что значения корректны
        if (scrollOffset < 0) scrollOffset = 0;
        // The target and the fractional position are clamped as well, so the easing in
        // animateScroll can never head past either end.
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
        scrollShown = Math.max(0, Math.min(scrollShown, maxScroll));
    }

    /**
     * Пересчитать макет всех секций
     */
    public void recalculateLayout()
    {
        // Сохраняем текущее состояние сворачивания перед пересозданием
        Map<String, Boolean> collapsedState = new HashMap<>();
        // Collapse states are captured by section id before the list is cleared. Only the
        // favourites section reads them back below; regular categories always take their state
        // from settings.
        if (!isFirstLayout)
        {
            for (CategorySection section : categorySections)
            {
                collapsedState.put(section.getId(), section.isCollapsed());
            }
        }
        // On the very first call categorySections is still empty, so there is nothing to capture.
        isFirstLayout = false;

        categorySections.clear();

        // Режим поиска: одна плоская строка результатов, её собственная шапка
        if (searchResults != null)
        {
            // Search results reuse the RECENT section type with id "search". The title shows the
            // hit count, and the section is forced open whatever was saved for it.
            CategorySection found = new CategorySection(
                    CategorySection.SectionType.RECENT,
                    "search",
                    searchResults.isEmpty() ? "Ничего не найдено"
                            : "Найдено: " + searchResults.size());
            found.setEmojis(new ArrayList<>(searchResults));
            found.setIcon(icon("mag", searchResults));
            found.setCollapsed(false);

            categorySections.add(found);
        }
        else
        {

        // Создаем специальные секции
        if (settings != null)
        {
            // 1. Недавние
            List<String> recentNames = settings.getRecent();
            // Recent and favourites sections exist only when settings are attached and their name
            // lists are non-empty. Names that no longer resolve to a usable emoji are dropped
            // later, which can leave an empty section.
            if (!recentNames.isEmpty())
            {
                CategorySection recentSection = createRecentSection(recentNames);
                categorySections.add(recentSection);
            }

            // 2. Избранное
            List<String> favoriteNames = new ArrayList<>(settings.getFavorites());
            if (!favoriteNames.isEmpty())
            {
                CategorySection favoritesSection = createFavoritesSection(favoriteNames);

                // Восстанавливаем состояние из настроек или из предыдущего состояния
                boolean isCollapsed = settings.isCategoryCollapsed(favoritesSection.getId());
                // A state remembered from the previous layout overrides the value stored in
                // settings.
                if (collapsedState.containsKey(favoritesSection.getId()))
                {
                    // Если секция существовала до пересоздания, используем её состояние
                    isCollapsed = collapsedState.get(favoritesSection.getId());
                }
                favoritesSection.setCollapsed(isCollapsed);

                categorySections.add(favoritesSection);
            }
        }

        // 3. Обычные категории
        EmojiRegistry registry = EmojiRegistry.getInstance();
        List<EmojiCategory> allCategories = new ArrayList<>();
        // Only visible categories are kept, and they are then sorted by their order value.
        // Categories with no visible, usable emoji are skipped below, so section indices do not
        // match registry positions.
        for (EmojiCategory category : registry.getCategories().keySet())
        {
            if (category.isVisible())
            {
                allCategories.add(category);
            }
        }

        // Сортируем по порядку
        allCategories.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));

        // Создаем секции для обычных категорий
        for (EmojiCategory category : allCategories)
        {
            CategorySection catSection = createCategorySection(category);
            if (!catSection.getEmojis().isEmpty()) // Пропускаем категории без эмодзи
            {
                // Для обычных категорий используем состояние из настроек
                boolean isCollapsed = settings != null ? settings.isCategoryCollapsed(catSection.getId()) : false;
                catSection.setCollapsed(isCollapsed);
                categorySections.add(catSection);
            }
        }

        }

        // Рассчитываем Y позиции секций
        int currentY = CONTENT_PADDING;
        // Sections are stacked top to bottom from Y = 3, each advancing by its total height. Grid
        // layout is computed only for sections that have emojis.
        for (CategorySection section : categorySections)
        {
            section.setY(currentY);

            // Рассчитываем высоту контента секции
            if (!section.getEmojis().isEmpty())
            {
                calculateSectionLayout(section);
            }

            currentY += section.getTotalHeight();
        }

        // Bottom padding mirrors the top padding; maxScroll is then rederived and all scroll
        // values are clamped to the new height.
        totalHeight = currentY + CONTENT_PADDING;
        maxScroll = Math.max(0, totalHeight - viewportHeight);
        clampScroll();
    }

    /**
     * Создать секцию "Недавние"
     */
    private CategorySection createRecentSection(List<String> recentNames)
    {
        CategorySection section = new CategorySection(
                CategorySection.SectionType.RECENT,
                "recent",
                "Недавние"
        );

        List<EmojiDefinition> emojis = new ArrayList<>();
        EmojiRegistry registry = EmojiRegistry.getInstance();

        for (String name : recentNames)
        {
            EmojiDefinition def = registry.getEmoji(name);
            if (def != null && def.isUsable())
            {
                emojis.add(def);
            }
        }

        section.setEmojis(emojis);
        // Uses the registry emoji named clock3 as the icon when it exists, otherwise the first
        // recent emoji, or null if the list is empty.
        section.setIcon(icon("clock3", emojis)); // clock
        // Recent is always opened on rebuild; its state is neither read from nor written to
        // settings here.
        section.setCollapsed(false); // Недавние по умолчанию раскрыты

        return section;
    }

    /**
     * Создать секцию "Избранное"
     */
    private CategorySection createFavoritesSection(List<String> favoriteNames)
    {
        // Built the same way as the recent list; collapse state is applied by the caller, not
        // here.
        CategorySection section = new CategorySection(
                CategorySection.SectionType.FAVORITES,
                "favorites",
                "Избранное"
        );

        List<EmojiDefinition> emojis = new ArrayList<>();
        EmojiRegistry registry = EmojiRegistry.getInstance();

        for (String name : favoriteNames)
        {
            EmojiDefinition def = registry.getEmoji(name);
            if (def != null && def.isUsable())
            {
                emojis.add(def);
            }
        }

        section.setEmojis(emojis);
        section.setIcon(icon("star", emojis)); // star

        return section;
    }

    /**
     * Создать секцию для обычной категории
     */
    private CategorySection createCategorySection(EmojiCategory category)
    {
        EmojiRegistry registry = EmojiRegistry.getInstance();

        // The id joins the pack and the category id, so categories with the same id in different
        // packs keep separate collapse states.
        CategorySection section = new CategorySection(
                CategorySection.SectionType.CATEGORY,
                registry.getPackOf(category) + "/" + category.getId(),
                category.getName()
        );

        List<EmojiDefinition> emojis = new ArrayList<>();
        List<EmojiDefinition> all = registry.getCategories().get(category);
        if (all != null)
        {
            for (EmojiDefinition def : all)
            {
                // Hidden or unusable definitions are filtered out, so a category whose emojis all
                // fail both checks yields an empty section and is skipped.
                if (def.isVisible() && def.isUsable())
                {
                    emojis.add(def);
                }
            }
        }

        section.setEmojis(emojis);
        section.setIcon(categoryIcon(category, emojis));

        return section;
    }

    // Иконка категории по её имени (сначала в самой категории, затем в реестре);
    // иначе первая эмодзи секции
    private static EmojiDefinition categoryIcon(EmojiCategory category, List<EmojiDefinition> emojis)
    {
        String name = category.getIconName();
        // Only bare names are looked up as emojis; a name containing a slash or ending in .png is
        // skipped and the fallback is used.
        if (name != null && !name.contains("/") && !name.endsWith(".png"))
        {
            List<EmojiDefinition> all = EmojiRegistry.getInstance().getCategories().get(category);
            if (all != null)
                for (EmojiDefinition def : all)
                    if (def.getCanonicalName().equals(name)) return def;

            // When the category has no emoji of that canonical name, the whole registry is
            // searched with the default delimiter.
            EmojiDefinition any = EmojiRegistry.getInstance()
                    .find(EmojiDelimiter.DEFAULT, name);
            if (any != null) return any;
        }
        return emojis.isEmpty() ? null : emojis.get(0);
    }

    // Иконка по имени (clock3, mag, …); если такой нет в реестре,
    // берётся первая эмодзи секции
    private static EmojiDefinition icon(String name, List<EmojiDefinition> emojis)
    {
        EmojiDefinition def = EmojiRegistry.getInstance()
                .find(EmojiDelimiter.DEFAULT, name);
        // Falls back to the section's first emoji, or null for an empty section.
        return def != null ? def : (emojis.isEmpty() ? null : emojis.get(0));
    }

    /**
     * Получить индекс активной секции для отображения в вкладке
     */
    public int getActiveSectionIndex()
    {
        // Не меньше 0, даже если ни одна секция не выше верха
        int top = scrollOffset + CONTENT_PADDING + 1;
        // Returns the last section whose top is at or above the viewport top plus one pixel. With
        // scrollOffset 0 the first section (Y = 3) qualifies, because 3 <= 4.
        int active = -1;
        for (int i = 0; i < categorySections.size(); i++)
            if (categorySections.get(i).getY() <= top) active = i;
        // An empty list or no qualifying section still yields 0.
        return Math.max(0, active);
    }

    /**
     * Прокрутить к категории (по индексу вкладки)
     */
    public void scrollToSection(int index)
    {
        if (index < 0 || index >= categorySections.size()) return;

        CategorySection section = categorySections.get(index);
        // Subtracting the padding puts the section top flush with the viewport; for the first
        // section this gives 0. The target is clamped, so late sections may stop short at
        // maxScroll.
        scrollTarget = section.getY() - CONTENT_PADDING;
        clampScroll();
    }

    /**
     * К какой секции ведёт цель прокрутки — вкладка
     * подсвечивается раньше, чем долетит экран
     */
    public int getTargetSectionIndex()
    {
        // Same rule as getActiveSectionIndex, but measured against the destination of the current
        // scroll rather than the shown position.
        int top = scrollTarget + CONTENT_PADDING + 1;
        int active = -1;
        for (int i = 0; i < categorySections.size(); i++)
            if (categorySections.get(i).getY() <= top) active = i;
        return Math.max(0, active);
    }

    /** Догоняющее движение прокрутки к цели */
    private void animateScroll()
    {
        long now = Motion.now();
        // The first frame assumes 16 ms, and gaps longer than 100 ms are capped so the list does
        // not jump after a stall.
        long dt = lastFrame == 0 ? 16 : Math.min(100, now - lastFrame);
        lastFrame = now;
        float next = Motion.approach(scrollShown, scrollTarget, 55f, dt);
        if (next != scrollShown)
        {
            scrollShown = next;
            // scrollOffset only takes whole pixels, and the scroll bar listener fires only when
            // that rounded value changes.
            int shown = Math.round(next);
            if (shown != scrollOffset)
            {
                scrollOffset = shown;
                if (scrollBarUpdateListener != null)
                    scrollBarUpdateListener.run();
            }
        }
    }

    /**
     * Рассчитать макет секции (кол-во колонок, высоту)
     */
    private void calculateSectionLayout(CategorySection section)
    {
        // Usable width is the content width minus padding on both sides.
        int availableWidth = contentWidth - CONTENT_PADDING * 2;
        if (availableWidth <= 0)
        {
            section.setColumns(1);
            section.setContentHeight(0);
            section.setEmojiLayout(new ArrayList<>());
            return;
        }

        // Adding one gap back counts the last column, which has no trailing gap. Width 200 gives
        // (194 + 1) / 17 = 11 columns.
        int columns = Math.max(1, (availableWidth + EMOJI_BUTTON_GAP) / cellStep());
        section.setColumns(columns);

        List<EmojiLayoutEntry> layout = new ArrayList<>();
        int row = 0;
        int col = 0;

        for (EmojiDefinition emoji : section.getEmojis())
        {
            // Offsets are relative to the section's content start below its header and already
            // include the left and top padding, so the first cell sits at (3, 3).
            int x = col * cellStep() + CONTENT_PADDING;
            int y = row * cellStep() + CONTENT_PADDING;

            layout.add(new EmojiLayoutEntry(emoji, x, y));

            col++;
            if (col >= columns)
            {
                col = 0;
                row++;
            }
        }

        section.setEmojiLayout(layout);

        // Рассчитываем высоту контента
        int rows = (section.getEmojis().size() + columns - 1) / columns;
        // Rows round up, and one trailing gap is removed. For example, 25 emojis in 11 columns
        // make 3 rows: 3 * 17 - 1 + 6 = 56 px.
        int gridHeight = rows * cellStep() - EMOJI_BUTTON_GAP + CONTENT_PADDING * 2;
        section.setContentHeight(gridHeight);
    }

    /**
     * Преобразовать Y координату экрана в Y координату контента
     */
    private int screenToContentY(int screenY, int offsetY)
    {
        // Inverse of contentToScreenY: a click 20 px below offsetY with scrollOffset 100 maps to
        // content Y 120.
        return screenY - offsetY + scrollOffset;
    }

    /**
     * Преобразовать Y координату контента в Y координату экрана
     */
    private int contentToScreenY(int contentY, int offsetY)
    {
        return contentY - scrollOffset + offsetY;
    }

    /**
     * Отрисовка всех секций контента
     */
    public void draw(int offsetX, int offsetY, int mouseX, int mouseY, TextureManager textureManager, ScaledResolution scaledResolution)
    {
        // With no sections nothing is drawn and the scroll easing is not advanced either.
        if (categorySections.isEmpty())
        {
            return;
        }

        // Easing runs before anything is drawn, so the whole frame uses one consistent
        // scrollOffset.
        animateScroll();

        // Включаем scissor test для обрезки контента
        enableScissor(offsetX, offsetY, scaledResolution);

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Отрисовываем каждую секцию
        for (CategorySection section : categorySections)
        {
            int sectionContentY = section.getY();
            // Sections more than 10 px outside the viewport are skipped; the scissor test clips
            // partially visible ones.
            int sectionScreenY = contentToScreenY(sectionContentY, offsetY);

            // Проверяем, видна ли секция (с запасом для анимации)
            if (sectionScreenY + section.getTotalHeight() < offsetY - 10 || sectionScreenY > offsetY + viewportHeight + 10)
            {
                continue;
            }

            // Отрисовываем заголовок (если есть)
            if (section.hasHeader())
            {
                drawSectionHeader(section, offsetX, sectionScreenY);
            }

            // Отрисовываем эмодзи (если секция не свернута)
            if (!section.isCollapsed())
            {
                // Emoji cell offsets begin below the header, matching the hit testing in
                // handleMouseClick and emojiAt.
                int headerHeight = section.getHeaderHeight();
                int emojiScreenY = sectionScreenY + headerHeight;
                drawSectionEmojis(section, offsetX, emojiScreenY, offsetY, mouseX, mouseY);
            }
        }

        // Blend is disabled and the colour reset to opaque white so later GUI drawing is not
        // tinted.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1f, 1f, 1f, 1f);

        // Выключаем scissor test
        disableScissor();
    }

    /**
     * Включить scissor test для обрезки контента
     */
    private void enableScissor(int offsetX, int offsetY, ScaledResolution scaledRes)
    {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);

        // scale converts GUI units to framebuffer pixels, because glScissor works in real pixels.
        float scale = scaledRes.func_78325_e();
        int border = 1;

        int x = (int) ((offsetX + border) * scale);
        int width = (int) ((contentWidth - border) * scale);

        int screenHeight = (int) (scaledRes.func_78328_b() * scale);

        // У OpenGL левый нижний угол, а мы измеряем сверху
        int y = (int) ((scaledRes.func_78328_b() - offsetY - Motion.shift - viewportHeight + border) * scale);
        // Flips the top-based GUI Y into OpenGL's bottom-up origin, inset by one border pixel.
        // Example: height 240, scale 2, offsetY 40, shift 0, viewport 100 gives y = (240 - 40 -
        // 100 + 1) * 2 = 202 and height 198.
        int scissorHeight = (int) ((viewportHeight - border) * scale);

        // Обрезаем область, если она уходит ниже низа экрана
        if (y < 0)
        {
            // A negative y means the box goes past the bottom edge, so the overhang is cut from
            // the height.
            scissorHeight = Math.max(0, scissorHeight + y);
            y = 0;
        }

        // Обрезаем область, если она выходит за верх экрана
        if (y + scissorHeight > screenHeight)
        {
            // Limits the box so it cannot extend above the framebuffer's top edge.
            scissorHeight = Math.max(0, screenHeight - y);
        }

        GL11.glScissor(x, y, width, scissorHeight);
    }

    /**
     * Выключить scissor test
     */
    private void disableScissor()
    {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Отрисовать заголовок секции
     */
    private void drawSectionHeader(CategorySection section, int x, int y)
    {
        // Фон заголовка
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // The header is an untextured translucent bar 13 px high, stopping one padding short of
        // the right edge.
        Motion.color(0.15f, 0.15f, 0.15f, 0.6f);

        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x, y + HEADER_HEIGHT);
        GL11.glVertex2i(x + contentWidth - CONTENT_PADDING, y + HEADER_HEIGHT);
        GL11.glVertex2i(x + contentWidth - CONTENT_PADDING, y);
        GL11.glVertex2i(x, y);
        GL11.glEnd();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1f, 1f, 1f, 1f);

        // Стрелка сворачивания/разворачивания (пиксельная версия)
        drawCollapseArrow(x + 4, y + 3, section.isCollapsed());

        // Текст заголовка
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            // The title is drawn only when a font renderer exists and Motion reports text as
            // visible; any exception during text drawing is swallowed so the frame continues.
            if (mc.field_71466_p != null && Motion.visibleText())
                mc.field_71466_p.func_78276_b(section.getDisplayName(),
                       x + 15, y + 3, Motion.text(0xA0A0A0));
        }
        catch (Exception e)
        {
            // Игнорируем ошибки рендеринга текста
        }
    }

    /**
     * Отрисовать пиксельную стрелку сворачивания
     */
    private void drawCollapseArrow(int x, int y, boolean isCollapsed)
    {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Motion.color(0.6f, 0.6f, 0.6f, 0.8f);

        // Each pixel is a 2 px square placed at 1 px steps, so neighbours overlap into a thicker,
        // about 6 px arrow.
        int pixelSize = 2; // Размер одного "пикселя" стрелки

        // Рисуем стрелку в зависимости от состояния (пиксельная версия)
        if (isCollapsed)
        {
            // Стрелка вправо (►) - пиксельная версия
            drawPixelSquare(x + 0, y + 0, pixelSize);
            // Squares step right then back left down five rows, forming a right-pointing wedge.
            drawPixelSquare(x + 1, y + 1, pixelSize);
            drawPixelSquare(x + 2, y + 2, pixelSize);
            drawPixelSquare(x + 1, y + 3, pixelSize);
            drawPixelSquare(x + 0, y + 4, pixelSize);
        }
        else
        {
            // Стрелка вниз (▼) - пиксельная версия
            drawPixelSquare(x + 0, y + 1, pixelSize);
            drawPixelSquare(x + 4, y + 1, pixelSize);
            drawPixelSquare(x + 1, y + 2, pixelSize);
            drawPixelSquare(x + 3, y + 2, pixelSize);
            drawPixelSquare(x + 2, y + 3, pixelSize);
        }

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // Texturing is restored before returning because the caller next draws font glyphs.
        GL11.glColor4f(0.8f, 0.8f, 0.8f, 0.6f);
    }

    /**
     * Отрисовать один пиксель стрелки
     */
    private void drawPixelSquare(int x, int y, int size)
    {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x, y + size);
        GL11.glVertex2i(x + size, y + size);
        GL11.glVertex2i(x + size, y);
        GL11.glVertex2i(x, y);
        GL11.glEnd();
    }

    /**
     * Отрисовать эмодзи в секции
     */
    private void drawSectionEmojis(CategorySection section, int x, int emojiScreenY, int viewportTop, int mouseX, int mouseY)
    {
        // Cells are skipped only when completely above or below the viewport; partly visible ones
        // are drawn and clipped by the scissor.
        int viewportBottom = viewportTop + viewportHeight;

        for (EmojiLayoutEntry entry : section.getEmojiLayout())
        {
            int buttonScreenX = x + entry.x;
            int buttonScreenY = emojiScreenY + entry.y;

            // Проверяем видимость кнопки
            if (buttonScreenY + cellSize() <= viewportTop || buttonScreenY >= viewportBottom)
            {
                continue;
            }

            // Проверяем hover
            boolean isHovered = mouseX >= buttonScreenX && mouseX < buttonScreenX + cellSize()
                    && mouseY >= buttonScreenY && mouseY < buttonScreenY + cellSize();

            // Отрисовываем кнопку эмодзи
            drawEmojiButton(entry.emoji, buttonScreenX, buttonScreenY, isHovered);
        }
    }

    /**
     * Отрисовать кнопку с эмодзи
     */
    private void drawEmojiButton(EmojiDefinition emoji, int buttonX, int buttonY, boolean isHovered)
    {
        if (emoji == null) return;

        // Фон кнопки при наведении
        if (isHovered)
        {
            int hoverColor = 0x30D8D9; // Бирюзовый фон
            int hoverAlpha = 76;
            // Packs alpha 76 (about 30%) into the top byte; drawFilledRectARGB also multiplies it
            // by Motion.alpha.
            int argb = hoverAlpha << 24 | hoverColor;
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            drawFilledRectARGB(buttonX, buttonY, buttonX + cellSize(), buttonY + cellSize(), argb);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1f, 1f, 1f, 1f);
        }

        // Рисуем эмодзи через EmojiRenderer
        int emojiOffsetX = (cellSize() - emojiSize()) / 2;
        // Because the cell is always the emoji size plus 4, both offsets come out as 2 px.
        int emojiOffsetY = (cellSize() - emojiSize()) / 2;
        int emojiX = buttonX + emojiOffsetX;
        int emojiY = buttonY + emojiOffsetY;

        if (Motion.visibleText())
        {
            // EmojiRenderer рисует в квадрате восьми пикселей
            float scale = emojiSize() / 8f;

            // EmojiRenderer draws into an 8 px square, so the matrix is scaled by size / 8, which
            // is 1.5 at size 12. Push and pop keep the transform from leaking into later cells.
            GL11.glPushMatrix();
            GL11.glTranslatef(emojiX, emojiY, 0);
            GL11.glScalef(scale, scale, 1f);
            EmojiRenderer.draw(emoji, 0, 0, Motion.text(0xFFFFFF));
            GL11.glPopMatrix();
        }

        GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    /**
     * Отрисовать заполненный прямоугольник с ARGB цветом
     */
    private static void drawFilledRectARGB(int x1, int y1, int x2, int y2, int argb)
    {
        // Each channel is shifted out of the packed int and normalised to 0..1.
        float a = ((argb >> 24) & 0xFF) / 255f * Motion.alpha;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        GL11.glColor4f(r, g, b, a);
        drawFilledRect(x1, y1, x2, y2);
    }

    /**
     * Отрисовать заполненный прямоугольник
     */
    private static void drawFilledRect(int x1, int y1, int x2, int y2)
    {
        // Vertices go bottom-left, bottom-right, top-right, top-left, the same order as the header
        // and arrow quads.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x1, y2);
        GL11.glVertex2i(x2, y2);
        GL11.glVertex2i(x2, y1);
        GL11.glVertex2i(x1, y1);
        GL11.glEnd();
    }

    /**
     * Обработчик колесика мыши
     */
    public void handleMouseWheel(int delta)
    {
        // Прокрутка на три ячейки
        int scrollAmount = 3 * cellSize();

        // Moves the target, as scroll does; the shown offset catches up frame by frame in draw.
        scrollTarget += (delta > 0) ? scrollAmount : -scrollAmount;

        // Three cell heights are 48 px at the default size. A positive delta moves down and any
        // other value moves up. Only the target changes here, and the scroll bar is notified as
        // draw animates.
        clampScroll();
    }

    /**
     * Обработчик кликов мыши
     */
    public boolean handleMouseClick(int offsetX, int offsetY, int mouseX, int mouseY, int button)
    {
        // Преобразуем координаты мыши
        int contentRelativeX = mouseX - offsetX;
        // X stays relative to the area's left edge, while Y is converted into content space so it
        // can be compared with section Y values.
        int contentRelativeY = screenToContentY(mouseY, offsetY);

        // Проверяем клики по заголовкам секций
        for (CategorySection section : categorySections)
        {
            if (!section.hasHeader()) continue;

            int sectionContentY = section.getY();
            // Headers are tested before emojis, using the fixed header height and the full content
            // width, and only for sections that have a header.
            int headerEndY = sectionContentY + HEADER_HEIGHT;

            if (contentRelativeX >= 0 && contentRelativeX < contentWidth &&
                contentRelativeY >= sectionContentY && contentRelativeY < headerEndY)
            {
                // Переключаем состояние сворачивания
                section.toggleCollapsed();

                // Сохраняем состояние в настройках
                if (settings != null)
                {
                    settings.setCategoryCollapsed(section.getId(), section.isCollapsed());
                }

                // Collapsing changes section heights, so the layout is rebuilt and the scroll bar
                // told about the new range.
                recalculateLayout();
                if (scrollBarUpdateListener != null)
                {
                    scrollBarUpdateListener.run();
                }

                return true;
            }
        }

        // Проверяем клики по эмодзи
        for (CategorySection section : categorySections)
        {
            if (section.isCollapsed()) continue;

            int sectionContentY = section.getY();
            int emojiStartY = sectionContentY + section.getHeaderHeight();

            for (EmojiLayoutEntry entry : section.getEmojiLayout())
            {
                int emojiContentY = emojiStartY + entry.y;
                int emojiContentX = entry.x;

                if (contentRelativeX >= emojiContentX && contentRelativeX < emojiContentX + cellSize() &&
                    contentRelativeY >= emojiContentY && contentRelativeY < emojiContentY + cellSize())
                {
                    // Left click forwards the emoji to the click listener, and middle click
                    // toggles it in favourites and relayouts. Any other button on a cell is still
                    // consumed.
                    if (button == 0)
                    { // Левая кнопка
                        if (emojiClickListener != null)
                            emojiClickListener.accept(entry.emoji);
                    }
                    else if (button == 2)
                    { // Средняя кнопка
                        if (settings != null)
                        {
                            settings.toggleFavorite(entry.emoji.getCanonicalName());
                            recalculateLayout();
                            if (scrollBarUpdateListener != null)
                            {
                                scrollBarUpdateListener.run();
                            }
                        }
                        else
                        {
                            Finemoji.LOG.warn("[ContentArea] settings is null!");
                        }
                    }
                    // Returns true on any cell hit, so the caller treats the click as handled even
                    // without a listener.
                    return true;
                }
            }
        }

        return false;
    }

    /** Эмодзи под курсором — для контекстного меню, null если под
     *  курсором не клетка эмодзи */
    public EmojiDefinition emojiAt(int offsetX, int offsetY, int mouseX, int mouseY)
    {
        // Uses the same hit test as emoji clicks but ignores headers, so a header or a gap yields
        // null.
        int cx = mouseX - offsetX;
        int cy = screenToContentY(mouseY, offsetY);
        for (CategorySection section : categorySections)
        {
            if (section.isCollapsed()) continue;
            int emojiStartY = section.getY() + section.getHeaderHeight();
            for (EmojiLayoutEntry entry : section.getEmojiLayout())
                if (cx >= entry.x && cx < entry.x + cellSize()
                        && cy >= emojiStartY + entry.y
                        && cy < emojiStartY + entry.y + cellSize())
                    return entry.emoji;
        }
        return null;
    }

    /**
     * Переключить избранное эмодзи
     */
    public void toggleFavorite(EmojiDefinition emoji)
    {
        if (settings == null) return;
        
        // Relayout is needed because the favourites section appears, shrinks or disappears with
        // this change.
        settings.toggleFavorite(emoji.getCanonicalName());
        recalculateLayout();
        if (scrollBarUpdateListener != null)
        {
            scrollBarUpdateListener.run();
        }
    }

    /**
     * Проверить, является ли эмодзи избранным
     */
    public boolean isFavorite(EmojiDefinition emoji)
    {
        // Without attached settings nothing counts as a favourite.
        return settings != null && settings.isFavorite(emoji.getCanonicalName());
    }

    public void setEmojiClickListener(Consumer<EmojiDefinition> listener)
    {
        this.emojiClickListener = listener;
    }

    public void setScrollBarUpdateListener(Runnable listener)
    {
        this.scrollBarUpdateListener = listener;
    }

    public int getScrollOffset()
    {
        return scrollOffset;
    }

    /**
     * Сдвинуть цель прокрутки на delta пикселей (плавно)
     */
    public void scroll(int delta)
    {
        scrollTarget += delta;
        clampScroll();
        if (scrollBarUpdateListener != null)
        {
            scrollBarUpdateListener.run();
        }
    }

    public void setScrollOffset(int offset)
    {
        // Jumps without animation by setting the shown, target and fractional positions together,
        // then clamps.
        scrollOffset = offset;
        scrollTarget = offset;
        scrollShown = offset;
        clampScroll();
        if (scrollBarUpdateListener != null)
        {
            scrollBarUpdateListener.run();
        }
    }

    public int getTotalHeight()
    {
        return totalHeight;
    }

    public int getMaxScroll()
    {
        return maxScroll;
    }

    public List<CategorySection> getCategorySections()
    {
        // Returns a new list, so callers cannot reorder or remove sections, though the section
        // objects themselves are shared.
        return new ArrayList<>(categorySections);
    }

    public EmojiDefinition getEmojiAt(int gridX, int gridY)
    {
        // Ищем эмодзи, чья позиция в сетке совпадает с заданной
        for (CategorySection section : categorySections)
        {
            if (section.isCollapsed()) continue;
            
            for (EmojiLayoutEntry entry : section.getEmojiLayout())
            {
                // Grid coordinates come from dividing padded offsets by the step, e.g. x = 20
                // gives column 1. Rows restart in each section, so the first expanded section with
                // a matching cell wins.
                if ((entry.x / cellStep()) == gridX && (entry.y / cellStep()) == gridY)
                {
                    return entry.emoji;
                }
            }
        }
        return null;
    }

    /**
     * Получить количество колонок сетки
     */
    public int getGridColumns()
    {
        // Берём первую секцию с колонками
        for (CategorySection section : categorySections)
        {
            // Every laid-out section uses the same width, so the first one with columns is taken
            // as representative.
            if (section.getColumns() > 0)
            {
                return section.getColumns();
            }
        }
        return 1; // Fallback
    }

    /**
     * Получить общее количество строк сетки
     */
    public int getGridRows()
    {
        int totalRows = 0;
        for (CategorySection section : categorySections)
        {
            if (!section.isCollapsed() && !section.getEmojis().isEmpty())
            {
                int cols = section.getColumns();
                // Rows per section round up; for example 25 emojis in 11 columns count as 3.
                // Collapsed and empty sections add none.
                int rows = (section.getEmojis().size() + cols - 1) / cols;
                totalRows += rows;
            }
        }
        return totalRows;
    }
}
