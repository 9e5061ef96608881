package su.fm.finemoji.client.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.data.TextureSource;
import su.fm.finemoji.client.server.ServerPictures;

/**
 * Emoji picture textures, one sheet per image, cached by source key. Decoding and packing
 * are pure pixel work and run on worker threads; the render thread only uploads finished
 * sheets, within a time budget per frame.
 */
public final class EmojiTextures {
    /** How many texels back one screen pixel on the sprite sheet: every frame is capped at box size times this. */
    static final int TEXELS_PER_PIXEL = 4;
    /** What hasn't been drawn this long is deleted, and uploaded again when it is. */
    private static final long IDLE_MS = 10 * 60 * 1000;
    /** How often the table is swept for idle sheets. */
    private static final long SWEEP_MS = 30 * 1000;
    /** Upload work allowed on the render thread per frame, in nanoseconds. */
    private static final long UPLOAD_BUDGET_NS = 3_000_000;

    public static final class Sprite {
        final TextureSource source;
        /** Decoded sheet on the way to the GPU, null once uploaded. */
        Future<EmojiImages.Sheet> pending;
        /** True while a server picture has not arrived yet. */
        boolean waiting;
        /** The GPU texture, -1 while still loading. */
        int texture = -1;
        boolean failed;
        long lastUsed;
        long bytes;

        /** Where one frame sits on the sheet, in the same units as {@link #uv}'s output. */
        int cells = 1;
        int columns = 1;
        float tileU = 1, tileV = 1;
        float frameU = 1, frameV = 1;
        /** Offset of frame origins from the tile origin: the border is one texel wide. */
        float borderU, borderV;

        Sprite(TextureSource source) {
            this.source = source;
        }

        /**
         * Writes the texture rectangle of one frame into {@code out} as u1, v1, u2, v2.
         */
        void uv(int cell, float[] out) {
            if (failed) { /* a failed sprite shows the whole missing texture */
                out[0] = 0; out[1] = 0; out[2] = 1; out[3] = 1;
                return;
            }
            cell = Math.max(0, Math.min(cells - 1, cell));
            float u = (cell % columns) * tileU + borderU;
            float v = (cell / columns) * tileV + borderV;
            out[0] = u;
            out[1] = v;
            out[2] = u + frameU;
            out[3] = v + frameV;
        }
    }

    /**
     * Only these static methods touch the table. Loader tasks see just the stream and the source.
     */
    private static final Map<String, Sprite> sprites = new HashMap<>();

    private static ExecutorService loader; /* created on first request */
    private static int maxTextureSize;
    private static long lastSweep;
    private static long bytesOnCard;
    /** Upload work already done this frame; reset by {@link #newFrame}. */
    private static long uploadNanos;

    private EmojiTextures() {}

    /**
     * The sprite for one emoji source, starting its load on first use. Null while the
     * texture is not uploaded yet, or when there is no source.
     */
    public static Sprite ready(TextureSource source) {
        if (source == null) return null;
        Sprite sp = sprites.get(source.key);
        if (sp == null) {
            sp = new Sprite(source);
            sprites.put(source.key, sp);
            // May leave the sprite waiting for a server picture, or already failed.
            request(sp);
        }
        // Updated even while loading, so sweep does not drop a sprite that is still being drawn.
        sp.lastUsed = System.currentTimeMillis();

        // The budget is checked before the upload, so one upload can run over it. Later sheets
        // wait for the next newFrame.
        if (sp.texture < 0 && sp.pending != null && sp.pending.isDone()
                && uploadNanos < UPLOAD_BUDGET_NS) {
            long start = System.nanoTime();
            upload(sp);
            uploadNanos += System.nanoTime() - start;
        }
        return sp.texture >= 0 ? sp : null;
    }

    /**
     * Starts loading one sprite. The stream is opened on the calling thread; decoding and
     * packing run on the loader. A server picture not on disk yet is requested and the
     * sprite waits for {@link #arrived}.
     */
    private static void request(Sprite sprite) {
        TextureSource src = sprite.source;
        InputStream in;
        try {
            if (src.fromServer()) {
                File file = ServerPictures.file(src.sha1);
                if (!file.isFile()) {
                    sprite.waiting = true;
                    ServerPictures.request(src.sha1);
                    return;
                }
                /* Mark the cached file as recently used. */
                file.setLastModified(System.currentTimeMillis());
                in = new FileInputStream(file);
            } else {
                in = Minecraft.func_71410_x().func_110442_L()
                        .func_110536_a(src.resource).func_110527_b();
            }
        } catch (Exception e) {
            fail(sprite, e);
            return;
        }
        // Cleared when a call from arrived finds the file on disk.
        sprite.waiting = false;

        /* Frames are capped at the drawn box size times TEXELS_PER_PIXEL. */
        int maxWidth = Math.max(1, src.boxWidth) * TEXELS_PER_PIXEL;
        int maxHeight = Math.max(1, src.boxHeight) * TEXELS_PER_PIXEL;
        // The sheet side never exceeds 4096, or the card's limit if that is lower.
        int maxSize = Math.min(4096, maxTextureSize());
        sprite.pending = loader().submit(() -> {
            // The worker closes the stream after decoding, whether decoding succeeds or not.
            try (InputStream stream = in) {
                return EmojiImages.load(stream, src.columns, src.cellWidth, src.cellHeight,
                        src.cells, maxWidth, maxHeight, maxSize);
            }
        });
    }

