/*
 * Reads a whole GIF stream at once into a list of bitmaps and a matching list of per-frame delays,
 * and fills the public width and height. The getters answer 0 or null for an index out of range.
 * recycle frees every bitmap and empties both lists, whereas a second read appends to the lists
 * already held.
 */
package com.quarorix.in.util;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of an animated GIF (through Glide's GIF decoder) and keeps them with their
 * delays. A stream that is no GIF leaves hasError() true and width/height 0.
 */
public class FrameDecoder {

    public int width;
    public int height;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private boolean error;

    public void read(InputStream in) {
        // The provider allocates fresh bitmaps and arrays instead of pooling them.
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        try {
            // A content length of 0 gives the decoder no size hint.
            int status = decoder.read(in, 0);
            // A bad header or a GIF with no frames sets the error flag and leaves width, height
            // and both lists as they were.
            if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                error = true;
                return;
            }
            width = decoder.getWidth();
            height = decoder.getHeight();
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                // advance starts from before the first frame, so the first call selects frame 0
                // and i matches the decoder's current frame when the delay is read.
                decoder.advance();
                Bitmap frame = decoder.getNextFrame();
                if (frame == null) {
                    // A frame that fails to decode stops the loop; frames already read are kept,
                    // so hasError can be true while getFrameCount is above 0.
                    error = true;
                    break;
                }
                // the decoder reuses its bitmap, so each frame is copied
                frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
                delays.add(decoder.getDelay(i));
            }
        } finally {
            // Runs on every path, freeing the decoder's buffers and closing the stream, so the
            // caller need not close it.
            decoder.clear();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Milliseconds frame n stays on screen.
     */
    public int getDelay(int n) {
        // Example: with 3 frames, getDelay(3) and getDelay(-1) both give 0.
        return n >= 0 && n < delays.size() ? delays.get(n) : 0;
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    public boolean hasError() {
        return error;
    }

    public void recycle() {
        // These bitmaps are the copies made in read, so recycling them does not touch the
        // decoder's own; afterwards getFrame answers null for every index.
        for (Bitmap frame : frames) {
            frame.recycle();
        }
        frames.clear();
        delays.clear();
    }

    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            // The decoder's bitmaps are freed as soon as they are handed back, since none are
            // pooled.
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
