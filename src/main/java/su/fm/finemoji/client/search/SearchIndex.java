package su.fm.finemoji.client.search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;

/**
 * A prefix index for emoji lookup. Keys are every prefix of the normalized resolved,
 * canonical and alias names; values are the EmojiDefinitions whose names start with them.
 */
public class SearchIndex {

    private static final SearchIndex INSTANCE = new SearchIndex();

    private final Map<String, List<EmojiDefinition>> prefixIndex = new HashMap<>();

    private boolean built = false;

    private SearchIndex() {}

    public static SearchIndex getInstance() {
        return INSTANCE;
    }

    public void build() {
        // Once built, later calls do nothing; rebuild clears the flag to index again.
        if (built) return;
        // Cleared first so that a rebuild drops prefixes of emoji no longer in the registry.
        prefixIndex.clear();
        EmojiRegistry registry = EmojiRegistry.getInstance();
        for (EmojiDefinition def : registry.getAllEmojis()) {
            indexEmoji(def);
        }
        built = true;
    }

    private void indexEmoji(EmojiDefinition def) {
        indexString(def.getResolvedName(), def);
        indexString(def.getCanonicalName(), def);
        for (String alias : def.getAliases()) {
            indexString(alias, def);
        }
    }

    private void indexString(String text, EmojiDefinition def) {
        if (text == null || text.isEmpty()) return;
        String normalized = normalizeForSearch(text);
        // Iterate over every prefix of the normalized string.
        // For a name "demo_smile" this puts the entry under keys
        // "d", "de", "dem", "demo", "demo_", ..., "demo_smile".
        for (int i = 1; i <= normalized.length(); i++) {
            String prefix = normalized.substring(0, i);
            List<EmojiDefinition> list = prefixIndex.get(prefix);
            if (list == null) {
                list = new ArrayList<>();
                prefixIndex.put(prefix, list);
            }
            // One emoji is listed once per key even when several of its names share the prefix,
            // e.g. "smile" and alias "smiley" both reach "smil".
            if (!list.contains(def)) {
                list.add(def);
            }
        }
    }

    /** The emoji whose names start with the query, ignoring case. */
    public List<EmojiDefinition> search(String query) {
        if (query == null || query.isEmpty()) return Collections.emptyList();
        // Normalized the same way as the indexed names, so the lookup key matches exactly; nothing
        // is trimmed.
        String normalized = normalizeForSearch(query);
        List<EmojiDefinition> results = prefixIndex.get(normalized);
        // Callers get a read-only view and cannot change the index through it.
        return results != null ? Collections.unmodifiableList(results) : Collections.emptyList();
    }

    private String normalizeForSearch(String text) {
        if (text == null) return "";
        // Lower-case with the root locale so the result does not depend on the user's locale,
        // then normalize Unicode form to NFC so combining diacritics compare equal.
        String lower = text.toLowerCase(Locale.ROOT);
        return Normalizer.normalize(lower, Normalizer.Form.NFC);
    }

    public void rebuild() {
        built = false;
        build();
    }
}
