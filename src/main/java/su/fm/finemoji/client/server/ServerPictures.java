/*
 * Requests server emoji pictures by SHA-1, at most once per hash until they arrive or the state is
 * cleared. Incoming parts are assembled per hash, and the joined bytes are checked against that
 * hash. Matching bytes are stored in the cache directory and reported to EmojiTextures. cleanUp
 * removes temporary files, and any cached file not modified for 60 days.
 */
package su.fm.finemoji.client.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.render.EmojiTextures;
import su.fm.finemoji.network.FinemojiNetwork;

/**
 * Pictures of the server's emoji, requested by their SHA-1 hash, received in parts
 * and cached on disk under that hash.
 */
public final class ServerPictures {

    private static final int CACHE_DAYS = 60;
    private static final int MAX_PARTS = 2048;

    private static final Set<String> requested = new HashSet<>();
    private static final Map<String, byte[][]> incoming = new HashMap<>();
    private static File dir;

    private ServerPictures() {}

    private static File dir() {
        if (dir == null) {
            // Resolved once and then reused; the result of mkdirs is not checked.
            dir = new File(Minecraft.func_71410_x().field_71412_D, "config/finemoji/cache");
            dir.mkdirs();
        }
        return dir;
    }

    public static File file(String sha1) {
        return new File(dir(), sha1 + ".png");
    }

    /** Requests a server picture once, until it arrives or the state is cleared. */
    public static void request(String sha1) {
        // add returns false for a hash already pending, so only the first call sends a network
        // request.
        if (requested.add(sha1)) {
            FinemojiNetwork.requestPicture(sha1);
        }
    }

    public static void part(String sha1, int index, int count, byte[] data) {
        // Parts for hashes not requested are dropped, including late duplicates after completion.
        if (!requested.contains(sha1) || count <= 0 || count > MAX_PARTS || index < 0 || index >= count) {
            return;
        }
        byte[][] parts = incoming.get(sha1);
        // A part with a different count discards the parts collected so far for that hash.
        if (parts == null || parts.length != count) {
            parts = new byte[count][];
            incoming.put(sha1, parts);
        }
        parts[index] = data;
        // Unlike the manifest, a repeated index overwrites, and completeness is found by scanning
        // for any missing part.
        for (byte[] part : parts) {
            if (part == null) {
                return;
            }
        }
        // Cleared before checking, so a hash mismatch or write failure needs a new request before
        // the picture can arrive.
        incoming.remove(sha1);
        requested.remove(sha1);
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                all.write(part);
            }
            byte[] png = all.toByteArray();
            // The computed hash is lowercase hex, so only a lowercase requested hash can match.
            if (!sha1.equals(sha1(png))) {
                Finemoji.LOG.warn("[Finemoji] Picture " + sha1 + " from the server does not match its hash");
                return;
            }
            // Written to a temporary file and moved, so a half-written picture is never read.
            File target = file(sha1);
            File temp = new File(dir(), sha1 + ".tmp");
            Files.write(temp.toPath(), png);
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            EmojiTextures.arrived(sha1);
        } catch (Exception e) {
            Finemoji.LOG.warn("[Finemoji] Picture " + sha1 + " not saved: " + e);
        }
    }

    public static void clear() {
        requested.clear();
        incoming.clear();
    }

    public static void cleanUp() {
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        // 60 × 86,400,000 ms is 5,184,000,000, which is computed as a long because it does not fit
        // in an int.
        long old = System.currentTimeMillis() - CACHE_DAYS * 86_400_000L;
        for (File f : files) {
            if (f.getName().endsWith(".tmp") || f.lastModified() < old) {
                f.delete();
            }
        }
    }

    static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder(40);
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            // Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters;
            // a byte of 0x0a becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
