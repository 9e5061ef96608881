// Stand-in for Minecraft's Item (the game): an item kind, whether it has subtypes and how much damage
// it takes, and the item registry.
package net.minecraft.item;

import net.minecraft.util.RegistryNamespaced;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    final boolean subtypes;
    final int maxDamage;

    public Item(boolean subtypes, int maxDamage) {
        this.subtypes = subtypes;
        this.maxDamage = maxDamage;
    }
}
