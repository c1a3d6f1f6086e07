/*
 * Darkens the pixels in place, keeping alpha. Each colour channel is multiplied by a factor read
 * from a vignette texture, which is stretched to the picture's exact size on every call.
 */
package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Darkens the picture by a vignette texture stretched over it (white keeps, black darkens), mixed
 * in by the intensity.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final String texturePath;
    private final float intensity;

    public GPUImageVignetteFilter(String texturePath, float intensity) {
        this.texturePath = texturePath;
        this.intensity = intensity;
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        // The texture is read on each call. If it cannot be read, the pixels stay as they are.
        Bitmap texture = loadBitmap(context, texturePath);
        if (texture == null) {
            return;
        }
        // Scaling the texture to width x height makes shade[i] line up with pixels[i], index for
        // index.
        Bitmap mask = Bitmap.createScaledBitmap(texture, width, height, true);
        int[] shade = new int[width * height];
        mask.getPixels(shade, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Only the mask's blue byte counts. The factor runs from 1 - intensity (black) to 1
            // (white): intensity 0.6 on black gives 0.4, so a channel of 200 becomes 80.
            float f = 1 - intensity + intensity * (shade[i] & 0xff) / 255f;
            pixels[i] = (c & 0xff000000) | (clamp(Math.round(((c >> 16) & 0xff) * f)) << 16)
                    | (clamp(Math.round(((c >> 8) & 0xff) * f)) << 8)
                    | clamp(Math.round((c & 0xff) * f));
        }
    }
}
