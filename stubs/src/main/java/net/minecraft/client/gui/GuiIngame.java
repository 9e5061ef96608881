// Stand-in for Minecraft's GuiIngame (the game): the in-game overlay, here its chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiIngame extends Gui {
    private final GuiNewChat chat;
    private int updateCounter;

    public GuiIngame(Minecraft mc) { this.chat = new GuiNewChat(mc); }

    /** getChatGUI */
    public GuiNewChat func_146158_b() { return chat; }

    /** renderGameOverlay */
    public void func_73830_a(float partialTicks, boolean hasScreen, int mouseX, int mouseY) { chat.func_146230_a(updateCounter); }

    /** updateTick */
    public void func_73831_a() { updateCounter++; }
}
