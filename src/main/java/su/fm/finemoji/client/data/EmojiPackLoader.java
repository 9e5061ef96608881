/*
 * Turns an emoji pack's JSON into an EmojiPack by walking the root, then each category, then each
 * emoji in that category. The two public loadPack overloads wrap the whole parse in a catch-all.
 * Any failure is logged and returned as null rather than thrown. parsePackObject,
 * parseCategoryObject and parseEmojiEntry each build their own object and attach a child only when
 * that child parsed. Delimiters can appear at pack, category and emoji level, and all three go
 * through the same parseDelimiter. The namespace passed in is used only to resolve category icons
 * that have no namespace of their own.
 */
package su.fm.finemoji.client.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.animation.Animation;

/**
 * Stateless: every member is static and nothing is kept between calls.
 */
public class EmojiPackLoader {

    private static final String TAG = "[EmojiPackLoader]";

    /**
     * Reads the stream as UTF-8 JSON and passes the root object to parsePackObject. The stream is
     * not closed here, so the caller keeps ownership of it. Returns null for a null or empty
     * packId, a root that is not an object, or any exception.
     */
    public static EmojiPack loadPack(String packId, String namespace, InputStream jsonStream) {
        if (packId == null || packId.isEmpty()) {
            Finemoji.LOG.warn(TAG + " Pack ID cannot be null or empty");
            return null;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(new InputStreamReader(jsonStream, StandardCharsets.UTF_8));

            if (!element.isJsonObject()) {
                Finemoji.LOG.warn(TAG + " Root element is not a JSON object for pack: " + packId);
                return null;
            }

            JsonObject root = element.getAsJsonObject();
            return parsePackObject(packId, namespace, root);

        } catch (JsonSyntaxException e) {
            // This handler must come before the general one, as Java requires for a subclass. It
            // logs only the message, while other exceptions are logged with their stack trace.
            Finemoji.LOG.warn(TAG + " JSON syntax error in pack " + packId + ": " + e.getMessage());
            return null;
        } catch (Exception e) {
            Finemoji.LOG.warn(TAG + " Failed to load pack " + packId, e);
            return null;
        }
    }

    /**
     * Same as the stream overload for an already parsed object, except that packId is not checked,
     * so a null packId becomes the pack id when the JSON has no 'id' of its own.
     */
    public static EmojiPack loadPack(String packId, String namespace, JsonObject root) {
        try {
            return parsePackObject(packId, namespace, root);
        } catch (Exception e) {
            Finemoji.LOG.warn(TAG + " Failed to load pack " + packId, e);
            return null;
        }
    }

    /**
     * Works in a fixed order: id, the required name, an optional delimiter, then categories.
     * Returns null when name or categories are missing, or when no category gets added.
     */
    private static EmojiPack parsePackObject(String packId, String namespace, JsonObject root) {
        // A primitive 'id' in the JSON overrides the caller's packId for the pack itself, but
        // every log message below still uses the caller's packId. A numeric id is read as text,
        // e.g. 7 becomes "7".
        String jsonPackId = root.has("id") && root.get("id").isJsonPrimitive()
            ? root.get("id").getAsString()
            : packId;

        if (!root.has("name") || !root.get("name").isJsonPrimitive()) {
            Finemoji.LOG.warn(TAG + " Pack " + packId + " missing required field: 'name'");
            return null;
        }
        String name = root.get("name").getAsString();

        // Stays null when the key is absent or parseDelimiter rejects the value. An invalid
        // delimiter is logged but does not fail the pack.
        EmojiDelimiter packDelimiter = null;
        if (root.has("delimiter")) {
            packDelimiter = parseDelimiter(root.get("delimiter"));
            if (packDelimiter != null) {
                Finemoji.LOG.debug(TAG + " Pack " + packId + " using delimiter: " + packDelimiter);
            }
        }

        EmojiPack pack = new EmojiPack(jsonPackId, name, packDelimiter);

        // Checked after the pack is built, so a missing categories object throws away the
        // constructed pack.
        if (!root.has("categories") || !root.get("categories").isJsonObject()) {
            Finemoji.LOG.warn(TAG + " Pack " + packId + " missing or invalid 'categories'");
            return null;
        }

        JsonObject categoriesObj = root.get("categories").getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : categoriesObj.entrySet()) {
            String categoryId = entry.getKey();
            JsonElement categoryElement = entry.getValue();

            // A non-object category is skipped on its own instead of failing the pack.
            if (!categoryElement.isJsonObject()) {
                Finemoji.LOG.warn(TAG + " Category " + categoryId + " in pack " + packId + " is not a JSON object");
                continue;
            }

            EmojiCategory category = parseCategoryObject(packId, categoryId, namespace, categoryElement.getAsJsonObject());
            if (category != null) {
                pack.addCategory(category);
            }
        }

