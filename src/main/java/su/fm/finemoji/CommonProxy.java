/*
 * No-op initialization hook; Finemoji forwards FML's init event here on the server side.
 */
package su.fm.finemoji;

import cpw.mods.fml.common.event.FMLInitializationEvent;

/**
 * Setup shared by both sides; the client adds its own in ClientProxy.
 */
public class CommonProxy {

    public void init(FMLInitializationEvent event) {
    }
}
