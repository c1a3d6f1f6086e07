package com.netease.loftercam.crop;

/**
 * Mirror axis for CropImageView.flipImage: LEFT_RIGHT swaps left and right, UP_DOWN top and
 * bottom.
 */
public enum FlipDirection {
    LEFT_RIGHT, UP_DOWN
}
