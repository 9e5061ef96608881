// Stand-in for Minecraft's World (the game).
package net.minecraft.world;

public class World {}
