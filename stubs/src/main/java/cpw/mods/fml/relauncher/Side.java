// Stand-in for FML's Side (the Forge host).
package cpw.mods.fml.relauncher;

/**
 * Lacks the isClient and isServer methods of FML's Side.
 */
public enum Side { CLIENT, SERVER }
