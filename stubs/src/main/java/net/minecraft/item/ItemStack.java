// Stand-in for Minecraft's ItemStack (the game): an item, a count and its damage (metadata).
package net.minecraft.item;

public class ItemStack {
    private final Item item;
    public int field_77994_a;
    private final int damage;

    public ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.field_77994_a = count;
        this.damage = damage;
    }

    /** getItem */
    public Item func_77973_b() { return item; }

    /** getItemDamage */
    public int func_77960_j() { return damage; }

    /** getHasSubtypes */
    public boolean func_77981_g() { return item.subtypes; }

    /** isItemStackDamageable */
    public boolean func_77984_f() { return item.maxDamage > 0; }
}
