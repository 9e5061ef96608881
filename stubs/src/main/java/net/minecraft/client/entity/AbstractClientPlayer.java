// Stand-in for Minecraft's AbstractClientPlayer (the game): holds the Steve skin location.
package net.minecraft.client.entity;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public class AbstractClientPlayer extends Entity {
    public static final ResourceLocation field_110314_b = new ResourceLocation("textures/entity/steve.png");
}
