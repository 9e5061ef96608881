// Stand-in for Minecraft's Entity (the game).
package net.minecraft.entity;

public class Entity {}
