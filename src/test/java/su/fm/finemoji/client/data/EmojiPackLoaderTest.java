/*
 * Checks EmojiPackLoader field by field. The helpers turn apostrophe-quoted JSON into a stream
 * under pack id p and namespace ns. fields reads every field, packErrors lists inputs that reject
 * the whole pack, and partsDroppedAlone shows which bad parts are dropped while the rest loads.
 * The later tests feed the same format through the EmojiRegistry singleton, the image loader and
 * the built-in pack initializer, showing how loaded fields become definitions.
 */
package su.fm.finemoji.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import net.minecraft.client.resources.SimpleReloadableResourceManager;

import org.junit.Test;

import su.fm.finemoji.client.animation.Animation;
import su.fm.finemoji.client.pack.EmojiPackInitializer;
import su.fm.finemoji.client.registry.EmojiDefinition;
import su.fm.finemoji.client.registry.EmojiRegistry;
import su.fm.finemoji.client.render.EmojiImages;

/** Pack JSON into EmojiPack, each field and each way it fails; then how the registry and the built-in loading use it. */
public class EmojiPackLoaderTest {

    private static EmojiPack load(String json) {
        // Apostrophes become double quotes before parsing, so test JSON cannot hold a literal
        // apostrophe; the fixed namespace ns is why a bare icon name resolves to ns.
        return EmojiPackLoader.loadPack("p", "ns", new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
    }

    /** A pack named N with these categories. */
    private static EmojiPack categories(String categories) {
        return load("{'name':'N','categories':{" + categories + "}}");
    }

    /** The emoji e of a one-emoji pack, or null when the pack or the emoji was dropped. */
    private static EmojiCategory.EmojiCategoryEntry emoji(String fields) {
        EmojiPack pack = categories("'c':{'emojis':{'e':{" + fields + "}}}");
        // A null pack means the whole JSON was rejected, so the category lookup is skipped and
        // null reaches the caller.
        return pack == null ? null : pack.getCategory("c").getEmoji("e");
    }

    @Test
    public void fields() {
        // Category c sets every optional field while d sets almost none, so the assertions below
        // pair each explicit value with its fallback.
        EmojiPack pack = load("{'id':'own','name':'Own','delimiter':';','categories':{"
            + "'c':{'name':'Faces','icon':'grin','hidden':true,'order':2,'delimiter':{'start':'[','end':']'},"
            + "'defaults':{'width':10,'height':11,'advance':12,'offset_x':1,'offset_y':-2},"
            + "'atlas':{'texture':'a.png','columns':2,'cell_width':16,'cell_height':18,'count':3},'emojis':{}},"
            + "'d':{'icon':'mod:icons/d.png','emojis':{}}}}");
        assertEquals("own", pack.getId());
        assertEquals("Own", pack.getName());
        assertEquals(new EmojiDelimiter(";"), pack.getDefaultDelimiter());
        EmojiCategory c = pack.getCategory("c");
        assertEquals("Faces", c.getName());
        // A bare icon name is placed in the loader's namespace, while the icon with a colon in d
        // is kept as written.
        assertEquals("ns:grin", c.getIcon().toString());
        assertEquals("grin", c.getIconName());
        // hidden true reads back as not visible.
        assertFalse(c.isVisible());
        assertEquals(2, c.getOrder());
        // The category's start/end object overrides the pack's ';' delimiter.
        assertEquals(new EmojiDelimiter("[", "]"), c.getDelimiter(pack));
        assertEquals("Defaults{w=10 h=11 adv=12 ox=1 oy=-2}", c.getDefaults().toString());
        EmojiCategory.Atlas atlas = c.getAtlas();
        assertEquals(Arrays.asList("a.png", 2, 16, 18, 3), Arrays.<Object>asList(atlas.texture, atlas.columns, atlas.cellWidth, atlas.cellHeight, atlas.count));
        EmojiCategory d = pack.getCategory("d");
        // With no name the category key d is used.
        assertEquals("d", d.getName());
        assertEquals("mod:icons/d.png", d.getIcon().toString());
        assertTrue(d.isVisible());
        // With no order the value is Integer.MAX_VALUE, larger than any explicit order such as 2.
        assertEquals(Integer.MAX_VALUE, d.getOrder());
        // With no delimiter of its own, d inherits the pack's ';'.
        assertEquals(new EmojiDelimiter(";"), d.getDelimiter(pack));

        EmojiCategory.EmojiCategoryEntry e = emoji("'texture':'e.png','aliases':['a',1,['x'],'a'],'cell':4,'permission':'p.e','hidden':true,"
            + "'width':5,'height':6,'advance':7,'offset_x':-1,'offset_y':3,'delimiter':'%',"
            + "'animation':{'frame_height':6,'frame_count':3,'fps':10}");
        assertEquals("e.png", e.getTextureRelativePath());
        // Aliases keep their order and duplicates: the number 1 becomes the string 1, the nested
        // array is dropped and the second a stays.
        assertEquals(Arrays.asList("a", "1", "a"), e.getAliases());
        // getDelimiter takes a null category and pack here because the emoji's own '%' answers
        // before either is consulted.
        assertEquals(Arrays.asList(4, "p.e", false, 5, 6, 7, -1, 3, new EmojiDelimiter("%")), Arrays.<Object>asList(
            e.getCell(), e.getPermission(), e.isVisible(), e.getWidth(), e.getHeight(), e.getAdvance(), e.getOffsetX(), e.getOffsetY(), e.getDelimiter(null, null)));
        Animation a = e.getAnimation();
        // loop is true when absent, and fps reads back as the float 10F.
        assertEquals(Arrays.asList(6, 3, 10F, true), Arrays.<Object>asList(a.getFrameHeight(), a.getFrameCount(), a.getFps(), a.isLoop()));
        assertFalse(emoji("'texture':'e.png','animation':{'frame_height':6,'frame_count':3,'fps':10,'loop':false}").getAnimation().isLoop());

        // A texture given as an object names a sheet by sha1 plus its grid, in place of a relative
        // path.
        EmojiCategory.ServerTexture server = emoji("'texture':{'sha1':'ab','columns':2,'frame_width':8,'frame_height':9,'frames':4}").getServerTexture();
        assertEquals(Arrays.asList("ab", 2, 8, 9, 4), Arrays.<Object>asList(server.sha1, server.columns, server.frameWidth, server.frameHeight, server.frames));
        EmojiCategory.EmojiCategoryEntry cell = emoji("'cell':1");
        // An emoji with only a cell has an empty texture path and no animation, and stays visible.
        assertEquals(Arrays.asList("", 1, null, true), Arrays.<Object>asList(cell.getTextureRelativePath(), cell.getCell(), cell.getAnimation(), cell.isVisible()));
    }

    @Test
    public void packErrors() {
        // A null id gives null, and so does an empty id.
        assertNull(EmojiPackLoader.loadPack(null, "ns", new ByteArrayInputStream(new byte[0])));
        assertNull(EmojiPackLoader.loadPack("", "ns", new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8))));
        // In order: truncated JSON, a top-level array, no name, a non-string name, no categories,
        // categories as an array, a lone category that is a number, and an empty categories
        // object; a lone bad category rejects the pack, unlike partsDroppedAlone, where other
        // categories survive.
        for (String json : new String[] {"{'name':", "[]", "{'categories':{'c':{}}}", "{'name':{},'categories':{'c':{}}}", "{'name':'N'}",
                "{'name':'N','categories':[]}", "{'name':'N','categories':{'c':1}}", "{'name':'N','categories':{}}"}) {
            assertNull(json, load(json));
        }
        // One field missing from an atlas or a server texture drops the whole pack.
        assertNull(categories("'c':{'atlas':{'texture':'a.png','columns':2,'cell_width':16,'cell_height':16},'emojis':{}},'d':{}"));
        // Without frames the server texture rejects the pack, so emoji returns null.
        assertNull(emoji("'texture':{'sha1':'ab','columns':2,'frame_width':8,'frame_height':8}"));
        // The JsonObject overload rejects an empty atlas the same way.
        assertNull(EmojiPackLoader.loadPack("p", "ns", new JsonParser().parse("{'name':'N','categories':{'c':{'atlas':{}}}}").getAsJsonObject()));
    }

    @Test
    public void partsDroppedAlone() {
        // Dropped here: the array category bad, the emoji none with only aliases, the number num,
        // and obj whose texture is an array; e and the empty category survive.
        EmojiPack pack = categories("'bad':[],'c':{'emojis':{'e':{'texture':'e.png'},'none':{'aliases':['x']},'num':3,'obj':{'texture':[]}}},'empty':{}");
        // Category order follows the JSON keys, with bad removed and the empty category kept.
        assertEquals(Arrays.asList("c", "empty"), Arrays.asList(pack.getCategories().keySet().toArray()));
        assertEquals(Collections.singleton("e"), pack.getCategory("c").getEmojis().keySet());
        assertEquals(0, pack.getCategory("empty").getEmojiCount());
        // A bad delimiter leaves the level above in force; a bad animation leaves the emoji still.
        for (String delimiter : new String[] {"''", "{'start':':'}", "{'start':[],'end':':'}", "{'start':'','end':':'}", "7", "null", "[]"}) {
            // The emoji has no valid delimiter and no category or pack is passed, so the result
            // falls through to EmojiDelimiter.DEFAULT.
            assertEquals(delimiter, EmojiDelimiter.DEFAULT, emoji("'texture':'e.png','delimiter':" + delimiter).getDelimiter(null, null));
        }
        assertEquals(EmojiDelimiter.DEFAULT, load("{'name':'N','delimiter':'','categories':{'c':{}}}").getDefaultDelimiter());
        // Numbers are accepted and become strings, unlike the array start rejected above.
        assertEquals(new EmojiDelimiter("1", "2"), emoji("'texture':'e.png','delimiter':{'start':1,'end':2}").getDelimiter(null, null));
        // Each case misses a field, has a zero or negative value, or holds a non-number; the
        // animation is dropped but the emoji still loads.
        for (String animation : new String[] {"{'frame_count':3,'fps':10}", "{'frame_height':6,'fps':10}", "{'frame_height':6,'frame_count':3}",
                "{'frame_height':0,'frame_count':3,'fps':10}", "{'frame_height':6,'frame_count':-1,'fps':10}",
                "{'frame_height':6,'frame_count':3,'fps':0}", "{'frame_height':6,'frame_count':3,'fps':'fast'}", "{'frame_height':[],'frame_count':3,'fps':1}"}) {
            EmojiCategory.EmojiCategoryEntry e = emoji("'texture':'e.png','animation':" + animation);
            assertNull(animation, e.getAnimation());
        }
    }

    @Test
    public void registryUsesFields() {
        // Loads a server pack through the shared singleton; the faces defaults supply width 10 and
        // offset_y -1 to every faces emoji that leaves them out.
        EmojiRegistry registry = EmojiRegistry.getInstance();
        registry.setServer(new JsonParser().parse("{'packs':[{'id':'s','name':'S','categories':{"
            + "'faces':{'defaults':{'width':10,'offset_y':-1},'emojis':{'a':{'texture':'a.png','height':12},'b':{'texture':'textures/b.png'},"
            + "'c':{'texture':'mod:c.png'},'d':{'texture':''},'w':{'texture':'w.png','animation':{'frame_height':6,'frame_count':3,'fps':10}},"
            + "'t':{'texture':{'sha1':'ab','columns':2,'frame_width':8,'frame_height':9,'frames':4}}}},"
            + "'grid':{'atlas':{'texture':'g.png','columns':2,'cell_width':16,'cell_height':16,'count':4},'emojis':{'a':{'cell':3}}}}}]}").getAsJsonObject());
        EmojiDefinition a = registry.getEmoji("a");
        // For a, width 10 and offset_y -1 come from the defaults, height 12 is its own, offset_x
        // falls to 0, and the bare a.png resolves under textures/emoji/faces in the finemoji
        // namespace.
        assertEquals(Arrays.asList("finemoji:textures/emoji/faces/a.png", 10, 12, 9, 0, -1), Arrays.<Object>asList(
            a.getTextureLocation().toString(), a.getWidth(), a.getHeight(), a.getAdvance(), a.getOffsetX(), a.getOffsetY()));
        // The source key is res:, the texture location and the size, here 10x12.
        assertEquals("res:finemoji:textures/emoji/faces/a.png#10x12", a.getSource().key);
        // A path with a folder is resolved from the namespace root, not the category folder.
        assertEquals("finemoji:textures/b.png", registry.getEmoji("b").getTextureLocation().toString());
        // A namespaced path is kept as is.
        assertEquals("mod:c.png", registry.getEmoji("c").getTextureLocation().toString());
        // An empty texture gives the missing-texture image.
        assertEquals("finemoji:textures/emoji/missing.png", registry.getEmoji("d").getTextureLocation().toString());
        EmojiDefinition w = registry.getEmoji("w");
        // frame_height 6 becomes the source cell height and frame_count 3 the frame count.
        assertEquals(Arrays.asList(6, 3), Arrays.asList(w.getSource().cellHeight, w.getFrames()));
        // The server texture's key starts with sha1:ab, and its frames field gives 4 frames.
        assertEquals(Arrays.asList("sha1:ab#10x8", 4), Arrays.<Object>asList(registry.getEmoji("t").getSource().key, registry.getEmoji("t").getFrames()));
        EmojiDefinition cell = registry.getEmoji("a2");
        // The grid emoji keeps cell 3 and takes the atlas cell_width 16.
        assertEquals(Arrays.<Object>asList("res:finemoji:textures/emoji/grid/g.png#8x8", 16, 3), Arrays.<Object>asList(cell.getSource().key, cell.getSource().cellWidth, cell.getCell()));
        // A clashing name is typed by its numbered name; the first emoji keeps the plain one.
        assertEquals(a, registry.find(EmojiDelimiter.DEFAULT, "a"));
        assertEquals(cell, registry.find(EmojiDelimiter.DEFAULT, "a2"));
    }

    /** A strip of four 32x16 frames with no cell height: the square cell is capped at the image's height. */
    @Test
    public void wideFramesWithoutACellHeightLoad() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty ARGB image encoded in memory is enough, since only its 128x16 size matters.
        ImageIO.write(new BufferedImage(128, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        EmojiImages.Sheet sheet = EmojiImages.load(new ByteArrayInputStream(png.toByteArray()), 4, 0, 0, 4, 64, 64, 4096);
        assertEquals(Arrays.asList(32, 16, 4), Arrays.asList(sheet.frameWidth, sheet.frameHeight, sheet.frames));
    }

    @Test
    public void builtinPacks() {
        // The first built-in pack holds 13 emojis; the GUI tests rely on names from it such as
        // grin, heart and fire.
        assertEquals(13, EmojiPackInitializer.loadBuiltinPacks(new SimpleReloadableResourceManager()).get(0).getEmojiCount());
        // A resource manager that cannot find the file, and one that serves truncated JSON, both
        // give an empty list rather than an exception.
        assertTrue(EmojiPackInitializer.loadBuiltinPacks(location -> { throw new FileNotFoundException(); }).isEmpty());
        assertTrue(EmojiPackInitializer.loadBuiltinPacks(location -> () -> new ByteArrayInputStream("{".getBytes(StandardCharsets.UTF_8))).isEmpty());
    }
}
