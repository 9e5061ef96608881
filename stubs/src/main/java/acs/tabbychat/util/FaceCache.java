// Stand-in for FineChatty's FaceCache (an optional chat mod): registers a profile, whose skin it takes
// from the game's skin manager, and gives the GL texture of the skin's 8x8 face (0 while it has no
// skin). A registered ref is shared by name through ChatFaces.
package acs.tabbychat.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

import java.util.ArrayList;
import java.util.List;

public class FaceCache {
    /** The profiles registered, in order. */
    public static final List<GameProfile> registered = new ArrayList<GameProfile>();

    public static SkinRef ref(GameProfile profile) {
        registered.add(profile);
        final SkinRef ref = new SkinRef();
        Minecraft.func_71410_x().func_152342_ad().func_152790_a(profile, new SkinManager.SkinAvailableCallback() {
            public void func_152121_a(MinecraftProfileTexture.Type type, ResourceLocation location) {
                if (type == MinecraftProfileTexture.Type.SKIN) ref.skin = location;
            }
        }, false);
        ChatFaces.known.put(profile.getName().toLowerCase(), ref);
        return ref;
    }

    /** The face's GL texture (0 while not ready). */
    public static int face(SkinRef ref) {
        if (ref.texture == 0 && ref.skin != null) {
            ref.texture = GL11.glGenTextures();
            GL11.texImage(ref.texture, 8, 8, "face:" + ref.skin);
        }
        return ref.texture;
    }

    public static class SkinRef {
        ResourceLocation skin;
        int texture;
    }
}
