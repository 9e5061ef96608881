/*
 * Keeps the client's emoji set: built-in packs loaded from resources and packs parsed from a
 * server manifest, merged into lookup indexes. reload and setServer replace their inputs and call
 * rebuild, which clears every index, registers built-in packs before server packs, rebuilds the
 * delimiter start-character table and bumps the generation counter. setDenied only re-marks
 * usability on existing definitions and bumps the counter. Text scanners first call mayHaveEmoji
 * or isEmojiStart to skip cheaply, then getDelimitersStartingWith and find to resolve a token.
 */
package su.fm.finemoji.client.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.animation.Animation;
import su.fm.finemoji.client.data.EmojiCategory;
import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.data.EmojiDimensionResolver;
import su.fm.finemoji.client.data.EmojiPack;
import su.fm.finemoji.client.data.EmojiPackLoader;
import su.fm.finemoji.client.data.TextureSource;
import su.fm.finemoji.client.items.ItemTokens;
import su.fm.finemoji.client.pack.EmojiPackInitializer;

/**
 * Built-in packs and packs received from the server, with the server's disabled lists
 * and permission denials, plus lookup indexes by name, alias, delimiter and category.
 */
public class EmojiRegistry {

    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();
    private static final String TAG = "[EmojiRegistry]";
    private static final List<EmojiDelimiter> NO_DELIMITERS = Collections.emptyList();

    private List<EmojiPack> builtinPacks = Collections.emptyList();
    private List<EmojiPack> serverPacks = Collections.emptyList();
    private Set<String> disabledCategories = Collections.emptySet();
    private Set<String> disabledEmojis = Collections.emptySet();
    private Map<String, String> builtinPermissions = Collections.emptyMap();
    /**
     * Permission strings the server refuses; an emoji whose permission is in this set is marked
     * unusable.
     */
    private Set<String> denied = Collections.emptySet();
    private boolean heads;

    /**
     * Size cap from the manifest; 0 means none was sent and getSizeLimit then reports 0.
     */
    private int maxSize;
    /**
     * Limit passed to setDenied; -1 means none has been given since the last clearServer.
     */
    private int sizeLimit = -1;

    /**
     * Keyed by pack id; a later pack with the same id replaces the entry here, but its emoji stay
     * in the other indexes.
     */
    private final Map<String, EmojiPack> packs = new LinkedHashMap<>();
    /**
     * Insertion order follows registration, built-in first, so getAllEmojis and collision suffixes
     * depend on pack order.
     */
    private final Map<String, EmojiDefinition> byResolvedName = new LinkedHashMap<>();
    private final Map<String, Set<EmojiDefinition>> byCanonicalName = new HashMap<>();
    /**
     * A later emoji with the same alias overwrites the earlier one.
     */
    private final Map<String, EmojiDefinition> byAlias = new HashMap<>();
    private final Map<EmojiDelimiter, Map<String, EmojiDefinition>> byDelimiter = new HashMap<>();
    private final Map<EmojiCategory, List<EmojiDefinition>> byCategory = new LinkedHashMap<>();
    private final Map<EmojiCategory, String> categoryPack = new HashMap<>();

    private final Set<EmojiDelimiter> uniqueDelimiters = new HashSet<>();
    private final Map<Character, List<EmojiDelimiter>> delimitersByFirstChar = new HashMap<>();
    /**
     * Indexed by character; true marks the first character of some delimiter start.
     */
    private boolean[] startChars = new boolean[0];

    /**
     * Incremented on every rebuild and setDenied so callers can tell cached results are stale.
     */
    private volatile int generation;

    private boolean items;

    private EmojiRegistry() {}

