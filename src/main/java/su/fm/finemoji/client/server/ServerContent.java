/*
 * Collects the numbered parts of a compressed JSON manifest sent under a serial number. Once every
 * part of the current serial is in, it joins them in index order, inflates them with a size cap
 * and parses them. It then hands the manifest to the registry, drops pending picture requests and
 * has textures retry failed loads. rights forwards the denied names and size limit, and clear
 * resets the assembly and all server-side state.
 */
package su.fm.finemoji.client.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.heads.Heads;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiTextures;

/**
 * Content sent by the server: the manifest arrives in parts, which are joined here,
 * decompressed and put into use, along with the rights the server grants.
 */
public final class ServerContent {

    /** The largest decompressed manifest that is accepted. */
    private static final int MAX_MANIFEST = 16 * 1024 * 1024;

    /**
     * A serial of -1 with parts null means no manifest is being assembled.
     */
    private static int serial = -1;
    private static byte[][] parts;
    private static int received;

    private ServerContent() {}

    public static void manifestPart(int partSerial, int index, int count, byte[] data) {
        // Only counts from 1 to 1024 and indexes inside the count are taken; anything else is
        // silently ignored.
        if (count <= 0 || count > 1024 || index < 0 || index >= count) {
            return;
        }
        // A new serial or a different count restarts collection. For example, with two of three
        // parts of serial 5 held, a part of serial 6 discards them and starts again at zero
        // received.
        if (partSerial != serial || parts == null || parts.length != count) {
            serial = partSerial;
            parts = new byte[count][];
            received = 0;
        }
        // A repeated index is counted once, and its first data is kept.
        if (parts[index] == null) {
            parts[index] = data;
            received++;
        }
        if (received < count) {
            return;
        }
        // Nulling parts first means a later part with the same serial starts a fresh array instead
        // of completing again.
        byte[][] done = parts;
        parts = null;
        try {
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            for (byte[] part : done) {
                deflated.write(part);
            }
            String json = new String(inflate(deflated.toByteArray()), StandardCharsets.UTF_8);
            JsonObject manifest = new JsonParser().parse(json).getAsJsonObject();
            EmojiRegistry.getInstance().setServer(manifest);
            ServerPictures.clear();
            EmojiTextures.retryFailed();
        } catch (Exception e) {
            Finemoji.LOG.error("[Finemoji] Manifest of the server unreadable", e);
        }
    }

    public static void rights(Set<String> denied, int sizeLimit) {
        EmojiRegistry.getInstance().setDenied(denied, sizeLimit);
    }

    public static void clear() {
        serial = -1;
        parts = null;
        ServerPictures.clear();
        Heads.clear();
        EmojiRegistry.getInstance().clearServer();
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[16384];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // No output while input or a dictionary is still needed means the stream ended
                // before finishing.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated");
                }
                out.write(buffer, 0, n);
                // Checked after each write, so output can pass the cap by less than one buffer
                // before this throws.
                if (out.size() > MAX_MANIFEST) {
                    throw new DataFormatException("too large");
                }
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
