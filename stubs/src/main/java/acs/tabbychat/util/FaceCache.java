// Stand-in for FineChatty's FaceCache (an optional chat mod): registers a profile once and gives the
// GL texture of its 8x8 face.
package acs.tabbychat.util;

import com.mojang.authlib.GameProfile;

import org.lwjgl.opengl.GL11;

import java.util.ArrayList;
import java.util.List;

public class FaceCache {
    /** The profiles registered, in order. */
    public static final List<GameProfile> registered = new ArrayList<GameProfile>();

    public static SkinRef ref(GameProfile profile) {
        registered.add(profile);
        SkinRef ref = new SkinRef(profile.getName());
        ChatFaces.known.put(profile.getName().toLowerCase(), ref);
        return ref;
    }

    /** The face's GL texture (0 while not ready). */
    public static int face(SkinRef ref) {
        if (ref.texture == 0) {
            ref.texture = GL11.glGenTextures();
            GL11.texImage(ref.texture, 8, 8, "face:" + ref.name);
        }
        return ref.texture;
    }

    public static class SkinRef {
        final String name;
        int texture;

        SkinRef(String name) { this.name = name; }
    }
}
