/*
 * Registers the mod with FML and hands the initialization event to the proxy FML injected for the
 * running side, so side-specific setup lives in the proxy classes.
 */
package su.fm.finemoji;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod: its id, its log and the proxy of the side it runs on.
 */
@Mod(modid = "finemoji", name = "Finemoji", version = Tags.VERSION)
public class Finemoji {

    public static final Logger LOG = LogManager.getLogger("finemoji");

    /**
     * FML assigns this before init runs, instantiating the client class or this common one
     * according to the side.
     */
    @SidedProxy(clientSide = "su.fm.finemoji.ClientProxy", serverSide = "su.fm.finemoji.CommonProxy")
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init(event);
    }
}
