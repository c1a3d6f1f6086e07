/*
 * Sharpens in place with a four-neighbour kernel applied to red, green and blue separately,
 * keeping alpha. It works on a copy of the input so that every output pixel comes from unsharpened
 * neighbours.
 */
package com.netease.loftercam.gpuimage;

import android.content.Context;

/**
 * Sharpens with the four direct neighbours: centre * (1 + 4s) - s * (left + right + top + bottom).
 * 0 leaves the picture as it is.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        // Neighbours are read from this copy, so pixels already rewritten in this pass do not feed
        // into later ones.
        int[] src = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // At the picture's edges a missing neighbour is replaced by the edge pixel itself,
                // because the coordinates are clamped.
                int l = src[y * width + Math.max(x - 1, 0)];
                int r = src[y * width + Math.min(x + 1, width - 1)];
                int t = src[Math.max(y - 1, 0) * width + x];
                int b = src[Math.min(y + 1, height - 1) * width + x];
                int c = src[i];
                int out = c & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    // With sharpness 0.5, a centre of 100 among neighbours of 80 gives 100 * 3 -
                    // 0.5 * 320 = 140. The weights sum to 1, so a flat area keeps its value.
                    float v = ((c >> shift) & 0xff) * (1 + 4 * sharpness)
                            - sharpness * (((l >> shift) & 0xff) + ((r >> shift) & 0xff)
                            + ((t >> shift) & 0xff) + ((b >> shift) & 0xff));
                    out |= clamp(Math.round(v)) << shift;
                }
                pixels[i] = out;
            }
        }
    }
}
