// Stand-in for Minecraft's NetHandlerPlayClient (the game): the connection and its tab list.
package net.minecraft.client.network;

import java.util.ArrayList;
import java.util.List;

public class NetHandlerPlayClient {
    /** The tab list: GuiPlayerInfo entries. */
    public List<Object> field_147303_b = new ArrayList<Object>();
}
