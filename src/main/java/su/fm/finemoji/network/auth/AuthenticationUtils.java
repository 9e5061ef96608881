package su.fm.finemoji.network.auth;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AuthenticationUtils {

    /**
     * Writes the base fields in DataOutputStream's big-endian order, for 4 + 1 + 8 = 13 bytes. The
     * signer must produce exactly these bytes, so field order and types cannot change without
     * changing every signature.
     */
    public static byte[] buildAuthenticationData(
            int protocolVersion,
            boolean accepted,
            long clientNonce) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(protocolVersion);
        dos.writeBoolean(accepted);
        dos.writeLong(clientNonce);

        dos.flush();
        return bos.toByteArray();
    }

    /**
     * Builds authentication data with capability fields for signing.
     *
     * <p>Format:</p>
     * <pre>
     * [int]        protocolVersion
     * [boolean]    accepted
     * [long]       sessionNonce
     * [int]        capabilityVersion
     * [int]        featureCount
     * for each feature (sorted):
     *   [UTF]      feature
     * [int]        packCount
     * for each pack (sorted):
     *   [UTF]      pack
     * </pre>
     */
    public static byte[] buildAuthenticationDataWithCapability(
            int protocolVersion,
            boolean accepted,
            long sessionNonce,
            int capabilityVersion,
            java.util.Set<String> features,
            java.util.Set<String> packs) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // Base authentication fields
        dos.writeInt(protocolVersion);
        dos.writeBoolean(accepted);
        dos.writeLong(sessionNonce);

        // Capability fields (sorted for deterministic ordering)
        dos.writeInt(capabilityVersion);

        // Write features (sorted)
        java.util.List<String> sortedFeatures = new java.util.ArrayList<>(features);
        // Sorting removes the set's iteration order, so the same contents always encode to the
        // same bytes. A null element makes the sort throw.
        java.util.Collections.sort(sortedFeatures);
        dos.writeInt(sortedFeatures.size());
        for (String feature : sortedFeatures) {
            // writeUTF adds a two-byte length prefix and throws UTFDataFormatException for strings
            // over 65535 encoded bytes.
            dos.writeUTF(feature);
        }

        // Write packs (sorted)
        java.util.List<String> sortedPacks = new java.util.ArrayList<>(packs);
        java.util.Collections.sort(sortedPacks);
        dos.writeInt(sortedPacks.size());
        for (String pack : sortedPacks) {
            dos.writeUTF(pack);
        }

        dos.flush();
        return bos.toByteArray();
    }
}
