// Stand-in for Minecraft's ChatComponentText (the game): a text with a style.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;
    private ChatStyle style = new ChatStyle();

    public ChatComponentText(String text) { this.text = text; }

    public IChatComponent func_150255_a(ChatStyle style) {
        this.style = style;
        return this;
    }

    @Override
    public String func_150254_d() {
        // Only the colour of the style is written; the game's also writes bold, italic and the
        // like.
        return (style.color == null ? "" : style.color.toString()) + text + EnumChatFormatting.RESET;
    }
}
