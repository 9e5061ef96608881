// Stand-in for FML's FMLInitializationEvent (the Forge host).
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
