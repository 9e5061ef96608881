package su.fm.finemoji.network.capability;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Envelope describing the server's capability state.
 *
 * <ul>
 *   <li>{@code sessionNonce} - Nonce of the authenticated session this
 *       capability declaration belongs to.</li>
 *   <li>{@code features} - Feature identifiers authorized for this session.</li>
 *   <li>{@code packs} - Asset pack IDs available for use.</li>
 * </ul>
 */
public class Capability {

    /**
     * Current protocol version for capability envelopes.
     */
    public static final int CAPABILITY_VERSION = 1;

    private final int capabilityVersion;
    private final long sessionNonce;
    private final Set<String> features;
    private final Set<String> packs;

    /**
     * The sets are copied, so later changes to a Builder or to the caller's sets do not reach this
     * instance.
     */
    private Capability(int capabilityVersion, long sessionNonce, Set<String> features, Set<String> packs) {
        this.capabilityVersion = capabilityVersion;
        this.sessionNonce = sessionNonce;
        this.features = new HashSet<>(features);
        this.packs = new HashSet<>(packs);
    }

    /**
     * Gets the capability envelope version.
     */
    public int getCapabilityVersion() {
        return capabilityVersion;
    }

    /**
     * Gets the session nonce of this capability envelope.
     */
    public long getSessionNonce() {
        return sessionNonce;
    }

    /**
     * Gets a copy of the set of authorized features.
     */
    public Set<String> getFeatures() {
        // Returns a copy each time; changes to it do not affect this capability.
        return new HashSet<>(features);
    }

    /**
     * Gets a copy of the set of enabled asset pack IDs.
     */
    public Set<String> getPacks() {
        return new HashSet<>(packs);
    }

    /**
     * Checks if a specific feature is authorized.
     */
    public boolean hasFeature(String featureId) {
        return features.contains(featureId);
    }

    /**
     * Checks if a specific pack is enabled.
     */
    public boolean hasPack(String packId) {
        return packs.contains(packId);
    }

    /**
     * Checks that this capability carries the expected session nonce.
     */
    public boolean matchesSessionNonce(long expectedNonce) {
        // Plain equality. A capability built without calling sessionNonce() carries 0, so it
        // matches an expected nonce of 0.
        return this.sessionNonce == expectedNonce;
    }

    @Override
    public String toString() {
        // Sets print in hash order, not the sorted order used in the signed encoding.
        return "Capability{" +
               "v=" + capabilityVersion +
               ", sessionNonce=" + sessionNonce +
               ", features=" + features +
               ", packs=" + packs +
               '}';
    }

    /**
     * Builder for constructing Capability objects with fluent API.
     */
    public static class Builder {
        /**
         * There is no setter, so every built capability carries CAPABILITY_VERSION.
         */
        private int capabilityVersion = CAPABILITY_VERSION;
        /**
         * Stays 0 if sessionNonce() is never called.
         */
        private long sessionNonce;
        private Set<String> features = new HashSet<>();
        private Set<String> packs = new HashSet<>();

        public Builder sessionNonce(long nonce) {
            this.sessionNonce = nonce;
            return this;
        }

        public Builder addFeature(String featureId) {
            // Duplicates collapse because features are held in a set.
            this.features.add(featureId);
            return this;
        }

        public Builder addFeatures(Collection<String> featureIds) {
            this.features.addAll(featureIds);
            return this;
        }

        public Builder addPack(String packId) {
            this.packs.add(packId);
            return this;
        }

        public Builder addPacks(Collection<String> packIds) {
            this.packs.addAll(packIds);
            return this;
        }

        /**
         * Copying happens in the constructor, so the builder can be reused without changing
         * capabilities it already built.
         */
        public Capability build() {
            return new Capability(capabilityVersion, sessionNonce, features, packs);
        }
    }
}
