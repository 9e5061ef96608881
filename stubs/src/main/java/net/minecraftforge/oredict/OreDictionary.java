// Stand-in for Forge's OreDictionary (the Forge host): the wildcard damage value.
package net.minecraftforge.oredict;

public class OreDictionary {
    public static final int WILDCARD_VALUE = 32767;
}
