package su.fm.finemoji.client.gui.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

import su.fm.finemoji.Finemoji;

/**
 * EmojiGuiSettings - Persisted settings for the Emoji Picker UI.
 *
 * <p>Saves user preferences for the GUI including:
 * - Window position and size
 * - Open/closed state
 * - Recently used emoji list
 * - Category collapse states
 * - User favorites
 *
 * <p>Settings are stored in a separate JSON file (finemoji-gui.json).
 */
public class EmojiGuiSettings {

    private static final Logger LOGGER = Finemoji.LOG;
    private static final String CONFIG_FILENAME = "finemoji-gui.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ──────────────────────────────────────────────────────────────────────────
    // Window state
    // ──────────────────────────────────────────────────────────────────────────

    /** X-coordinate of the GUI window. */
    public int windowX;

    /** Y-coordinate of the GUI window. */
    public int windowY;

    /** Width of the GUI window. */
    public int windowWidth;

    /** Height of the GUI window. */
    public int windowHeight;

    /** Whether the GUI is currently open. */
    public boolean isOpen;

    // ──────────────────────────────────────────────────────────────────────────
    // Chat button position
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Whether the chat button has been moved from its default spot. Only a moved
     * button has its position saved.
     */
    public boolean buttonMoved;

    /** Whether the moved button sits with its right edge fixed ({@link #buttonOffsetX}). */
    public boolean buttonRight;

    /** Whether the moved button sits with its bottom edge fixed ({@link #buttonOffsetY}). */
    public boolean buttonBottom;

    /** Horizontal offset of the moved button. */
    public int buttonOffsetX;

    /** Vertical offset of the moved button. */
    public int buttonOffsetY;

    // ──────────────────────────────────────────────────────────────────────────
    // Data state
    // ──────────────────────────────────────────────────────────────────────────

    /** List of recently used emoji canonical names, most recent first. */
    public LinkedList<String> recent;

    /** List of favorite emoji canonical names, most recent first. */
    public LinkedHashSet<String> favorites;

    /** Category collapse state by category ID. */
    public Map<String, Boolean> categoryCollapsedState;

    /** Whether eco mode is enabled. */
    public boolean ecoMode;

    /** Whether the window is docked. */
    public boolean docked;

    /** Size of emoji icons in the grid. */
    public int iconSize = 12;

    // ──────────────────────────────────────────────────────────────────────────
    // Constants
    // ──────────────────────────────────────────────────────────────────────────

    /** Default window dimensions. */
    private static final int DEFAULT_WIDTH = 142;
    private static final int DEFAULT_HEIGHT = 175;

    /** Minimum window dimensions. */
    private static final int MIN_WIDTH = 142;
    private static final int MIN_HEIGHT = 80;

    /** Maximum recent items. */
    public static final int RECENT_LIMIT = 27;

    /** Maximum favorite items. */
    public static final int FAVORITES_LIMIT = 45;

    // ──────────────────────────────────────────────────────────────────────────
    // Constructor and initialization
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Constructs a new EmojiGuiSettings with default values.
     */
    public EmojiGuiSettings() {
        // The load method relies on this call to make the recent list, the favorites set and the
        // collapse map non-null before it clears and refills them.
        resetToDefaults();
    }

    /**
     * Resets all settings to their default values.
     */
    public void resetToDefaults() {
        this.windowX = 0;
        this.windowY = 0;
        this.windowWidth = DEFAULT_WIDTH;
        this.windowHeight = DEFAULT_HEIGHT;
        this.isOpen = false;
        this.recent = new LinkedList<>();
        this.favorites = new LinkedHashSet<>();
        this.categoryCollapsedState = new HashMap<>();
        this.ecoMode = false;
        this.docked = false;
        this.iconSize = 12;
        // The button's offsets are read only while it is marked moved.
        this.buttonMoved = false;
    }

    /**
     * Sets the default position to bottom-right if position is unset.
     *
     * @param screenWidth current screen width
     * @param screenHeight current screen height
     */
    public void initializePositionIfNeeded(int screenWidth, int screenHeight) {
        // A position of exactly (0, 0) is read as unset, so a window placed at the top-left corner
        // is moved again. With a 427x240 screen and the default 142x175 size, the window lands at
        // (281, 61).
        if (windowX == 0 && windowY == 0) {
            // Default to bottom-right with 4px margins
            windowX = screenWidth - windowWidth - 4;
            windowY = screenHeight - windowHeight - 4;
        }
    }

