package com.netease.loftercam.sticker.container;

import android.graphics.Matrix;

/**
 * The view that holds and draws stickers. Sticker rects are kept in image coordinates; the
 * image view matrix maps them onto the view.
 */
public interface StickerContainer {

    int getWidth();

    int getHeight();

    void invalidate();

    Matrix getImageViewMatrix();
}