    public static EmojiRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * If loading throws, nothing is added, so built-ins become empty; the error is logged and the
     * rebuild still runs with any server packs.
     */
    public void reload(IResourceManager resources) {
        List<EmojiPack> loaded = new ArrayList<>();
        try {
            loaded.addAll(EmojiPackInitializer.loadBuiltinPacks(resources));
        } catch (RuntimeException e) {
            Finemoji.LOG.error(TAG + " Built-in packs did not load", e);
        }
        builtinPacks = loaded;
        rebuild();
    }

    public void setServer(JsonObject manifest) {
        List<EmojiPack> loaded = new ArrayList<>();
        if (manifest.has("packs")) {
            for (JsonElement element : manifest.getAsJsonArray("packs")) {
                JsonObject pack = element.getAsJsonObject();
                // A pack without an id is registered as "server", so several such packs share one
                // id in the pack map.
                String id = pack.has("id") ? pack.get("id").getAsString() : "server";
                EmojiPack parsed = EmojiPackLoader.loadPack(id, "finemoji", pack);
                if (parsed != null) loaded.add(parsed);
            }
        }

        Set<String> categories = new HashSet<>();
        Set<String> emojis = new HashSet<>();
        Map<String, String> permissions = new HashMap<>();
        // A missing "builtin" object is treated as empty, so no built-in emoji is disabled or
        // given a permission.
        JsonObject builtin = manifest.has("builtin") ? manifest.getAsJsonObject("builtin") : new JsonObject();
        if (builtin.has("disabled_categories")) {
            for (JsonElement e : builtin.getAsJsonArray("disabled_categories")) categories.add(e.getAsString());
        }
        if (builtin.has("disabled_emojis")) {
            for (JsonElement e : builtin.getAsJsonArray("disabled_emojis")) emojis.add(e.getAsString());
        }
        if (builtin.has("permissions")) {
            for (Map.Entry<String, JsonElement> e : builtin.getAsJsonObject("permissions").entrySet()) {
                permissions.put(e.getKey(), e.getValue().getAsString());
            }
        }

        // Fields are assigned only after all parsing, so a malformed manifest that throws earlier
        // leaves the previous server state untouched.
        serverPacks = loaded;
        disabledCategories = categories;
        disabledEmojis = emojis;
        builtinPermissions = permissions;
        heads = manifest.has("heads") && manifest.get("heads").getAsBoolean();
        items = manifest.has("items") && manifest.get("items").getAsBoolean();
        // Item tokens are cleared before the rebuild, whatever the new "items" flag is.
        ItemTokens.clear();
        maxSize = manifest.has("max_size") ? manifest.get("max_size").getAsInt() : 0;
        rebuild();
        Finemoji.LOG.info(TAG + " Server packs: " + loaded.size() + ", emoji in all: " + byResolvedName.size());
    }

    /**
     * Usability is recomputed in place without a rebuild; the stored set also feeds later rebuilds
     * through register.
     */
    public void setDenied(Set<String> denied, int sizeLimit) {
        this.denied = denied;
        this.sizeLimit = sizeLimit;
        for (EmojiDefinition emoji : byResolvedName.values()) {
            emoji.setUsable(emoji.getPermission() == null || !denied.contains(emoji.getPermission()));
        }
        generation++;
    }

    /**
     * Drops everything the server sent and rebuilds with built-in packs only, all usable.
     */
    public void clearServer() {
        serverPacks = Collections.emptyList();
        disabledCategories = Collections.emptySet();
        disabledEmojis = Collections.emptySet();
        builtinPermissions = Collections.emptyMap();
        denied = Collections.emptySet();
        sizeLimit = -1;
        heads = false;
        items = false;
        maxSize = 0;
        rebuild();
    }
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Example: maxSize 64 and sizeLimit 32 give 32; sizeLimit -1 with "finemoji.size" denied gives
     * 0, otherwise 64; maxSize 0 gives 0 whatever the rest.
     */
    public int getSizeLimit() {
        if (maxSize <= 0) return 0;
        if (sizeLimit >= 0) return Math.min(sizeLimit, maxSize);
        return denied.contains("finemoji.size") ? 0 : maxSize;
    }