    /**
     * Clamps the window position and size to valid bounds.
     *
     * @param screenWidth current screen width
     * @param screenHeight current screen height
     */
    public void clampBounds(int screenWidth, int screenHeight) {
        // The position is clamped before the minimum size is applied, so the checks below repeat
        // the bound once the size may have grown.
        windowX = Math.max(0, Math.min(windowX, screenWidth - windowWidth));
        windowY = Math.max(0, Math.min(windowY, screenHeight - windowHeight));
        windowWidth = Math.max(windowWidth, MIN_WIDTH);
        windowHeight = Math.max(windowHeight, MIN_HEIGHT);

        // Ensure window doesn't go off-screen
        if (windowX + windowWidth > screenWidth) {
            windowX = screenWidth - windowWidth;
        }
        if (windowY + windowHeight > screenHeight) {
            windowY = screenHeight - windowHeight;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Persistence
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Saves settings to the config directory.
     *
     * @param configDir the config directory path
     */
    public void save(File configDir) {
        // The result of mkdirs is not checked. If the directory cannot be made, opening the stream
        // throws an IOException, which is logged below.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = new File(configDir, CONFIG_FILENAME);

        // FileOutputStream truncates the file as soon as it opens, before any JSON is built.
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(configFile),
                StandardCharsets.UTF_8)) {

            JsonObject root = new JsonObject();
            root.addProperty("windowX", windowX);
            root.addProperty("windowY", windowY);
            root.addProperty("windowWidth", windowWidth);
            root.addProperty("windowHeight", windowHeight);
            root.addProperty("isOpen", isOpen);

            JsonArray recentArray = new JsonArray();
            for (String emojiName : recent) {
                recentArray.add(new JsonPrimitive(emojiName));
            }
            root.add("recent", recentArray);

            // The LinkedHashSet keeps insertion order, so favorites are written most recent first
            // and come back in that order.
            JsonArray favoritesArray = new JsonArray();
            for (String emojiName : favorites) {
                favoritesArray.add(new JsonPrimitive(emojiName));
            }
            root.add("favorites", favoritesArray);

            JsonObject categoryStateObject = new JsonObject();
            for (Map.Entry<String, Boolean> entry : categoryCollapsedState.entrySet()) {
                categoryStateObject.addProperty(entry.getKey(), entry.getValue());
            }
            root.add("categoryCollapsedState", categoryStateObject);
            root.addProperty("ecoMode", ecoMode);
            root.addProperty("docked", docked);
            root.addProperty("iconSize", iconSize);

            // The button block is written only for a moved button. Load sets buttonMoved from
            // whether this block is present.
            if (buttonMoved) {
                JsonObject button = new JsonObject();
                button.addProperty("right", buttonRight);
                button.addProperty("bottom", buttonBottom);
                button.addProperty("x", buttonOffsetX);
                button.addProperty("y", buttonOffsetY);
                root.add("button", button);
            }

            writer.write(GSON.toJson(root));
            LOGGER.debug("[Finemoji] Saved GUI settings to {}", configFile.getAbsolutePath());

        } catch (IOException e) {
            LOGGER.error("[Finemoji] Failed to save GUI settings", e);
        }
    }

    /**
     * Loads settings from the config directory.
     *
     * @param configDir the config directory path
     * @return the loaded settings, defaults if file not found
     */
    public static EmojiGuiSettings load(File configDir) {
        // Any key missing from the file keeps its default value.
        EmojiGuiSettings settings = new EmojiGuiSettings();

        File configFile = new File(configDir, CONFIG_FILENAME);
        if (!configFile.exists()) {
            LOGGER.debug("[Finemoji] GUI settings file does not exist, using defaults");
            return settings;
        }

        try (Reader reader = new InputStreamReader(
                new FileInputStream(configFile),
                StandardCharsets.UTF_8)) {

            // An empty file parses to null and gives the defaults, and so does malformed JSON or a
            // value of the wrong type (caught below).
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return settings;
            }

            // Window values are not range-checked here; clampBounds applies the bounds.
            if (root.has("windowX")) {
                settings.windowX = root.get("windowX").getAsInt();
            }
            if (root.has("windowY")) {
                settings.windowY = root.get("windowY").getAsInt();
            }
            if (root.has("windowWidth")) {
                settings.windowWidth = root.get("windowWidth").getAsInt();
            }
            if (root.has("windowHeight")) {
                settings.windowHeight = root.get("windowHeight").getAsInt();
            }
            if (root.has("isOpen")) {
                settings.isOpen = root.get("isOpen").getAsBoolean();
            }

            if (root.has("recent") && root.get("recent").isJsonArray()) {
                JsonArray recentArray = root.getAsJsonArray("recent");
                settings.recent.clear();
                // The recent list is not trimmed to RECENT_LIMIT or de-duplicated on load.
                for (JsonElement elem : recentArray) {
                    settings.recent.add(elem.getAsString());
                }
            }

            if (root.has("favorites") && root.get("favorites").isJsonArray()) {
                JsonArray favoritesArray = root.getAsJsonArray("favorites");
                settings.favorites.clear();
                for (JsonElement elem : favoritesArray) {
                    // Duplicate names in the file collapse into one entry, and the set is not
                    // trimmed to FAVORITES_LIMIT here.
                    settings.favorites.add(elem.getAsString());
                }
            }

            if (root.has("categoryCollapsedState") &&
                    root.get("categoryCollapsedState").isJsonObject()) {
                JsonObject categoryStateObj = root.getAsJsonObject("categoryCollapsedState");
                settings.categoryCollapsedState.clear();
                for (Map.Entry<String, JsonElement> entry : categoryStateObj.entrySet()) {
                    settings.categoryCollapsedState.put(entry.getKey(), entry.getValue().getAsBoolean());
                }
            }

            if (root.has("ecoMode")) {
                settings.ecoMode = root.get("ecoMode").getAsBoolean();
            }
            if (root.has("iconSize")) {
                // The icon size is forced into the range 8..24, so 30 becomes 24 and 4 becomes 8.
                settings.iconSize = Math.max(8, Math.min(24, root.get("iconSize").getAsInt()));
            }

            if (root.has("docked")) {
                settings.docked = root.get("docked").getAsBoolean();
            }

            // Any button object marks the button as moved. All four keys must be present, because
            // a missing one makes get return null, and the NullPointerException gives the defaults.
            if (root.has("button") && root.get("button").isJsonObject()) {
                JsonObject button = root.getAsJsonObject("button");
                settings.buttonMoved = true;
                settings.buttonRight = button.get("right").getAsBoolean();
                settings.buttonBottom = button.get("bottom").getAsBoolean();
                settings.buttonOffsetX = button.get("x").getAsInt();
                settings.buttonOffsetY = button.get("y").getAsInt();
            }

            LOGGER.debug("[Finemoji] Loaded GUI settings from {}", configFile.getAbsolutePath());

        } catch (IOException e) {
            LOGGER.error("[Finemoji] Failed to load GUI settings", e);
        } catch (RuntimeException e) {
            LOGGER.error("[Finemoji] Malformed GUI settings, using defaults", e);
            return new EmojiGuiSettings();
        }

