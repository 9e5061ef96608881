// Stand-in for Minecraft's Slot (the game): one slot of a container and its stack.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    public final int field_75222_d;
    public final int field_75223_e;
    public final int field_75221_f;
    private ItemStack stack;

    /**
     * Holds its stack directly; the game's slot reads it from an inventory.
     */
    public Slot(int index, int x, int y, ItemStack stack) {
        this.field_75222_d = index;
        this.field_75223_e = x;
        this.field_75221_f = y;
        this.stack = stack;
    }

    /** getHasStack */
    public boolean func_75216_d() { return stack != null; }

    /** getStack */
    public ItemStack func_75211_c() { return stack; }
}
