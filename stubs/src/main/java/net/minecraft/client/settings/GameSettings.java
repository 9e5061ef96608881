// Stand-in for Minecraft's GameSettings (the game): the registered key bindings and key names.
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;

import java.util.ArrayList;
import java.util.List;

public class GameSettings {
    public static final List<KeyBinding> KEYS = new ArrayList<KeyBinding>();

    /** getKeyDisplayString */
    public static String func_74298_c(int code) {
        // Untranslated here, unlike the game's mouse-button name.
        return code < 0 ? "BUTTON" + (code + 101) : Keyboard.getKeyName(code);
    }
}
