// Stand-in for Minecraft's I18n (the game): translations from assets/NS/lang/en_US.lang of the loaded
// mods, read on each resource reload; a missing key translates to itself.
package net.minecraft.client.resources;

import cpw.mods.fml.common.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class I18n {
    private static final Map<String, String> table = new HashMap<String, String>();

    /** format */
    public static String func_135052_a(String key, Object... args) {
        String value = table.get(key);
        if (value == null) return key;
        // String.format throws on a bad format here, where the game's I18n gives back an error
        // text instead.
        return args.length == 0 ? value : String.format(value, args);
    }

    static final class Language implements IResourceManagerReloadListener {
        @Override
        public void func_110549_a(IResourceManager manager) {
            table.clear();
            // Reads only en_US, from each mod id; the game also reads the current language.
            for (String domain : Loader.modIds()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        manager.func_110536_a(new ResourceLocation(domain, "lang/en_US.lang")).func_110527_b(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        int eq = line.indexOf('=');
                        if (eq > 0 && !line.startsWith("#")) table.put(line.substring(0, eq), line.substring(eq + 1));
                    }
                } catch (IOException e) {
                    // a mod without a lang file
                }
            }
        }
    }
}
