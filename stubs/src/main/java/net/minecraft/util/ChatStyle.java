// Stand-in for Minecraft's ChatStyle (the game): a chat line's colour.
package net.minecraft.util;

public class ChatStyle {
    EnumChatFormatting color;

    public ChatStyle func_150238_a(EnumChatFormatting color) {
        this.color = color;
        return this;
    }
}
