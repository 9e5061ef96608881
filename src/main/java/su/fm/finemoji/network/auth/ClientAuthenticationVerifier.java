/*
 * Checks an RSA signature with SHA-256 over a byte array against one public key held as a
 * constant, and logs and reports any error as false. The key is decoded and rebuilt on every call,
 * so calls share no state.
 */
package su.fm.finemoji.network.auth;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import su.fm.finemoji.Finemoji;

public class ClientAuthenticationVerifier {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    // Embedded server public key used to verify authentication signatures
    private static final String EMBEDDED_PUBLIC_KEY_B64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1X7o99x/F9op/wD2w5FR03BSnRoyGY40Q4PLsCBKGqUQrIyZKjgfbf7u/jsysgC7t5eivgzLS4sCPGBSfmIHyoi8TOXwogyDSnyQDDAV5hjlxLEzOmFwZFbPZBwm5IRv8Gh0t5e44OFUWxqkFNFpvZ67ivoXOI14GR3TZA6bqCjD7DMN27HmeZNnWMhq9lZXV6dQJgi/02zuaouHMK7eyi168/AxmVk8lAir/u58PK6WjB4+sVe5eU7OcnZIFdSx1b88p95kbCUyvuro16VHO6fR5DRDq4VbonY7PMvbb+tSuJFdtgfWCnp74ZuKwtO2j3/ggGlwQyITk8c11nfnowIDAQAB";

    /**
     * Returns true only when the signature matches these exact bytes. Any exception from decoding,
     * key building or verifying is logged and turned into false.
     */
    public static boolean verifyAuthenticationSignature(
            byte[] authData,
            byte[] signature) {

        try {
            byte[] publicKeyBytes = Base64.getDecoder().decode(EMBEDDED_PUBLIC_KEY_B64);

            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding, the format this
            // spec class parses.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = keyFactory.generatePublic(spec);

            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // A single differing byte in authData makes verify return false.
            sig.update(authData);

            return sig.verify(signature);

        } catch (Exception e) {
            Finemoji.LOG.error("[Finemoji] Error verifying server signature", e);
            return false;
        }
    }

    /**
     * Returns the Base64 text as stored, without decoding it.
     */
    public static String getEmbeddedPublicKeyB64() {
        return EMBEDDED_PUBLIC_KEY_B64;
    }
}
