// Stand-in for Minecraft's GuiContainer (the game): a screen of slots, the hovered one in theSlot.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Slot;

import java.util.ArrayList;
import java.util.List;

public class GuiContainer extends GuiScreen {
    public final List<Slot> slots = new ArrayList<Slot>();
    protected Slot field_147006_u;
}
