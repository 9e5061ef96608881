// Stand-in for Minecraft's WorldClient (the game): the world the client joined.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {}
