/*
 * Changes saturation in place, pixel by pixel. Each channel's distance from a weighted luminance
 * is scaled, and alpha is kept.
 */
package com.netease.loftercam.gpuimage;

import android.content.Context;

/**
 * Moves each colour away from (above 1) or towards (below 1) its luminance; 1 leaves it as it is,
 * 0 gives grey.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // Pure red (255, 0, 0) has lum ≈ 54.19. Saturation 0.5 then gives red round(54.19 +
            // 100.41) = 155 and green and blue round(27.09) = 27.
            float lum = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            int nr = Math.round(lum + (r - lum) * saturation);
            int ng = Math.round(lum + (g - lum) * saturation);
            int nb = Math.round(lum + (b - lum) * saturation);
            // Above 1 a channel can leave 0..255, so each is clamped.
            pixels[i] = (c & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
        }
    }
}
