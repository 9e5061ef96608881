// Stand-in for Forge's ItemTooltipEvent (the Forge host): posted while an item's tooltip is drawn.
package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class ItemTooltipEvent extends Event {
    public final ItemStack itemStack;
    public final List<String> toolTip = new ArrayList<String>();

    /**
     * No player or advanced-tooltip flag, unlike Forge's.
     */
    public ItemTooltipEvent(ItemStack itemStack) { this.itemStack = itemStack; }
}
