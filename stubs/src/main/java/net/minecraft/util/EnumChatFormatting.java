// Stand-in for Minecraft's EnumChatFormatting (the game): the colours the mod uses, with their codes.
package net.minecraft.util;

public enum EnumChatFormatting {
    /**
     * Only two of the game's values.
     */
    GRAY('7'), RESET('r');

    private final char code;

    EnumChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
