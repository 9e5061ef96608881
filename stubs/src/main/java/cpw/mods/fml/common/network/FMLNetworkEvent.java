// Stand-in for FML's FMLNetworkEvent (the Forge host): connecting to and leaving a server.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {}

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {}
}
