// Stand-in for Minecraft's SkinManager (the game): decodes a profile's textures property (base64 JSON
// {"textures": {"SKIN": {"url": ..., "metadata": {"height": ...}}}}) and calls back with a
// ResourceLocation for the skin, registered with the skin's size (64 wide, 64 high unless the
// metadata says otherwise); it fetches nothing.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SkinManager {
    private final TextureManager textures;

    public SkinManager(TextureManager textures) { this.textures = textures; }

    /** loadProfileTextures */
    public void func_152790_a(GameProfile profile, SkinAvailableCallback callback, boolean requireSecure) {
        // Runs at once and ignores requireSecure; the game loads skins on another thread and
        // checks signatures when asked. Only a SKIN is passed on, never a cape.
        for (Property property : profile.getProperties().get("textures")) {
            String json = new String(Base64.getDecoder().decode(property.getValue()), StandardCharsets.UTF_8);
            JsonObject all = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("textures");
            if (all == null || !all.has("SKIN")) continue;
            JsonObject skin = all.getAsJsonObject("SKIN");
            MinecraftProfileTexture texture = new MinecraftProfileTexture(skin.get("url").getAsString());
            int height = 64;
            if (skin.has("metadata") && skin.getAsJsonObject("metadata").has("height")) {
                height = skin.getAsJsonObject("metadata").get("height").getAsInt();
            }
            ResourceLocation location = new ResourceLocation("skins/" + texture.getHash());
            textures.register(location, 64, height);
            callback.func_152121_a(MinecraftProfileTexture.Type.SKIN, location);
        }
    }

    public interface SkinAvailableCallback {
        /** skinAvailable */
        void func_152121_a(MinecraftProfileTexture.Type type, ResourceLocation location);
    }
}
