/*
 * Loads the built-in emoji packs from the finemoji resource domain, one JSON file per name in
 * BUILTIN, each parsed by EmojiPackLoader. A pack that is missing, fails to parse or throws is
 * logged and left out. The returned list can therefore be shorter than BUILTIN, or empty.
 */
package su.fm.finemoji.client.pack;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

import su.fm.finemoji.Finemoji;
import su.fm.finemoji.client.data.EmojiPack;
import su.fm.finemoji.client.data.EmojiPackLoader;

public class EmojiPackInitializer {
    private static final String TAG = "[EmojiPackInitializer]";
    private static final String PACKS_DIRECTORY = "packs";
    private static final String PACK_EXTENSION = ".json";
    /**
     * The order of these names sets the order of the returned list.
     */
    private static final String[] BUILTIN = {"twemoji"};

    public static List<EmojiPack> loadBuiltinPacks(IResourceManager resourceManager) {
        List<EmojiPack> packs = new ArrayList<>();

        for (String packName : BUILTIN) {
            EmojiPack pack = loadPackFromResource(resourceManager, packName);
            if (pack != null) {
                packs.add(pack);
            }
        }

        return packs;
    }

    private static EmojiPack loadPackFromResource(IResourceManager resourceManager, String packName) {
        // For example, "twemoji" becomes finemoji:packs/twemoji.json.
        ResourceLocation packLocation = new ResourceLocation("finemoji", PACKS_DIRECTORY + "/" + packName + PACK_EXTENSION);

        // Try-with-resources closes the stream whether parsing returns or throws.
        try (InputStream stream = resourceManager.func_110536_a(packLocation).func_110527_b()) {
            EmojiPack pack = EmojiPackLoader.loadPack(packName, "finemoji", stream);
            if (pack == null) {
                Finemoji.LOG.warn(TAG + " Failed to parse pack: " + packName);
            }
            return pack;
        } catch (FileNotFoundException e) {
            Finemoji.LOG.warn(TAG + " Pack not found: " + packName);
        } catch (Exception e) {
            Finemoji.LOG.warn(TAG + " Error loading pack " + packName, e);
        }

        return null;
    }
}