        return settings;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Data management
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Adds an emoji to the recent list, maintaining size limit.
     *
     * <p>If the emoji is already in the list, it is moved to the front.
     *
     * @param canonicalName the emoji canonical name
     */
    public void addToRecent(String canonicalName) {
        // Removing before addFirst keeps each name at most once and moves a repeat to the front.
        if (recent.contains(canonicalName)) {
            recent.remove(canonicalName);
        }
        recent.addFirst(canonicalName);

        // One add can overshoot by only one entry. For example, with 27 entries a new name makes
        // 28, and the oldest entry at the end is dropped.
        while (recent.size() > RECENT_LIMIT) {
            recent.removeLast();
        }
    }

    /**
     * Toggles favorite status for an emoji.
     *
     * <p>If the emoji is already a favorite, it is removed.
     * Otherwise, it is added to the front of the list.
     *
     * @param canonicalName the emoji canonical name
     */
    public void toggleFavorite(String canonicalName) {
        if (favorites.contains(canonicalName)) {
            favorites.remove(canonicalName);
        } else {
            // Add to front by rebuilding the set
            List<String> tempList = new LinkedList<>(favorites);
            favorites.clear();
            favorites.add(canonicalName);
            favorites.addAll(tempList);

            // Enforce size limit
            if (favorites.size() > FAVORITES_LIMIT) {
                List<String> list = new LinkedList<>(favorites);
                list.remove(list.size() - 1);
                favorites.clear();
                favorites.addAll(list);
            }
        }
    }

    /**
     * Returns whether an emoji is favorited.
     *
     * @param canonicalName the emoji canonical name
     * @return true if favorited
     */
    public boolean isFavorite(String canonicalName) {
        return favorites.contains(canonicalName);
    }

    /**
     * Sets the collapse state for a category.
     *
     * @param categoryId the category ID
     * @param isCollapsed true if collapsed
     */
    public void setCategoryCollapsed(String categoryId, boolean isCollapsed) {
        categoryCollapsedState.put(categoryId, isCollapsed);
    }

    /**
     * Returns whether a category is collapsed.
     *
     * @param categoryId the category ID
     * @return true if collapsed
     */
    public boolean isCategoryCollapsed(String categoryId) {
        // A category with no stored state counts as expanded.
        return categoryCollapsedState.getOrDefault(categoryId, false);
    }

    /**
     * Returns a copy of the recent emoji list.
     *
     * @return list of canonical names
     */
    public List<String> getRecent() {
        // The copy lets callers change the returned list without touching the stored one.
        return new LinkedList<>(recent);
    }

    /**
     * Returns a copy of the favorites list.
     *
     * @return list of canonical names
     */
    public List<String> getFavorites() {
        // The copy keeps the most-recent-first order of the set.
        return new LinkedList<>(favorites);
    }

    /**
     * Clears all settings and resets to defaults.
     */
    public void clear() {
        resetToDefaults();
    }

    @Override
    public String toString() {
        return "EmojiGuiSettings{"
                + "windowX=" + windowX
                + ", windowY=" + windowY
                + ", windowWidth=" + windowWidth
                + ", windowHeight=" + windowHeight
                + ", isOpen=" + isOpen
                + ", recent=" + recent.size() + " items"
                + ", favorites=" + favorites.size() + " items"
                + '}';
    }
}