    /**
     * A server picture arrived; every sprite waiting for it starts loading.
     */
    public static void arrived(String sha1) {
        // request changes only the sprite, never the table, so this iteration is not disturbed.
        for (Sprite sp : sprites.values()) {
            if (sp.waiting && sha1.equals(sp.source.sha1)) {
                request(sp);
            }
        }
    }

    private static void upload(Sprite sprite) {
        EmojiImages.Sheet sheet;
        try {
            // Does not block, because ready calls upload only once the future is done. The cause
            // is the exception thrown in load.
            sheet = sprite.pending.get();
        } catch (Exception e) {
            fail(sprite, e.getCause() != null ? e.getCause() : e);
            return;
        } finally {
            // Cleared on failure too, so ready never retries a failed future.
            sprite.pending = null;
        }

        int texture = TextureUtil.func_110996_a();
        TextureUtil.func_110991_a(texture, sheet.width, sheet.height);
        TextureUtil.func_110988_a(texture, sheet.pixels, sheet.width, sheet.height);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        /* Unscaled frames are magnified with nearest filtering to stay crisp. */
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                sheet.scaled ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        /* Clamp so sampling at the sheet edge does not wrap around. */
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        sprite.texture = texture;
        sprite.bytes = sheet.bytes();
        sprite.cells = sheet.frames;
        sprite.columns = sheet.columns;
        /* One-pixel border around every frame (see EmojiImages.place). */
        sprite.tileU = (float) (sheet.frameWidth + 2) / sheet.width;
        sprite.tileV = (float) (sheet.frameHeight + 2) / sheet.height;
        sprite.borderU = 1f / sheet.width;
        sprite.borderV = 1f / sheet.height;
        sprite.frameU = (float) sheet.frameWidth / sheet.width;
        sprite.frameV = (float) sheet.frameHeight / sheet.height;
        // Subtracted again in delete. Failed sprites never add to it.
        bytesOnCard += sprite.bytes;
    }

    private static void fail(Sprite sprite, Throwable e) {
        sprite.failed = true;
        sprite.waiting = false;
        /* A failed picture is drawn with the game's missing texture. */
        sprite.texture = TextureUtil.field_111001_a.func_110552_b();
        Finemoji.LOG.warn("[Finemoji] Emoji picture " + sprite.source + " did not load: " + e);
    }

    private static int maxTextureSize() {
        if (maxTextureSize == 0) {
            // Queried once, which needs the GL thread. Values below 1024 are raised to 1024.
            maxTextureSize = Math.max(1024, GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE));
        }
        return maxTextureSize;
    }

    private static ExecutorService loader() {
        if (loader == null) {
            // Two low-priority daemon threads, which never keep the JVM alive.
            loader = Executors.newFixedThreadPool(2, task -> {
                Thread thread = new Thread(task, "Finemoji pictures");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });
        }
        return loader;
    }

    /** Called once a frame; resets the upload budget. */
    public static void newFrame() {
        uploadNanos = 0;
    }

    /**
     * Deletes what nobody has drawn for {@value #IDLE_MS} ms, from memory and from the card.
     * Such sprites, failed ones included, are loaded again on their next draw.
     */
    public static void sweep() {
        long now = System.currentTimeMillis();
        if (now - lastSweep < SWEEP_MS) return;
        lastSweep = now;
        Iterator<Sprite> it = sprites.values().iterator();
        while (it.hasNext()) {
            Sprite sp = it.next();
            // A sprite whose task is still running is kept.
            if (now - sp.lastUsed > IDLE_MS && (sp.pending == null || sp.pending.isDone())) {
                delete(sp);
                it.remove();
            }
        }
    }

    /**
     * Deletes every texture and empties the table.
     */
    public static void clear() {
        for (Sprite sp : sprites.values()) delete(sp);
        sprites.clear();
    }

    /**
     * Forgets failed and waiting server pictures, so the next draw asks for them again.
     */
    public static void retryFailed() {
        // No delete is needed: failed sprites hold the game's texture, and waiting ones hold none.
        sprites.values().removeIf(sp -> sp.source.fromServer() && (sp.failed || sp.waiting));
    }

    private static void delete(Sprite sprite) {
        // The shared missing texture must never be deleted here.
        if (sprite.texture >= 0 && !sprite.failed) {
            TextureUtil.func_147942_a(sprite.texture);
            bytesOnCard -= sprite.bytes;
        }
        sprite.texture = -1;
    }

    /** Live counters for the status panel: {@code [loaded, boundBytes, tracked]}. */
    public static long[] stats() {
        int loaded = 0;
        for (Sprite sp : sprites.values()) {
            if (sp.texture >= 0 && !sp.failed) loaded++;
        }
        return new long[]{loaded, bytesOnCard, sprites.size()};
    }
}
