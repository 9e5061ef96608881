package su.fm.finemoji.network.capability;

/**
 * Global state holder for the client's active capability snapshot.
 *
 * <p>The active snapshot is held in a volatile field and replaced as a whole,
 * so readers on any thread always see a complete immutable snapshot.</p>
 *
 * @see Snapshot
 */
public class CapabilityState {

    /**
     * Active capability snapshot. Treated as immutable after assignment.
     */
    private static volatile Snapshot current = Snapshot.NONE;

    /**
     * Gets the current snapshot.
     * Safe to read from any thread.
     *
     * @return Current snapshot (never null)
     */
    public static Snapshot getCurrent() {
        return current;
    }

    /**
     * Activates a new capability snapshot.
     * This creates a new snapshot from the capability envelope and makes it active.
     *
     * @param capability Capability envelope from server
     */
    public static void activate(Capability capability) {
        // The snapshot is fully built before the single volatile write, so readers see either the
        // old state or the new one, never a mix. A null capability yields NONE, which has the same
        // effect as clear().
        Snapshot snapshot = Snapshot.from(capability);
        current = snapshot;
    }

    /**
     * Clears all active capabilities, returning to the empty snapshot.
     */
    public static void clear() {
        current = Snapshot.NONE;
    }

    /**
     * Checks if a capability snapshot is currently active.
     *
     * @return true if capabilities are active
     */
    public static boolean isActive() {
        // Identity check against NONE. A snapshot built from a capability with no features still
        // counts as active.
        return current != Snapshot.NONE;
    }

    // Convenience Accessors
    // These delegate to the current snapshot

    /**
     * Checks if the basic 'emoji' feature is enabled.
     */
    public static boolean isEmojiEnabled() {
        // Each accessor reads current separately, so consecutive calls may see different
        // snapshots. Call getCurrent() once when several checks must agree.
        return current.isEmojiEnabled();
    }

    /**
     * Checks if the 'animated_emoji' feature is enabled.
     */
    public static boolean isAnimatedEmojiEnabled() {
        return current.isAnimatedEmojiEnabled();
    }

    /**
     * Checks if the 'emoji_gui' feature is enabled.
     */
    public static boolean isEmojiGuiEnabled() {
        return current.isEmojiGuiEnabled();
    }

    /**
     * Checks if a specific feature is enabled.
     */
    public static boolean hasFeature(String feature) {
        return current.hasFeature(feature);
    }

    /**
     * Checks if a specific pack is enabled.
     */
    public static boolean hasPack(String packId) {
        return current.hasPack(packId);
    }

    /**
     * Gets a debug string describing the current state.
     */
    public static String getDebugInfo() {
        return "CapabilityState{snapshot=" + current.toString() + "}";
    }
}
