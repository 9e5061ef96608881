// Stand-in for Minecraft's KeyBinding (the game): a named key code in a category.
package net.minecraft.client.settings;

public class KeyBinding {
    public final String description;
    public final String category;
    private final int code;

    /**
     * Not registered anywhere here, unlike the game's constructor.
     */
    public KeyBinding(String description, int code, String category) {
        this.description = description;
        this.code = code;
        this.category = category;
    }

    /** getKeyCode */
    public int func_151463_i() { return code; }
}
