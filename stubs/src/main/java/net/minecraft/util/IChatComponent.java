// Stand-in for Minecraft's IChatComponent (the game): a chat line's formatted text.
package net.minecraft.util;

public interface IChatComponent {
    String func_150254_d();
}
