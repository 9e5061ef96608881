// Stand-in for Minecraft's RenderItem (the game's renderer): records `item ID X Y` for the 16x16 icon.
package net.minecraft.client.renderer.entity;

import host.Screen;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

public class RenderItem {
    /** renderItemAndEffectIntoGUI */
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        if (stack == null) return;
        float[] at = GL11.transform(x, y);
        String id = Item.field_150901_e.func_148750_c(stack.func_77973_b()) + (stack.func_77960_j() != 0 ? ":" + stack.func_77960_j() : "");
        // Records a draw-list line instead of drawing; the font, the textures and any enchantment
        // glint go unused.
        Screen.add("item " + id + " " + Screen.num(at[0]) + " " + Screen.num(at[1]));
    }
}