    public boolean itemsEnabled() {
        return items;
    }

    public boolean itemsAllowed() {
        return items && !denied.contains("finemoji.items");
    }

    public boolean headsEnabled() {
        return heads;
    }

    public int getGeneration() {
        return generation;
    }

    private void rebuild() {
        packs.clear();
        byResolvedName.clear();
        byCanonicalName.clear();
        byAlias.clear();
        byDelimiter.clear();
        byCategory.clear();
        categoryPack.clear();

        // Built-in emoji register first, so on a name clash they keep the plain name and server
        // emoji get a numeric suffix.
        for (EmojiPack pack : builtinPacks) register(pack, true);
        for (EmojiPack pack : serverPacks) register(pack, false);

        buildDelimiterIndex();
        generation++;
    }

    private void register(EmojiPack pack, boolean builtin) {
        String packId = pack.getId();
        packs.put(packId, pack);

        for (EmojiCategory category : pack.getCategories().values()) {
            // Disabled categories and emoji from the manifest apply only to built-in packs; server
            // packs register in full.
            if (builtin && disabledCategories.contains(category.getId())) continue;
            List<EmojiDefinition> list = new ArrayList<>();
            EmojiCategory.Atlas atlas = category.getAtlas();

            for (Map.Entry<String, EmojiCategory.EmojiCategoryEntry> entry : category.getEmojis().entrySet()) {
                String canonicalName = entry.getKey();
                if (builtin && disabledEmojis.contains(canonicalName)) continue;

                EmojiCategory.EmojiCategoryEntry emojiEntry = entry.getValue();
                EmojiCategory.EmojiCategoryDefaults defaults = category.getDefaults();
                EmojiDelimiter delimiter = emojiEntry.getDelimiter(category, pack);
                // Dimensions fall back to the category defaults when the entry leaves them unset.
                int width = EmojiDimensionResolver.resolveWidth(null, defaults, emojiEntry.getWidth());
                int height = EmojiDimensionResolver.resolveHeight(null, defaults, emojiEntry.getHeight());

                Animation animation = emojiEntry.getAnimation();
                EmojiDefinition definition = new EmojiDefinition(
                        canonicalName,
                        resolveTextureLocation(category.getId(), emojiEntry.getTextureRelativePath()),
                        width,
                        height,
                        EmojiDimensionResolver.resolveAdvance(null, defaults, emojiEntry.getAdvance()),
                        EmojiDimensionResolver.resolveOffsetX(null, defaults, emojiEntry.getOffsetX()),
                        EmojiDimensionResolver.resolveOffsetY(null, defaults, emojiEntry.getOffsetY()),
                        emojiEntry.getAliases(),
                        packId,
                        category.getId(),
                        animation,
                        emojiEntry.getVisibility(),
                        delimiter
                );

                // Texture source precedence: a server texture first, then an atlas cell when the
                // category has an atlas and the entry names a cell, else a vertical strip whose
                // frame count comes from the animation, or 1 without one.
                EmojiCategory.ServerTexture server = emojiEntry.getServerTexture();
                if (server != null) {
                    definition.setSource(TextureSource.server(server.sha1, server.columns, server.frameWidth,
                            server.frameHeight, server.frames, width, height), 0, server.frames);
                } else if (atlas != null && emojiEntry.getCell() != null) {
                    definition.setSource(TextureSource.atlas(resolveTextureLocation(category.getId(), atlas.texture),
                            atlas.columns, atlas.cellWidth, atlas.cellHeight, atlas.count, width, height),
                            emojiEntry.getCell(), 1);
                } else {
                    int frames = animation != null ? animation.getFrameCount() : 1;
                    definition.setSource(TextureSource.strip(definition.getTextureLocation(),
                            animation != null ? animation.getFrameHeight() : 0, frames, width, height), 0, frames);
                }

                // For built-in emoji the entry's own permission is replaced by the manifest's: the
                // "emoji:" key wins over the "category:" key, and with neither the permission is
                // null and the emoji stays usable.
                String permission = emojiEntry.getPermission();
                if (builtin) {
                    permission = builtinPermissions.get("emoji:" + canonicalName);
                    if (permission == null) permission = builtinPermissions.get("category:" + category.getId());
                }
                definition.setPermission(permission);
                definition.setUsable(definition.getPermission() == null || !denied.contains(definition.getPermission()));

                // Checked against names already registered, so registration order decides who
                // keeps the plain name.
                String resolvedName = resolveCollision(canonicalName);
                definition.setResolvedName(resolvedName);

                byResolvedName.put(resolvedName, definition);
                byCanonicalName.computeIfAbsent(canonicalName, k -> new HashSet<>()).add(definition);
                for (String alias : emojiEntry.getAliases()) {
                    byAlias.put(alias, definition);
                }
                // The first emoji keeps its name under its delimiter; a clashing one is found by its
                // resolved name, and by its own name under a delimiter where that is still free.
                Map<String, EmojiDefinition> names = byDelimiter.computeIfAbsent(delimiter, k -> new HashMap<>());
                names.putIfAbsent(canonicalName, definition);
                names.put(resolvedName, definition);
                list.add(definition);
            }
            // Every kept category gets a list, even an empty one when all its emoji were disabled.
            byCategory.put(category, list);
            categoryPack.put(category, packId);
        }
    }

