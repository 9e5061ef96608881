package su.fm.finemoji.network.capability;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Immutable snapshot of the client's active capability state.
 *
 * <p>This class represents a point-in-time view of what Finemoji features
 * the server has authorized for this client session.</p>
 *
 * <h2>Thread Safety</h2>
 * <p>This class is fully immutable and safe to share across threads:</p>
 * <ul>
 *   <li>All fields are final</li>
 *   <li>Sets are wrapped in {@link Collections#unmodifiableSet}</li>
 *   <li>No methods modify state</li>
 * </ul>
 *
 * <h2>Availability Checks</h2>
 * <p>Feature flags are derived from the capability envelope at the time
 * of creation:</p>
 * <ul>
 *   <li>{@link #isEmojiEnabled()} - Basic emoji rendering</li>
 *   <li>{@link #isAnimatedEmojiEnabled()} - Animated emoji</li>
 *   <li>{@link #isEmojiGuiEnabled()} - Emoji selection GUI</li>
 * </ul>
 */
public final class Snapshot {

    /**
     * Empty snapshot instance, used when no capability is active.
     */
    public static final Snapshot NONE = new Snapshot(
            false,
            false,
            false,
            Collections.emptySet(),
            Collections.emptySet());

    // Feature availability flags (derived from capabilities)
    private final boolean emojiEnabled;
    /**
     * Computed once in from() and not recomputed if the features set differs.
     */
    private final boolean animatedEmojiEnabled;
    private final boolean emojiGuiEnabled;

    // Immutable collections (wrapped for safety)
    private final Set<String> packs;
    private final Set<String> features;

    /**
     * Arguments are packs and then features. Both are Set<String>, so swapping them at a call site
     * still compiles.
     */
    private Snapshot(
            boolean emojiEnabled,
            boolean animatedEmojiEnabled,
            boolean emojiGuiEnabled,
            Set<String> packs,
            Set<String> features) {
        // Callers pass sets already wrapped as unmodifiable, which keeps the immutability this
        // class relies on.
        this.features = features;

        this.emojiEnabled = emojiEnabled;
        this.animatedEmojiEnabled = animatedEmojiEnabled;
        this.emojiGuiEnabled = emojiGuiEnabled;

        this.packs = packs;
    }

    /**
     * Creates a snapshot from a capability envelope.
     *
     * @param capability The capability envelope, or null
     * @return A new snapshot, or {@link #NONE} if the capability is null
     */
    public static Snapshot from(Capability capability) {
        // Null maps to the shared NONE instance, so the identity checks in isNone() and
        // CapabilityState.isActive() hold.
        if (capability == null) return NONE;

        // Derive features from capability
        boolean emoji = capability.hasFeature("emoji");
        boolean animatedEmoji = capability.hasFeature("animated_emoji");
        boolean emojiGui = capability.hasFeature("emoji_gui");

        // Collect enabled packs
        Set<String> packs = new HashSet<>(capability.getPacks());

        return new Snapshot(
                emoji,
                animatedEmoji,
                emojiGui,
                Collections.unmodifiableSet(packs),
                Collections.unmodifiableSet(new HashSet<>(capability.getFeatures()))
        );
    }

    /**
     * Checks if the basic 'emoji' feature is enabled.
     *
     * @return true if emoji rendering is authorized
     */
    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    /**
     * Checks if the 'animated_emoji' feature is enabled.
     *
     * @return true if animated emoji is authorized
     */
    public boolean isAnimatedEmojiEnabled() {
        return animatedEmojiEnabled;
    }

    /**
     * Checks if the 'emoji_gui' feature is enabled.
     *
     * @return true if emoji GUI is authorized
     */
    public boolean isEmojiGuiEnabled() {
        return emojiGuiEnabled;
    }

    /**
     * Checks if a specific feature is enabled.
     *
     * @param feature The feature name to check
     * @return true if the feature is authorized
     */
    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    /**
     * Checks if a specific pack is enabled.
     *
     * @param packId The pack ID to check
     * @return true if the pack is available
     */
    public boolean hasPack(String packId) {
        return packs.contains(packId);
    }

    /**
     * Gets the set of enabled packs.
     * The returned set is unmodifiable.
     *
     * @return Immutable set of pack IDs
     */
    public Set<String> getPacks() {
        return packs;
    }

    /**
     * Checks if this is the "no capabilities" snapshot.
     */
    public boolean isNone() {
        // Identity check. A snapshot built from an empty capability is not NONE, even though all
        // of its flags are false.
        return this == NONE;
    }

    @Override
    public String toString() {
        // The features set is not included here; only the three derived flags and the packs
        // appear.
        return "Snapshot{" +
               "emoji=" + emojiEnabled +
               ", animated=" + animatedEmojiEnabled +
               ", gui=" + emojiGuiEnabled +
               ", packs=" + packs +
               '}';
    }
}
