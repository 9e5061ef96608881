/*
 * An immutable description of where an emoji's pixels come from and how they split into cells.
 * Three factories build it from a vertical frame strip, a resource atlas, or a server texture
 * named by SHA-1. The key encodes the source and the display box, e.g. "res:mypack:e.png#16x16".
 * It also serves as toString.
 */
package su.fm.finemoji.client.data;

import net.minecraft.util.ResourceLocation;

public final class TextureSource {

    public final String key;
    public final ResourceLocation resource;
    public final String sha1;
    public final int columns;
    public final int cellWidth;
    public final int cellHeight;
    public final int cells;
    public final int boxWidth;
    public final int boxHeight;

    private TextureSource(String key,
                          ResourceLocation resource,
                          String sha1,
                          int columns,
                          int cellWidth,
                          int cellHeight,
                          int cells,
                          int boxWidth,
                          int boxHeight) {
        this.key = key;
        this.resource = resource;
        this.sha1 = sha1;
        // columns and cells are clamped to at least 1, so a strip built with 0 frames still
        // reports one cell.
        this.columns = Math.max(1, columns);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cells = Math.max(1, cells);
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
    }

    public static TextureSource strip(ResourceLocation resource, int frameHeight, int frames, int boxWidth, int boxHeight) {
        // A strip is a single column with cellWidth 0 and no sha1, so fromServer returns false.
        return new TextureSource("res:" + resource + "#" + boxWidth + "x" + boxHeight, resource, null, 1, 0, frameHeight, frames, boxWidth, boxHeight);
    }

    public static TextureSource atlas(ResourceLocation resource, int columns, int cellWidth, int cellHeight, int cells, int boxWidth, int boxHeight) {
        return new TextureSource("res:" + resource + "#" + boxWidth + "x" + boxHeight, resource, null, columns, cellWidth, cellHeight, cells, boxWidth, boxHeight);
    }

    public static TextureSource server(String sha1, int columns, int cellWidth, int cellHeight, int cells, int boxWidth, int boxHeight) {
        // The resource stays null; the sha1 is both part of the key and the flag that fromServer
        // reads.
        return new TextureSource("sha1:" + sha1 + "#" + boxWidth + "x" + boxHeight, null, sha1, columns, cellWidth, cellHeight, cells, boxWidth, boxHeight);
    }

    public TextureSource withBox(int width, int height) {
        // Everything before the last '#' is kept, e.g. "res:mypack:e.png#16x16" with (8, 8)
        // becomes "res:mypack:e.png#8x8".
        final String base = key.substring(0, key.lastIndexOf('#'));
        return new TextureSource(base + "#" + width + "x" + height, resource, sha1, columns, cellWidth, cellHeight, cells, width, height);
    }

    public boolean fromServer() {
        return sha1 != null;
    }


    @Override
    public String toString() {
        return key;
    }
}