    /**
     * Example: with "smile" taken the result is "smile2"; if "smile2" is taken too, "smile3".
     */
    private String resolveCollision(String canonicalName) {
        if (!byResolvedName.containsKey(canonicalName)) return canonicalName;
        int suffix = 2;
        while (byResolvedName.containsKey(canonicalName + suffix)) suffix++;
        return canonicalName + suffix;
    }



    /**
     * Example: "happy.png" in category "faces" becomes finemoji:textures/emoji/faces/happy.png; a
     * path with ":" is used as a full location; one starting with "textures/" only gets the
     * finemoji namespace; null or empty maps to the missing texture.
     */
    private ResourceLocation resolveTextureLocation(String categoryId, String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) return new ResourceLocation("finemoji", "textures/emoji/missing.png");
        if (relativePath.contains(":")) return new ResourceLocation(relativePath);
        if (relativePath.startsWith("textures/")) return new ResourceLocation("finemoji", relativePath);
        return new ResourceLocation("finemoji", "textures/emoji/" + categoryId + "/" + relativePath);
    }

    /**
     * Builds the first-character index and start table from the delimiters in use; called at the
     * end of rebuild after all packs are registered.
     */
    private void buildDelimiterIndex() {
        uniqueDelimiters.clear();
        delimitersByFirstChar.clear();
        uniqueDelimiters.addAll(byDelimiter.keySet());
        // With heads on, the default delimiter is scanned for even when no emoji uses it; with
        // items on, the item delimiter likewise.
        if (heads) uniqueDelimiters.add(EmojiDelimiter.DEFAULT);
        if (items) uniqueDelimiters.add(ItemTokens.DELIMITER);

        char max = 0;
        for (EmojiDelimiter delimiter : uniqueDelimiters) {
            // Assumes every delimiter has a non-empty start string.
            char first = delimiter.getStart().charAt(0);
            max = (char) Math.max(max, first);
            delimitersByFirstChar.computeIfAbsent(first, k -> new ArrayList<>()).add(delimiter);
        }
        // The table reaches at least the backslash so mayHaveEmoji can report it when any
        // delimiter exists.
        max = (char) Math.max(max, '\\');

        // With no delimiters the table is empty, so isEmojiStart and mayHaveEmoji return false for
        // every character, backslash included.
        boolean[] starts = new boolean[uniqueDelimiters.isEmpty() ? 0 : max + 1];
        for (Map.Entry<Character, List<EmojiDelimiter>> entry : delimitersByFirstChar.entrySet()) {
            starts[entry.getKey()] = true;
            // Longest start first, so a longer delimiter is tried before a shorter one sharing its
            // first character.
            entry.getValue().sort((a, b) -> b.getStartLength() - a.getStartLength());
        }
        // The new array is published whole at the end; readers copy the reference to a local and
        // use one consistent table.
        startChars = starts;
    }

    /**
     * @return true when {@code c} can start some emoji token.
     */
    public boolean isEmojiStart(char c) {
        boolean[] starts = startChars;
        return c < starts.length && starts[c];
    }

    /**
     * @return false when the text surely holds no emoji token, so parsing can be skipped; O(n) with no allocations.
     */
    public boolean mayHaveEmoji(String text) {
        boolean[] starts = startChars;
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            // A backslash counts as a possible token whenever any delimiter exists.
            if (c < starts.length && (starts[c] || c == '\\')) return true;
        }
        return false;
    }

    /**
     * Delimiters that start with {@code c}, longest starts first, so the longest token takes precedence.
     */
    public List<EmojiDelimiter> getDelimitersStartingWith(char c) {
        List<EmojiDelimiter> list = delimitersByFirstChar.get(c);
        // Unknown characters get a shared empty immutable list rather than null.
        return list != null ? list : NO_DELIMITERS;
    }

    /**
     * Matches either the canonical name, when it was free under that delimiter, or the resolved
     * name; null when the delimiter or name is unknown.
     */
    public EmojiDefinition find(EmojiDelimiter delimiter, String name) {
        Map<String, EmojiDefinition> names = byDelimiter.get(delimiter);
        return names != null ? names.get(name) : null;
    }

    public EmojiDefinition getEmoji(String resolvedName) {
        return byResolvedName.get(resolvedName);
    }

    public boolean hasEmoji(String resolvedName) {
        return byResolvedName.containsKey(resolvedName);
    }

    public int getEmojiCount() {
        return byResolvedName.size();
    }

    public Set<EmojiDelimiter> getUniqueDelimiters() {
        return Collections.unmodifiableSet(uniqueDelimiters);
    }

    public List<EmojiPack> getPacks() {
        // A snapshot copy, so later rebuilds do not change a list already handed out.
        return Collections.unmodifiableList(new ArrayList<>(packs.values()));
    }

    public EmojiPack getPack(String packId) {
        return packs.get(packId);
    }

    public Map<EmojiCategory, List<EmojiDefinition>> getCategories() {
        // A read-only view of the live map, so it reflects later rebuilds.
        return Collections.unmodifiableMap(byCategory);
    }

    public String getPackOf(EmojiCategory category) {
        return categoryPack.get(category);
    }

    public Set<EmojiDefinition> getDefinitionsByCanonicalName(String canonicalName) {
        Set<EmojiDefinition> defs = byCanonicalName.get(canonicalName);
        // A read-only view; unknown names give an empty set rather than null.
        return defs != null ? Collections.unmodifiableSet(defs) : Collections.emptySet();
    }

    public EmojiDefinition getEmojiByAlias(String alias) {
        return byAlias.get(alias);
    }

    public List<EmojiDefinition> getAllEmojis() {
        return Collections.unmodifiableList(new ArrayList<>(byResolvedName.values()));
    }

    /**
     * Picks uniformly among emoji that are both visible and usable; returns null when there are
     * none, and Math.random below 1 keeps the index in range.
     */
    public EmojiDefinition getRandomEmoji() {
        List<EmojiDefinition> visible = new ArrayList<>();
        for (EmojiDefinition emoji : byResolvedName.values()) {
            if (emoji.isVisible() && emoji.isUsable()) {
                visible.add(emoji);
            }
        }
        return visible.isEmpty() ? null : visible.get((int) (Math.random() * visible.size()));
    }

}
