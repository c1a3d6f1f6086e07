/*
 * Adds grain to the pixels in place, keeping alpha. filterPixels reads the noise texture through
 * the base class's loadBitmap and tiles it by wrapping coordinates. It then shifts the red, green
 * and blue of a pixel by one shared amount.
 */
package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Adds film grain from a noise texture, tiled over the picture: each channel moves by the
 * texture's distance from mid grey times the intensity.
 */
public class GPUImageGrainFilter extends GPUImageFilter {
    private final String texturePath;
    private final float intensity;

    public GPUImageGrainFilter(String texturePath, float intensity) {
        this.texturePath = texturePath;
        this.intensity = intensity;
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        // The texture is read again on each call. When it cannot be read, the pixels stay as they
        // are.
        Bitmap texture = loadBitmap(context, texturePath);
        if (texture == null) {
            return;
        }
        int tw = texture.getWidth();
        int th = texture.getHeight();
        int[] noise = new int[tw * th];
        texture.getPixels(noise, 0, tw, 0, 0, tw, th);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                // Only the texture's blue byte counts, and x % tw and y % th wrap the texture.
                // E.g. a noise byte of 160 with intensity 0.5 gives d = round(32 * 0.5) = 16, so a
                // channel of 250 becomes clamp(266) = 255.
                int d = Math.round(((noise[(y % th) * tw + (x % tw)] & 0xff) - 128) * intensity);
                pixels[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) + d) << 16)
                        | (clamp(((c >> 8) & 0xff) + d) << 8) | clamp((c & 0xff) + d);
            }
        }
    }
}
