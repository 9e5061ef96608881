package su.fm.finemoji.client.heads;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

import su.fm.finemoji.client.data.EmojiDelimiter;
import su.fm.finemoji.client.data.Visibility;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.network.FinemojiNetwork;

/**
 * {@code @HeadName}: a player's face drawn as an emoji. The shortcode is the
 * name; the profile (textures included) is requested over the network and the
 * answer supplies the skin.
 */
public final class Heads {

    /** Width and height of a head emoji. */
    public static final int SIZE = 8;

    // Re-ask after this long.
    private static final long ASK_AGAIN_MS = 10 * 60 * 1000L;

    private static final Map<String, EmojiDefinition> definitions = new HashMap<>();

    /**
     * Per-name state. asked is the time of the last request, refRead marks that ref was resolved
     * for the current profile, and skin is filled by the skin manager callback.
     */
    final static class Face {
        long asked;
        GameProfile profile;
        // Shared-cache ref, resolved once from the profile.
        Object ref;
        boolean refRead;
        ResourceLocation skin;
    }

    private static final Map<String, Face> faces = new HashMap<>();
    // Measured skin heights (32 or 64 rows), keyed by skin.
    private static final Map<ResourceLocation, Float> skinHeights = new HashMap<>();

    // Whether the shared face cache class is available.
    private static final boolean SHARED = sharedFaces();

