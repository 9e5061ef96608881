// Stand-in for Minecraft's GuiContainer (the game): a screen of slots in a 176x166 frame in the middle;
// drawing it draws each slot's item with RenderItem, takes the slot under the mouse as theSlot and,
// as the game's tooltip does, posts ItemTooltipEvent for that slot's stack.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.inventory.Slot;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty method here; the game's setupOverlayRendering sets up the projection for drawing the 2D
 * overlay.
 */
public class GuiContainer extends GuiScreen {
    private static final RenderItem itemRender = new RenderItem();

    public final List<Slot> slots = new ArrayList<Slot>();
    protected Slot field_147006_u;

    /** drawScreen */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        field_147006_u = null;
        for (Slot slot : slots) {
            int x = left() + slot.field_75223_e;
            int y = top() + slot.field_75221_f;
            itemRender.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), slot.func_75211_c(), x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) field_147006_u = slot;
        }
        if (field_147006_u != null && field_147006_u.func_75216_d()) {
            MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(field_147006_u.func_75211_c()));
        }
    }

    /** Host side: the GUI point in the middle of slot N. */
    public int[] slotCentre(int index) {
        Slot slot = slots.get(index);
        return new int[] {left() + slot.field_75223_e + 8, top() + slot.field_75221_f + 8};
    }

    /**
     * A fixed 176x166 frame; the game's GuiContainer takes its size from the xSize and ySize
     * fields each screen sets, and works out guiLeft and guiTop in initGui.
     */
    private int left() { return (field_146294_l - 176) / 2; }

    private int top() { return (field_146295_m - 166) / 2; }
}
