// Stand-in for Minecraft's EntityClientPlayerMP (the game): the local player.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;

public class EntityClientPlayerMP extends AbstractClientPlayer {
    public final String name;

    public EntityClientPlayerMP(String name) { this.name = name; }

    /** closeScreen */
    public void func_71053_j() { Minecraft.func_71410_x().func_147108_a(null); }
}
