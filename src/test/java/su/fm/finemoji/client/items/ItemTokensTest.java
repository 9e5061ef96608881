/*
 * Registers test items under plain and namespaced names, then checks the tag that
 * ItemIconKey.token builds for stacks and the stacks that ItemTokens.definition resolves from ids.
 * A plain registry name shows up with the minecraft namespace in tokens and is found from a bare
 * id. ItemTokens keeps its answers, misses included, until clear is called, and the last test
 * depends on that.
 */
package su.fm.finemoji.client.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tag ItemIconKey makes of a stack, and the ids ItemTokens resolves. */
public class ItemTokensTest {

    /**
     * The first argument marks an item with subtypes: WOOL and BOW keep their meta in tokens,
     * while STONE and SWORD drop it.
     */
    private static final Item STONE = new Item(false, 0);
    private static final Item WOOL = new Item(true, 0);
    private static final Item SWORD = new Item(false, 250);
    private static final Item BOW = new Item(true, 384);
    private static final Item SPACED = new Item(false, 0);
    private static final Item LONG = new Item(false, 0);

    @BeforeClass
    public static void items() {
        Item.field_150901_e.register("stone", STONE);
        Item.field_150901_e.register("wool", WOOL);
        Item.field_150901_e.register("iron_sword", SWORD);
        Item.field_150901_e.register("mod:bow", BOW);
        // A space in the name is something the refusal test expects a tag not to hold.
        Item.field_150901_e.register("mod:bad name", SPACED);
        // "mod:" plus 90 letters makes a 94-character id, which the refusal test expects to be too
        // long for a tag.
        Item.field_150901_e.register("mod:" + new String(new char[90]).replace('\0', 'a'), LONG);
    }

    private static String token(Item item, int meta) {
        return ItemIconKey.token(new ItemStack(item, 1, meta));
    }

    @Test
    public void tokenKeepsTheMetaOnlyOfAVariant() {
        assertEquals("[$minecraft:stone]", token(STONE, 0));
        assertEquals("[$minecraft:wool:14]", token(WOOL, 14));
        // Damage is no variant, unless the item has subtypes; the wildcard and negatives are none.
        assertEquals("[$minecraft:iron_sword]", token(SWORD, 37));
        assertEquals("[$mod:bow:5]", token(BOW, 5));
        assertEquals("[$minecraft:wool]", token(WOOL, OreDictionary.WILDCARD_VALUE));
        assertEquals("[$minecraft:wool]", token(WOOL, -1));
    }

    @Test
    public void tokenIsRefusedForIdsATagCannotHold() {
        assertNull(token(SPACED, 0));
        assertNull(token(LONG, 0));
        // An item the registry has no name for.
        assertNull(token(new Item(false, 0), 0));
    }

    @Test
    public void idsSplitTheMetaAfterASecondColonAndAddTheDefaultNamespace() {
        // The three-part id splits at its second colon into namespace minecraft, name wool and
        // meta 14.
        ItemStack wool = ItemTokens.definition("minecraft:wool:14").getItem();
        assertSame(WOOL, wool.func_77973_b());
        assertEquals(14, wool.func_77960_j());
        assertSame(STONE, ItemTokens.definition("stone").getItem().func_77973_b());
        // One colon is a namespace, not a meta; more than 5 digits or none are no meta either.
        assertNull(ItemTokens.definition("wool:14"));
        // 123456 has six digits, one more than allowed, so the whole id is refused rather than
        // read as plain wool.
        assertNull(ItemTokens.definition("minecraft:wool:123456"));
        assertNull(ItemTokens.definition("minecraft:wool:"));
    }

    @Test
    public void unknownIdsStayUnknownUntilCleared() {
        assertNull(ItemTokens.definition("mod:late"));
        Item late = new Item(false, 0);
        Item.field_150901_e.register("mod:late", late);
        // Still null after registering, because the miss from the first lookup was kept.
        assertNull(ItemTokens.definition("mod:late"));
        // clear drops the kept answers, so the next lookup sees the new registration.
        ItemTokens.clear();
        assertSame(late, ItemTokens.definition("mod:late").getItem().func_77973_b());
    }
}
