package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Maps every colour through a lookup table: a square image of tiles, one tile per blue level,
 * red along x and green along y inside a tile (the common 512x512 table has 8x8 tiles of 64).
 * The intensity mixes the original colour (0) with the looked-up one (1).
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private final String source;
    private final boolean isText;
    private final float intensity;
    private Bitmap table;

    /**
     * @param path     path of the table image ("/assets/..." or a file)
     * @param intensity 0..1
     */
    public GPUImageLookupFilter(String path, float intensity) {
        this(path, intensity, false);
    }

    /**
     * @param source    the table as base64 text of its image when isText, else its path
     * @param intensity 0..1
     */
    public GPUImageLookupFilter(String source, float intensity, boolean isText) {
        this.source = source;
        this.intensity = intensity;
        this.isText = isText;
    }

    private Bitmap loadTable(Context context) {
        if (table == null && source != null) {
            if (isText) {
                byte[] bytes = Base64.decode(source.trim(), Base64.DEFAULT);
                table = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                table = loadBitmap(context, source);
            }
        }
        return table;
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        Bitmap lut = loadTable(context);
        if (lut == null) {
            return;
        }
        int lw = lut.getWidth();
        int lh = lut.getHeight();
        // levels per channel: levels^3 cells fill the table, e.g. 512x512 -> 64
        int levels = (int) Math.round(Math.cbrt((double) lw * lh));
        int tilesPerRow = lw / levels;
        int[] cells = new int[lw * lh];
        lut.getPixels(cells, 0, lw, 0, 0, lw, lh);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int ri = (r * (levels - 1) + 127) / 255;
            int gi = (g * (levels - 1) + 127) / 255;
            int bi = (b * (levels - 1) + 127) / 255;
            int x = (bi % tilesPerRow) * levels + ri;
            int y = (bi / tilesPerRow) * levels + gi;
            int t = cells[y * lw + x];
            int nr = r + Math.round((((t >> 16) & 0xff) - r) * intensity);
            int ng = g + Math.round((((t >> 8) & 0xff) - g) * intensity);
            int nb = b + Math.round(((t & 0xff) - b) * intensity);
            pixels[i] = (c & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
        }
    }
}
