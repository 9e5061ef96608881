// Stand-in for FML's Loader (the Forge host): answers for the mod ids the launcher loaded.
package cpw.mods.fml.common;

import java.util.HashSet;
import java.util.Set;

public class Loader {
    private static final Set<String> mods = new HashSet<String>();

    /** Host side: records a loaded mod id. */
    public static void loaded(String modId) { mods.add(modId); }

    public static boolean isModLoaded(String modId) { return mods.contains(modId); }

    /** Host side: the loaded mod ids. */
    public static Set<String> modIds() { return mods; }
}
