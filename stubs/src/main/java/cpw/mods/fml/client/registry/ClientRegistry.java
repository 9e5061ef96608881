// Stand-in for FML's ClientRegistry (the Forge host): registered key bindings join the game settings.
package cpw.mods.fml.client.registry;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    public static void registerKeyBinding(KeyBinding key) { GameSettings.KEYS.add(key); }
}