    private static boolean sharedFaces() {
        try {
            Class.forName("acs.tabbychat.util.FaceCache", false,
                    Heads.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private Heads() {
    }

    /**
     * Accepts 1 to 16 characters made only of ASCII letters, digits and underscore.
     */
    public static boolean isName(CharSequence name) {
        if (name.length() < 1 || name.length() > 16) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_')) return false;
        }
        return true;
    }

    /**
     * The {@code @name} definition, in the hidden "heads" pack.
     */
    public static EmojiDefinition definition(String name) {
        // The lookup ignores case, but the shortcode keeps the casing of the first call for that
        // name.
        String key = name.toLowerCase(Locale.ROOT);
        EmojiDefinition d = definitions.get(key);
        if (d == null) {
            d = new EmojiDefinition("@" + name, null, SIZE, SIZE, SIZE + 1, 0, 0,
                    null, "heads", "heads", null, Visibility.HIDDEN, EmojiDelimiter.DEFAULT);
            d.setHead(name);
            definitions.put(key, d);
        }
        return d;
    }

    // Faces are keyed by lower-cased name.
    private static Face face(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Face f = faces.get(key);
        if (f == null) faces.put(key, f = new Face());
        return f;
    }

    // Requests the profile at most once per ASK_AGAIN_MS, so a miss does not
    // send a request every frame.
    private static void ask(String name, Face f) {
        long now = System.currentTimeMillis();
        // asked starts at 0, so the first call always sends a request. The wait after that is
        // 600000 ms.
        if (now - f.asked <= ASK_AGAIN_MS) return;
        f.asked = now;
        FinemojiNetwork.requestProfile(name);
    }

    // Texture from the shared cache; asks only when neither side knows the name.
    static int shared(String name) {
        Face f = face(name);
        if (f.profile == null && !FineChattyFaces.knows(name)) ask(name, f);
        return FineChattyFaces.texture(name, f);
    }

    private static ResourceLocation skin(String name) {
        Face f = face(name);
        if (f.skin == null) ask(name, f);
        return f.skin;
    }

    // Stores the profile for a requested name and, without the shared cache,
    // loads its skin through the skin manager.
    public static void answer(String requested, boolean found, String name, UUID id,
            String textures, String signature) {
        // An answer for a name that face() never created, or a not-found answer, changes nothing.
        // The re-ask timer then governs the next request.
        Face f = faces.get(requested.toLowerCase(Locale.ROOT));
        if (f == null || !found) return;
        GameProfile profile = new GameProfile(id, name);
        if (!textures.isEmpty()) profile.getProperties().put("textures",
                new Property("textures", textures, signature.isEmpty() ? null : signature));
        f.profile = profile;
        // The ref is cleared so that texture() registers the new profile again instead of reusing
        // one built from an older profile.
        f.ref = null;
        f.refRead = false;
        // With the shared cache, the skin manager is skipped and the texture comes only from
        // FineChattyFaces.
        if (SHARED) return;
        try {
            Minecraft.func_71410_x().func_152342_ad().func_152790_a(profile,
                    new SkinManager.SkinAvailableCallback() {
                        public void func_152121_a(MinecraftProfileTexture.Type type,
                                ResourceLocation loc) {
                            // Only the SKIN texture is stored; other texture types are ignored.
                            if (type == MinecraftProfileTexture.Type.SKIN) f.skin = loc;
                        }
                    }, false);
        } catch (RuntimeException ignored) {
            // skin unavailable - the fallback skin is drawn
        }
    }

    /**
     * Only the faces are dropped; the head definitions and measured skin heights stay.
     */
    public static void clear() {
        faces.clear();
    }

    public static void draw(String name, float x, float y, float w, float h, float a) {
        // The head's own skin, or the player fallback while it arrives.
        boolean oneQuad;
        float srcH = 0;
        int tex = SHARED ? shared(name) : 0;
        if (tex != 0) {
            // Shared-cache texture: the face alone, drawn as one quad.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
            oneQuad = true;
        } else {
            // With the shared cache and no texture yet, the skin lookup is skipped and the
            // fallback skin is drawn.
            ResourceLocation res = SHARED ? null : skin(name);
            if (res == null) res = AbstractClientPlayer.field_110314_b;
            Minecraft.func_71410_x().func_110434_K().func_110577_a(res);
            oneQuad = false;
            srcH = skinHeight(res);
        }

        // Blending is turned on, and its function set, only when it was off. It is turned off
        // again afterwards, so the caller's blend state is restored.
        boolean blended = GL11.glIsEnabled(GL11.GL_BLEND);
        if (!blended) {
            GL11.glEnable(GL11.GL_BLEND);
            // Alpha blending is needed for the alpha a to fade the head.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }
        GL11.glColor4f(1.0f, 1.0f, 1.0f, a);
        GL11.glBegin(GL11.GL_QUADS);
        if (oneQuad) {
            quad(x, y, w, h, 0, 0, 1, 1);
        } else {
            // Face, then the hat layer over it.
            quad(x, y, w, h, 8 / 64f, SIZE / srcH, 16 / 64f, 2 * SIZE / srcH);
            quad(x, y, w, h, 40 / 64f, SIZE / srcH, 48 / 64f, 2 * SIZE / srcH);
        }
        GL11.glEnd();
        if (!blended) GL11.glDisable(GL11.GL_BLEND);
    }

    private static void quad(float x, float y, float w, float h,
            float u0, float v0, float u1, float v1) {
        GL11.glTexCoord2f(u0, v0);
        GL11.glVertex3f(x, y, 0);
        GL11.glTexCoord2f(u0, v1);
        GL11.glVertex3f(x, y + h, 0);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex3f(x + w, y + h, 0);
        GL11.glTexCoord2f(u1, v0);
        GL11.glVertex3f(x + w, y, 0);
    }

    // The skin's height in 64-wide units, read off the bound texture: 32 for the
    // old layout, 64 for the new one. Anything else is not cached and counts as 32.
    private static float skinHeight(ResourceLocation res) {
        Float h = skinHeights.get(res);
        if (h == null) {
            int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0,
                    GL11.GL_TEXTURE_WIDTH);
            int ht = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0,
                    GL11.GL_TEXTURE_HEIGHT);
            // A texture with no size reported counts as 32 and is not cached, so it is queried
            // again on every draw.
            if (w <= 0 || ht <= 0) return 32;
            // The height is scaled to a 64-wide skin, so 128x128 gives 64 and 128x64 gives 32.
            h = ht * 64f / w;
            if (h != 32f && h != 64f) {
                return 32;
            }
            skinHeights.put(res, h);
        }
        return h;
    }
}