        // parseCategoryObject as shown never returns null, even for a category without emojis. So
        // this rejects only a pack whose 'categories' object is empty or holds nothing but
        // non-object values.
        if (pack.getCategories().isEmpty()) {
            Finemoji.LOG.warn(TAG + " Pack " + packId + " has no valid categories");
            return null;
        }

        Finemoji.LOG.debug(TAG + " Loaded pack: " + pack);
        return pack;
    }

    /**
     * Reads the optional category fields with fallbacks, builds the EmojiCategory, then adds each
     * emoji that parses. It returns the category or throws; it never returns null.
     */
    private static EmojiCategory parseCategoryObject(String packId, String categoryId, String namespace, JsonObject catObj) {
        // The display name falls back to the JSON key, e.g. key "smileys" with no 'name' gives the
        // name "smileys".
        String name = catObj.has("name") && catObj.get("name").isJsonPrimitive()
            ? catObj.get("name").getAsString()
            : categoryId;

        ResourceLocation icon = null;
        String iconName = null;
        // iconName keeps the raw string and icon holds the resolved location, so both forms are
        // stored on the category.
        if (catObj.has("icon") && catObj.get("icon").isJsonPrimitive()) {
            iconName = catObj.get("icon").getAsString();
            icon = parseResourceLocation(namespace, iconName);
        }

        EmojiCategory.EmojiCategoryDefaults defaults = null;
        if (catObj.has("defaults") && catObj.get("defaults").isJsonObject()) {
            defaults = parseCategoryDefaults(catObj.get("defaults").getAsJsonObject());
        }

        Visibility categoryVisibility = Visibility.VISIBLE;
        // 'hidden' set to true maps to HIDDEN. An absent or non-primitive value leaves VISIBLE.
        if (catObj.has("hidden") && catObj.get("hidden").isJsonPrimitive()) {
            final boolean hidden = catObj.get("hidden").getAsBoolean();
            categoryVisibility = Visibility.of(!hidden);
        }

        // Without an explicit 'order' the category takes the largest int, so any order value given
        // in JSON compares lower than it.
        int categoryOrder = Integer.MAX_VALUE;
        if (catObj.has("order") && catObj.get("order").isJsonPrimitive()) {
            categoryOrder = catObj.get("order").getAsInt();
        }

        EmojiCategory category = new EmojiCategory(categoryId, name, icon, defaults, categoryVisibility, categoryOrder);
        category.setIconName(iconName);

        // The five atlas fields are read with no presence check. If one is absent, get returns
        // null and the call throws. The exception passes up to loadPack's catch, and the whole
        // pack comes back null.
        if (catObj.has("atlas") && catObj.get("atlas").isJsonObject()) {
            JsonObject atlas = catObj.getAsJsonObject("atlas");
            category.setAtlas(new EmojiCategory.Atlas(
                atlas.get("texture").getAsString(),
                atlas.get("columns").getAsInt(),
                atlas.get("cell_width").getAsInt(),
                atlas.get("cell_height").getAsInt(),
                atlas.get("count").getAsInt()
            ));
        }

        // The category delimiter is stored on the category, apart from the pack's. An invalid one
        // is simply not set.
        if (catObj.has("delimiter")) {
            EmojiDelimiter categoryDelimiter = parseDelimiter(catObj.get("delimiter"));
            if (categoryDelimiter != null) {
                category.setDelimiter(categoryDelimiter);
                Finemoji.LOG.debug(TAG + " Category " + categoryId + " using delimiter: " + categoryDelimiter);
            }
        }

        // Without 'emojis' the category is still returned, with no entries, after its icon, atlas
        // and delimiter have been set.
        if (!catObj.has("emojis") || !catObj.get("emojis").isJsonObject()) {
            Finemoji.LOG.warn(TAG + " Category " + categoryId + " in pack " + packId + " has no 'emojis' object");
            return category;
        }

        JsonObject emojisObj = catObj.get("emojis").getAsJsonObject();
        for (Map.Entry<String, JsonElement> emojiEntry : emojisObj.entrySet()) {
            String emojiId = emojiEntry.getKey();
            JsonElement emojiElement = emojiEntry.getValue();

            if (!emojiElement.isJsonObject()) {
                Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " in category " + categoryId + "/" + packId + " is not a JSON object");
                continue;
            }

            // Entries that parseEmojiEntry rejects are skipped one at a time; the other emojis in
            // the category are still added.
            EmojiCategory.EmojiCategoryEntry entry = parseEmojiEntry(emojiId, emojiElement.getAsJsonObject());
            if (entry != null) {
                category.addEmoji(emojiId, entry);
            }
        }

        Finemoji.LOG.debug(TAG + " Loaded category: " + category);
        return category;
    }

    private static EmojiCategory.EmojiCategoryDefaults parseCategoryDefaults(JsonObject defaults) {
        EmojiCategory.EmojiCategoryDefaults result = new EmojiCategory.EmojiCategoryDefaults();

        if (defaults.has("width") && defaults.get("width").isJsonPrimitive()) {
            result.setWidth(defaults.get("width").getAsInt());
        }
        if (defaults.has("height") && defaults.get("height").isJsonPrimitive()) {
            result.setHeight(defaults.get("height").getAsInt());
        }
        if (defaults.has("advance") && defaults.get("advance").isJsonPrimitive()) {
            result.setAdvance(defaults.get("advance").getAsInt());
        }
        if (defaults.has("offset_x") && defaults.get("offset_x").isJsonPrimitive()) {
            result.setOffsetX(defaults.get("offset_x").getAsInt());
        }
        if (defaults.has("offset_y") && defaults.get("offset_y").isJsonPrimitive()) {
            result.setOffsetY(defaults.get("offset_y").getAsInt());
        }

        return result;
    }

    /**
     * Chooses the texture source first. An object 'texture' becomes a server texture; all five of
     * its fields are read without checks, so a missing one throws and the pack fails. A string is
     * taken as a relative path. With neither, the emoji is kept only if it has a 'cell' key. In
     * the first and last cases textureRelativePath stays the empty string.
     */
    private static EmojiCategory.EmojiCategoryEntry parseEmojiEntry(String emojiId, JsonObject emojiObj) {
        EmojiCategory.ServerTexture serverTexture = null;
        String textureRelativePath = "";
        if (emojiObj.has("texture") && emojiObj.get("texture").isJsonObject()) {
            final JsonObject t = emojiObj.getAsJsonObject("texture");
            serverTexture = new EmojiCategory.ServerTexture(
                t.get("sha1").getAsString(),
                t.get("columns").getAsInt(),
                t.get("frame_width").getAsInt(),
                t.get("frame_height").getAsInt(),
                t.get("frames").getAsInt()
            );
        } else if (emojiObj.has("texture") && emojiObj.get("texture").isJsonPrimitive()) {
            textureRelativePath = emojiObj.get("texture").getAsString();
        } else if (!emojiObj.has("cell")) {
            Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " missing required field: 'texture'");
            return null;
        }

        // Non-primitive array items are skipped, and primitive items such as numbers are kept as
        // text. The list stays empty when 'aliases' is missing or not an array.
        List<String> aliases = new ArrayList<>();
        if (emojiObj.has("aliases") && emojiObj.get("aliases").isJsonArray()) {
            JsonArray aliasArray = emojiObj.get("aliases").getAsJsonArray();
            for (JsonElement elem : aliasArray) {
                if (elem.isJsonPrimitive()) {
                    aliases.add(elem.getAsString());
                }
            }
        }

        EmojiCategory.EmojiCategoryEntry entry = new EmojiCategory.EmojiCategoryEntry(textureRelativePath, aliases);
        // Set even when null, so entries with a path or a cell carry no server texture.
        entry.setServerTexture(serverTexture);

        if (emojiObj.has("cell") && emojiObj.get("cell").isJsonPrimitive()) {
            entry.setCell(emojiObj.get("cell").getAsInt());
        }
        if (emojiObj.has("permission") && emojiObj.get("permission").isJsonPrimitive()) {
            entry.setPermission(emojiObj.get("permission").getAsString());
        }
        // Visibility is always set, defaulting to VISIBLE, while the size fields below are set
        // only when present.
        Visibility emojiVisibility = Visibility.VISIBLE;
        if (emojiObj.has("hidden") && emojiObj.get("hidden").isJsonPrimitive()) {
            final boolean hidden = emojiObj.get("hidden").getAsBoolean();
            emojiVisibility = Visibility.of(!hidden);
        }
        entry.setVisibility(emojiVisibility);

        // These per-emoji keys use the same names as the category defaults. Any that are unset
        // keep whatever EmojiCategoryEntry starts with.
        if (emojiObj.has("width") && emojiObj.get("width").isJsonPrimitive()) {
            entry.setWidth(emojiObj.get("width").getAsInt());
        }
        if (emojiObj.has("height") && emojiObj.get("height").isJsonPrimitive()) {
            entry.setHeight(emojiObj.get("height").getAsInt());
        }
        if (emojiObj.has("advance") && emojiObj.get("advance").isJsonPrimitive()) {
            entry.setAdvance(emojiObj.get("advance").getAsInt());
        }
        if (emojiObj.has("offset_x") && emojiObj.get("offset_x").isJsonPrimitive()) {
            entry.setOffsetX(emojiObj.get("offset_x").getAsInt());
        }
        if (emojiObj.has("offset_y") && emojiObj.get("offset_y").isJsonPrimitive()) {
            entry.setOffsetY(emojiObj.get("offset_y").getAsInt());
        }

        // A broken animation is logged inside parseAnimation, and the emoji is still kept without
        // one.
        if (emojiObj.has("animation") && emojiObj.get("animation").isJsonObject()) {
            Animation animation = parseAnimation(emojiId, emojiObj.get("animation").getAsJsonObject());
            if (animation != null) {
                entry.setAnimation(animation);
            }
        }

        if (emojiObj.has("delimiter")) {
            EmojiDelimiter emojiDelimiter = parseDelimiter(emojiObj.get("delimiter"));
            if (emojiDelimiter != null) {
                entry.setDelimiter(emojiDelimiter);
                Finemoji.LOG.debug(TAG + " Emoji " + emojiId + " using delimiter: " + emojiDelimiter);
            }
        }

        Finemoji.LOG.debug(TAG + " Loaded emoji: " + entry);
        return entry;
    }

    /**
     * Needs frame_height, frame_count and fps; 'loop' defaults to true. No error escapes this
     * method. A non-numeric value such as "fast" for fps throws NumberFormatException, a subclass
     * of IllegalArgumentException, so the first handler reports it as an invalid animation. That
     * handler also covers an IllegalArgumentException raised while constructing the Animation.
     */
    private static Animation parseAnimation(String emojiId, JsonObject animObj) {
        try {
            if (!animObj.has("frame_height") || !animObj.get("frame_height").isJsonPrimitive()) {
                Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " animation missing required field: 'frame_height'");
                return null;
            }
            int frameHeight = animObj.get("frame_height").getAsInt();

            if (!animObj.has("frame_count") || !animObj.get("frame_count").isJsonPrimitive()) {
                Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " animation missing required field: 'frame_count'");
                return null;
            }
            int frameCount = animObj.get("frame_count").getAsInt();

            if (!animObj.has("fps") || !animObj.get("fps").isJsonPrimitive()) {
                Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " animation missing required field: 'fps'");
                return null;
            }
            float fps = animObj.get("fps").getAsFloat();

            boolean loop = true;
            if (animObj.has("loop") && animObj.get("loop").isJsonPrimitive()) {
                loop = animObj.get("loop").getAsBoolean();
            }

            Animation animation = new Animation(frameHeight, frameCount, fps, loop);
            Finemoji.LOG.debug(TAG + " Loaded animation for " + emojiId + ": " + animation);
            return animation;

        } catch (IllegalArgumentException e) {
            Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " invalid animation: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Finemoji.LOG.warn(TAG + " Emoji " + emojiId + " failed to parse animation: " + e.getMessage());
            return null;
        }
    }

    /**
     * Accepts a non-empty string, passed to EmojiDelimiter as one argument, or an object with
     * non-empty 'start' and 'end'. Anything else gives null: a null element, JSON null, an empty
     * string, a number or boolean, an array, or an object missing a key. Every case except the two
     * null ones logs a warning.
     */
    private static EmojiDelimiter parseDelimiter(JsonElement delimiterElement) {
        if (delimiterElement == null || delimiterElement.isJsonNull()) {
            return null;
        }

        try {
            if (delimiterElement.isJsonPrimitive() && delimiterElement.getAsJsonPrimitive().isString()) {
                String delimiterStr = delimiterElement.getAsString();
                if (delimiterStr != null && !delimiterStr.isEmpty()) {
                    return new EmojiDelimiter(delimiterStr);
                } else {
                    Finemoji.LOG.warn(TAG + " Delimiter string is empty, ignoring");
                    return null;
                }
            } else if (delimiterElement.isJsonObject()) {
                JsonObject delimiterObj = delimiterElement.getAsJsonObject();

                // has checks only that the keys exist. If 'start' or 'end' is a JSON null or an
                // object, getAsString below throws, and the catch returns null.
                if (!delimiterObj.has("start") || !delimiterObj.has("end")) {
                    Finemoji.LOG.warn(TAG + " Delimiter object missing 'start' or 'end' field");
                    return null;
                }

                String start = delimiterObj.get("start").getAsString();
                String end = delimiterObj.get("end").getAsString();

                if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
                    Finemoji.LOG.warn(TAG + " Delimiter start/end cannot be empty");
                    return null;
                }

                return new EmojiDelimiter(start, end);
            } else {
                Finemoji.LOG.warn(TAG + " Invalid delimiter format (expected string or object)");
                return null;
            }
        } catch (Exception e) {
            Finemoji.LOG.warn(TAG + " Failed to parse delimiter: " + e.getMessage());
            return null;
        }
    }

    /**
     * A string with a colon is parsed as namespace:path; otherwise defaultNamespace is used. E.g.
     * with namespace "mypack", "icons/smile.png" becomes mypack:icons/smile.png, while
     * "other:icons/smile.png" keeps the namespace other. A null or empty string gives null, so the
     * category has no icon.
     */
    private static ResourceLocation parseResourceLocation(String defaultNamespace, String textureString) {
        if (textureString == null || textureString.isEmpty()) {
            return null;
        }

        if (textureString.contains(":")) {
            return new ResourceLocation(textureString);
        }

        return new ResourceLocation(defaultNamespace, textureString);
    }
}
