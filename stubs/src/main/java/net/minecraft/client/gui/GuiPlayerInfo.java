// Stand-in for Minecraft's GuiPlayerInfo (the game): one tab-list entry.
package net.minecraft.client.gui;

public class GuiPlayerInfo {
    public final String field_78831_a;

    public GuiPlayerInfo(String name) { this.field_78831_a = name; }
}
