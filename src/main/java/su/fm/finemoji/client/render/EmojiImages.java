package su.fm.finemoji.client.render;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Turns an emoji source image into pixel data for a GL texture: the animation frames are packed
 * into one atlas sheet, scaled down to the size emoji are drawn at when needed, and every frame
 * is surrounded by a 1px border holding an edge copy of its own pixels, so linear filtering
 * stays within a frame instead of pulling in a neighbour. Pure pixel work - no GL - so it
 * runs off the render thread.
 */
public final class EmojiImages {
    private EmojiImages() {}

    /** The packed sheet: {@link #frames} frames of ({@link #frameWidth}+2 x {@link #frameHeight}+2), each surrounded by a 1px border holding an edge copy of its own pixels, in a {@link #columns}-wide grid. */
    public static final class Sheet {
        public final int[] pixels;
        public final int width, height;
        public final int columns;
        public final int frameWidth, frameHeight;
        public final int frames;
        public final boolean scaled;

        Sheet(int[] pixels, int width, int height, int columns,
              int frameWidth, int frameHeight, int frames, boolean scaled) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.columns = columns;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.frames = frames;
            this.scaled = scaled;
        }

        /** Bytes this sheet occupies as a texture. */
        public long bytes() {
            return (long) width * height * 4L;
        }
    }

    /**
     * Loads a picture stream into an atlas sheet. {@code columns}/{@code cellWidth}/
     * {@code cellHeight} are the grid the image's frames are laid out in; missing or
     * out-of-range values fall back to sizes derived from the image.
     * {@code maxWidth}/{@code maxHeight}/{@code maxSize} are the size limits
     * (see {@link #layout}).
     */
    public static Sheet load(InputStream in, int columns, int cellWidth, int cellHeight, int cells,
                              int maxWidth, int maxHeight, int maxSize) throws IOException {
        // ImageIO.read returns null when no installed reader recognises the stream, so that case
        // becomes an IOException like any other load failure.
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("not an image");
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // At least one column, so the width fallback below never divides by zero.
        columns = Math.max(1, columns);
        // A width that is unset or too wide for the grid becomes an even split. For example, 96px
        // wide with 3 columns gives 32px cells.
        if (cellWidth <= 0 || cellWidth * columns > imageWidth) {
            cellWidth = imageWidth / columns;
        }
        if (cellHeight <= 0 || cellHeight > imageHeight) {
            /* A single column is a strip whose frames are as tall as it is; otherwise cells are square, at most as tall as the image. */
            cellHeight = columns == 1 ? imageHeight : Math.min(cellWidth, imageHeight);
        }

        // At least one row is counted even when a cell is taller than the image.
        int maxCells = Math.max(1, imageHeight / cellHeight) * columns;
        // Zero or negative means one frame, and the count never exceeds the grid. For example, a
        // 64x64 image with 2 columns and 32px square cells holds at most 4.
        cells = Math.max(1, Math.min(cells > 0 ? cells : 1, maxCells));

        /* Only read the rows the used frames occupy. */
        int usedRows = (cells + columns - 1) / columns;
        // Packed ARGB, row stride imageWidth. Only the first usedRows * cellHeight rows are read.
        int[] pixels = image.getRGB(0, 0, imageWidth, usedRows * cellHeight, null, 0, imageWidth);
        return layout(pixels, imageWidth, columns, cellWidth, cellHeight, cells,
                maxWidth, maxHeight, maxSize);
    }

    /**
     * Packs frames into one sheet. Frames are first capped at {@code maxWidth} x
     * {@code maxHeight}; if the sheet still exceeds {@code maxSize} on a side, the frames
     * are shrunk by 3/4 per step until it fits (or they reach 1x1).
     */
    static Sheet layout(int[] rgb, int rgbStride, int sourceColumns, int cellWidth, int cellHeight,
                        int cells, int maxWidth, int maxHeight, int maxSize) {
        int frameWidth = Math.max(1, Math.min(cellWidth, maxWidth));
        int frameHeight = Math.max(1, Math.min(cellHeight, maxHeight));
        for (;;) {
            /* Each frame gets a full border, so a tile is the frame plus two pixels per side. */
            int tileWidth = frameWidth + 2, tileHeight = frameHeight + 2;
            /* Keep the sheet roughly square. */
            int columns = (int) Math.max(1L, Math.min(cells,
                    Math.round(Math.sqrt((double) cells * tileHeight / tileWidth))));
            int rows = (cells + columns - 1) / columns;
            // The 1x1 escape guarantees the loop ends even when maxSize cannot be met.
            if ((columns * tileWidth <= maxSize && rows * tileHeight <= maxSize)
                    || (frameWidth == 1 && frameHeight == 1)) {
                int sheetWidth = columns * tileWidth, sheetHeight = rows * tileHeight;
                int[] sheet = new int[sheetWidth * sheetHeight];
                int[] frame = new int[frameWidth * frameHeight];
                boolean scaled = frameWidth != cellWidth || frameHeight != cellHeight;
                for (int cell = 0; cell < cells; cell++) {
                    // Source position uses the image's grid (sourceColumns). The destination below
                    // uses the packed grid (columns).
                    int left = (cell % sourceColumns) * cellWidth;
                    int top = (cell / sourceColumns) * cellHeight;
                    if (scaled) {
                        shrink(rgb, rgbStride, left, top, cellWidth, cellHeight,
                                frame, frameWidth, frameHeight);
                    } else {
                        for (int row = 0; row < frameHeight; row++) {
                            // Unscaled means the frame is exactly the cell, so whole rows copy
                            // straight across.
                            System.arraycopy(rgb, (top + row) * rgbStride + left,
                                    frame, row * frameWidth, frameWidth);
                        }
                    }
                    place(frame, frameWidth, frameHeight, sheet, sheetWidth,
                            (cell % columns) * tileWidth, (cell / columns) * tileHeight);
                }
                return new Sheet(sheet, sheetWidth, sheetHeight, columns,
                        frameWidth, frameHeight, cells, scaled);
            }
            // Integer steps: 64, 48, 36, 27 and so on. The max keeps both sides at or above 1 (1 *
            // 3 / 4 would be 0).
            frameWidth = Math.max(1, frameWidth * 3 / 4);
            frameHeight = Math.max(1, frameHeight * 3 / 4);
        }
    }

    /**
     * Area (box) filtering - each destination pixel is the average of exactly the source
     * pixels it covers. The colour arithmetic is weighted by alpha so transparent pixels
     * do not darken the edges.
     */
    static void shrink(int[] src, int stride, int left, int top, int w, int h,
                               int[] dst, int dw, int dh) {
        // Source pixels per destination pixel. For example, 128 to 48 gives 2.67.
        double sx = (double) w / dw, sy = (double) h / dh;
        for (int y = 0; y < dh; y++) {
            double y0 = y * sy, y1 = Math.min(h, (y + 1) * sy);
            for (int x = 0; x < dw; x++) {
                double x0 = x * sx, x1 = Math.min(w, (x + 1) * sx);
                double a = 0, r = 0, g = 0, b = 0, weight = 0;
                for (int iy = (int) y0; iy < y1; iy++) {
                    // Fraction of source row iy inside [y0, y1). Only the first and last rows can
                    // be partial.
                    double wy = Math.min(iy + 1, y1) - Math.max(iy, y0);
                    int row = (top + iy) * stride + left;
                    for (int ix = (int) x0; ix < x1; ix++) {
                        double cover = wy * (Math.min(ix + 1, x1) - Math.max(ix, x0));
                        int p = src[row + ix];
                        // Summing colour times alpha is premultiplying. Dividing by the alpha sum
                        // later undoes it, so fully transparent pixels add no colour.
                        double pa = (p >>> 24) * cover;
                        a += pa;
                        r += ((p >> 16) & 255) * pa;
                        g += ((p >> 8) & 255) * pa;
                        b += (p & 255) * pa;
                        weight += cover;
                    }
                }
                int pixel = 0;
                // An all-transparent area stays 0 and avoids dividing by a zero alpha sum.
                if (a > 0) {
                    // Alpha is averaged over the covered area. Colour is averaged over alpha.
                    pixel = ((int) Math.round(a / weight)) << 24
                            | clamp(r / a) << 16 | clamp(g / a) << 8 | clamp(b / a);
                }
                dst[y * dw + x] = pixel;
            }
        }
    }

    private static int clamp(double v) {
        return Math.max(0, Math.min(255, (int) Math.round(v)));
    }

    /** Copies a packed frame into its tile, rimmed by a clamped copy of its own edge pixels. */
    static void place(int[] frame, int w, int h, int[] sheet, int sheetWidth, int x, int y) {
        // Rows -1 and h are the top and bottom border. The clamp repeats the first and last frame
        // row there.
        for (int row = -1; row <= h; row++) {
            int from = Math.max(0, Math.min(h - 1, row)) * w;
            int to = (y + 1 + row) * sheetWidth + x;
            // Left border pixel, then the row itself, then the right border pixel.
            sheet[to] = frame[from];
            System.arraycopy(frame, from, sheet, to + 1, w);
            sheet[to + w + 1] = frame[from + w - 1];
        }
    }
}
